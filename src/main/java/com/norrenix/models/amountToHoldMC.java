/*
 * Holds an amount and a code, which Gson maps from the JSON keys amount and code, and makes the
 * pair Parcelable. writeToParcel and the Parcel constructor must keep the same order, amount then
 * code. CREATOR rebuilds instances through that constructor.
 */
package com.norrenix.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class amountToHoldMC implements Parcelable {
    @SerializedName("amount")
    public Float amount ;
    @SerializedName("code")
    public String code ;
    @Override
    public String toString() {
        return "amountToHoldMC{" +
                "amount=" + amount +
                ", code='" + code + '\'' +
                '}';
    }
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags the Float with its type, so a null amount survives the round trip and is
        // read back as null.
        dest.writeValue(this.amount);
        dest.writeString(this.code);
    }

    public amountToHoldMC() {

    }

    protected amountToHoldMC(Parcel in) {
        this.amount = (Float) in.readValue(Float.class.getClassLoader());
        this.code = in.readString();
    }

    public static final Parcelable.Creator<amountToHoldMC> CREATOR = new Parcelable.Creator<amountToHoldMC>() {
        @Override
        public amountToHoldMC createFromParcel(Parcel source) {
            return new amountToHoldMC(source);
        }

        @Override
        public amountToHoldMC[] newArray(int size) {
            return new amountToHoldMC[size];
        }
    };
}
