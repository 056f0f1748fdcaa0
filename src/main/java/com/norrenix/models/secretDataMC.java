/*
 * Holds a card number, a CVV2 and an expiry date as strings. Gson fills them from hyphenated JSON
 * keys, and Parcelable lets them pass between Android components. Parcel data carries no field
 * names, so the three strings are written and read in one fixed order: card number, cvv2, expiry
 * date. toString prints all three values in full.
 */
package com.norrenix.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class secretDataMC implements Parcelable {
    @SerializedName("card-number")
    public String card_number;
    @SerializedName("cvv2")
    public String cvv2;
    @SerializedName("expiry-date")
    public String expiry_date;

    @Override
    public String toString() {
        return "secretDataMC{" +
                "card_number='" + card_number + '\'' +
                ", cvv2='" + cvv2 + '\'' +
                ", expiry_date='" + expiry_date + '\'' +
                '}';
    }

    /**
     * The order of these reads must match writeToParcel; since every field is a string, a swap
     * would not fail but would put, say, the CVV2 into card_number.
     */
    protected secretDataMC(Parcel in) {
        card_number = in.readString();
        cvv2 = in.readString();
        expiry_date = in.readString();
    }

    public static final Creator<secretDataMC> CREATOR = new Creator<secretDataMC>() {
        @Override
        public secretDataMC createFromParcel(Parcel in) {
            return new secretDataMC(in);
        }

        @Override
        public secretDataMC[] newArray(int size) {
            return new secretDataMC[size];
        }
    };

    public secretDataMC() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.card_number);
        parcel.writeString(this.cvv2);
        parcel.writeString(this.expiry_date);
    }
}
