/*
 * Carries an amount and a code, which Gson fills from JSON keys of the same names and which travel
 * between Android components as a Parcelable. The amount is written first and the code second, and
 * the Parcel constructor reads them back in that order.
 */
package com.norrenix.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ledgerBalanceMC implements Parcelable {
    @SerializedName("amount")
    public Float amount;
    @SerializedName("code")
    public String code;

    protected ledgerBalanceMC(Parcel in) {
        // readValue returns the Float that writeValue stored, including null for a missing amount,
        // which a plain readFloat could not represent.
        amount = (Float) in.readValue(Float.class.getClassLoader());
        code = in.readString();
    }

    @Override
    public String toString() {
        return "ledgerBalanceMC{" +
                "amount=" + amount +
                ", code='" + code + '\'' +
                '}';
    }

    public static final Creator<ledgerBalanceMC> CREATOR = new Creator<ledgerBalanceMC>() {
        @Override
        public ledgerBalanceMC createFromParcel(Parcel in) {
            return new ledgerBalanceMC(in);
        }

        @Override
        public ledgerBalanceMC[] newArray(int size) {
            return new ledgerBalanceMC[size];
        }
    };

    public ledgerBalanceMC() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeValue(this.amount);
        parcel.writeString(this.code);
    }
}
