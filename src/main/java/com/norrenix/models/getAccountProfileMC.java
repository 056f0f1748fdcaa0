/*
 * Holds a user's profile: a username, names, an email with two verification flags, and a postal
 * address. Gson maps these from hyphenated JSON keys, and the class is Parcelable so it can nest
 * inside getAccountMC. writeToParcel and the Parcel constructor walk the ten fields in the same
 * order. The public no-argument constructor leaves every field null.
 */
package com.norrenix.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class getAccountProfileMC implements Parcelable{
    public String username;
    /**
     * SerializedName binds this field to the hyphenated key; without it, Gson would look for a key
     * named first_name.
     */
    @SerializedName("first-name")
    public String first_name;
    @SerializedName("last-name")
    public String last_name;
    @SerializedName("globaltel-email")
    public String globaltel_email;
    /**
     * A boxed Boolean lets a missing or null JSON value stay null instead of defaulting to false.
     */
    @SerializedName("globaltel-email-verified")
    public Boolean globaltel_email_verified;
    @SerializedName("ipay-email-verified")
    public Boolean ipay_email_verified;
    @SerializedName("address-street-address")
    public String address_street_address ;
    @SerializedName("address-place")
    public String address_place;
    @SerializedName("address-country")
    public String address_country;
    @SerializedName("address-postal-code")
    public String address_postal_code;

    @Override
    public String toString() {
        return "getAccountProfileMC{" +
                "username='" + username + '\'' +
                ", first_name='" + first_name + '\'' +
                ", last_name='" + last_name + '\'' +
                ", globaltel_email='" + globaltel_email + '\'' +
                ", globaltel_email_verified=" + globaltel_email_verified +
                ", ipay_email_verified=" + ipay_email_verified +
                ", address_street_address='" + address_street_address + '\'' +
                ", address_place='" + address_place + '\'' +
                ", address_country='" + address_country + '\'' +
                ", address_postal_code='" + address_postal_code + '\'' +
                '}';
    }
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.username);
        dest.writeString(this.first_name);
        dest.writeString(this.last_name);
        dest.writeString(this.globaltel_email);
        // The Boolean flags use writeValue because writeString cannot carry them and a plain byte
        // would lose null.
        dest.writeValue(this.globaltel_email_verified);
        dest.writeValue(this.ipay_email_verified);
        dest.writeString(this.address_street_address);
        dest.writeString(this.address_place);
        dest.writeString(this.address_country);
        dest.writeString(this.address_postal_code);
    }

    public getAccountProfileMC() {
    }

    /**
     * Must read in exactly the order writeToParcel writes: four strings, two tagged Booleans, then
     * four strings.
     */
    protected getAccountProfileMC(Parcel in) {
        this.username = in.readString();
        this.first_name = in.readString();
        this.last_name = in.readString();
        this.globaltel_email = in.readString();
        // Casts the result of readValue back to Boolean; a null written on the other side returns
        // null, so the cast still holds.
        this.globaltel_email_verified = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.ipay_email_verified = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.address_street_address = in.readString();
        this.address_place = in.readString();
        this.address_country = in.readString();
        this.address_postal_code = in.readString();
    }
    public static final Parcelable.Creator<getAccountProfileMC> CREATOR = new Parcelable.Creator<getAccountProfileMC>() {
        @Override
        public getAccountProfileMC createFromParcel(Parcel source) {
            return new getAccountProfileMC(source);
        }
        @Override
        public getAccountProfileMC[] newArray(int size) {
            return new getAccountProfileMC[size];
        }
    };
}
