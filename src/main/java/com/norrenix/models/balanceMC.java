/*
 * Holds an amount and a code, which Gson binds from the keys amount and code, and makes the pair
 * Parcelable. It writes amount before code, and the protected Parcel constructor reads them back
 * in that same order. The public no-argument constructor leaves both fields null.
 */
package com.norrenix.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class balanceMC implements Parcelable {
    @SerializedName("amount")
    public Float amount ;
    @SerializedName("code")
    public String code ;
    @Override
    public String toString() {
        return "balanceMC{" +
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
        // A tagged value, unlike writeFloat, can carry null, so the reader's cast to Float returns
        // null when no amount was set.
        dest.writeValue(this.amount);
        dest.writeString(this.code);
    }

    public balanceMC() {

    }

    protected balanceMC(Parcel in) {
        this.amount = (Float) in.readValue(Float.class.getClassLoader());
        this.code = in.readString();
    }

    public static final Parcelable.Creator<balanceMC> CREATOR = new Parcelable.Creator<balanceMC>() {
        @Override
        public balanceMC createFromParcel(Parcel source) {
            return new balanceMC(source);
        }

        @Override
        public balanceMC[] newArray(int size) {
            return new balanceMC[size];
        }
    };
}
