/*
 * Carries trial details (number, expiry, balance and SMS) as public fields with getters, and
 * passes them between Android components as a Parcelable through the protected Parcel constructor.
 */
package com.norrenix.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Trial implements Parcelable {
    public String number;
    public int expires;
    public String balance;
    public String sms;

    public String getNumber() {
        return number;
    }

    public int getExpires() {
        return expires;
    }

    public String getBalance() {
        return balance;
    }

    public String getSms() {
        return sms;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order number, expires, balance, sms must match the read order in
        // Trial(Parcel), since a Parcel has no field names.
        dest.writeString(this.number);
        dest.writeInt(this.expires);
        dest.writeString(this.balance);
        dest.writeString(this.sms);
    }

    /**
     * Leaves the strings null and expires 0 so the public fields can be filled in directly.
     */
    public Trial() {
    }

    protected Trial(Parcel in) {
        this.number = in.readString();
        this.expires = in.readInt();
        this.balance = in.readString();
        this.sms = in.readString();
    }

    public static final Creator<Trial> CREATOR = new Creator<Trial>() {
        @Override
        public Trial createFromParcel(Parcel source) {
            return new Trial(source);
        }

        @Override
        public Trial[] newArray(int size) {
            return new Trial[size];
        }
    };
}
