/*
 * Holds one balance entry: currency, amount, local amount, account number, direction, kind and a
 * calculated value kept as a string. Its Gson names match hyphenated JSON keys, and the class is
 * Parcelable. Both Float amounts are written with a presence byte ahead of the value so that null
 * survives, while the strings rely on Parcel's own null handling. The only declared constructor
 * takes a Parcel, is protected and reads in the order writeToParcel writes.
 */
package com.norrenix.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class balanceDetails implements Parcelable {
    @SerializedName("currency")
    public String currency;
    @SerializedName("amount")
    public Float amount;
    /**
     * Maps the hyphenated JSON key amount-local, which cannot be used as a Java identifier.
     */
    @SerializedName("amount-local")
    public Float amountLocal;
    @SerializedName("account-number")
    public String accountNumber;
    @SerializedName("direction")
    public String direction;
    @SerializedName("balance-kind")
    public String balanceKind;
    @SerializedName("calculated")
    public String calculated;

    protected balanceDetails(Parcel in) {
        this.currency = in.readString();
        // A 0 byte means the writer had a null amount, so no float follows; any other byte means a
        // float comes next.
        if (in.readByte() == 0) {
            this.amount = null;
        } else {
            this.amount = in.readFloat();
        }
        if (in.readByte() == 0) {
            this.amountLocal = null;
        } else {
            this.amountLocal = in.readFloat();
        }
        this.accountNumber = in.readString();
        this.direction = in.readString();
        this.balanceKind = in.readString();
        this.calculated = in.readString();
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(this.currency);
        // Writes 0 alone for null, or 1 followed by the float; for example, amount 12.5 becomes 1
        // then 12.5, and a null amount becomes just 0.
        if (this.amount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeFloat(this.amount);

        }
        if (this.amountLocal == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeFloat(this.amountLocal);

        }
        dest.writeString(this.accountNumber);
        dest.writeString(this.direction);
        dest.writeString(this.balanceKind);
        dest.writeString(this.calculated);
    }

    @Override
    public String toString() {
        return "balanceDetails{" +
                "currency='" + currency + '\'' +
                ", amount=" + amount +
                ", amountLocal=" + amountLocal +
                ", accountNumber='" + accountNumber + '\'' +
                ", direction='" + direction + '\'' +
                ", balanceKind='" + balanceKind + '\'' +
                ", calculated='" + calculated + '\'' +
                '}';
    }


    public static final Creator<balanceDetails> CREATOR = new Creator<balanceDetails>() {
        @Override
        public balanceDetails createFromParcel(Parcel source) {
            return new balanceDetails(source);
        }

        @Override
        public balanceDetails[] newArray(int size) {
            return new balanceDetails[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
