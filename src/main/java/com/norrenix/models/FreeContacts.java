/*
 * Parcelable record of a contact: an id, a list of msisdns, first and last names, an image URL, an
 * online flag and a last_time string. writeToParcel and the Parcel constructor use the same field
 * order. PhonebookContact.joinFreeContact copies url_image and online from it.
 */
package com.norrenix.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class FreeContacts implements Parcelable{
    public String id;
    public List<String> msisdns;
    public String first_name;
    public String last_name;
    public String url_image;
    public boolean online;
    public String last_time;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        // A null list is written as a null marker, and createStringArrayList reads it back as
        // null. An empty list stays empty.
        dest.writeStringList(this.msisdns);
        dest.writeString(this.first_name);
        dest.writeString(this.last_name);
        dest.writeString(this.url_image);
        dest.writeByte(this.online ? (byte) 1 : (byte) 0);
        dest.writeString(this.last_time);
    }

    /**
     * The public no-argument constructor leaves every field at its default of null or false.
     */
    public FreeContacts() {
    }


    protected FreeContacts(Parcel in) {
        this.id = in.readString();
        this.msisdns = in.createStringArrayList();
        this.first_name = in.readString();
        this.last_name = in.readString();
        this.url_image = in.readString();
        this.online = in.readByte() != 0;
        this.last_time = in.readString();
    }

    public static final Creator<FreeContacts> CREATOR = new Creator<FreeContacts>() {
        @Override
        public FreeContacts createFromParcel(Parcel source) {
            return new FreeContacts(source);
        }

        @Override
        public FreeContacts[] newArray(int size) {
            return new FreeContacts[size];
        }
    };
}
