/*
 * Holds one profile row (position, title, description, an int icon and two flags) and makes it
 * Parcelable so it can be passed in an Intent or Bundle. writeToParcel and the private Parcel
 * constructor must handle the fields in the same order. CREATOR is the only way to rebuild an
 * instance from a parcel.
 */
package com.norrenix.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ProfileItem implements Parcelable {

    public int position;
    public String title;
    public String description;
    public int icon;
    public boolean isLoading;
    public boolean alert;

    /**
     * Named values for the position field.
     */
    public static final int POSITION_CREDIT = 0;
    public static final int POSITION_NUMBER = 1;
    public static final int POSITION_ALIAS = 2;
    public static final int POSITION_RECOMMEND = 3;
    public static final int POSITION_INVITE = 4;
    public static final int POSITION_RATES = 5;
    public static final int POSITION_SETTINGS = 6;
    public static final int POSITION_TRANSFER_CREDIT = 7;
    public static final int POSITION_USE_SIMCARD = 8;
    public static final int POSITION_USE_OWN_NUMBER = 8;
    public static final int POSITION_REGISTER = 9;
    public static final int POSITION_LOGOUT = 10;
    public static final int POSITION_KLIKPINK = 11;

    public ProfileItem(int position, String title, String description, int icon) {
        this.position = position;
        this.title = title;
        this.description = description;
        this.icon = icon;
        // New items start neither loading nor alerted; code changes these public flags directly
        // afterwards.
        isLoading = false;
        alert = false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.position);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeInt(this.icon);
        // Each boolean is written as one byte, 1 for true and 0 for false; the reader treats any
        // nonzero byte as true.
        dest.writeByte(this.isLoading ? (byte) 1 : (byte) 0);
        dest.writeByte(this.alert ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; reordering either side would
     * shift every later value.
     */
    private ProfileItem(Parcel in) {
        this.position = in.readInt();
        this.title = in.readString();
        this.description = in.readString();
        this.icon = in.readInt();
        this.isLoading = in.readByte() != 0;
        this.alert = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ProfileItem> CREATOR = new Parcelable.Creator<ProfileItem>() {
        @Override
        public ProfileItem createFromParcel(Parcel source) {
            return new ProfileItem(source);
        }

        @Override
        public ProfileItem[] newArray(int size) {
            return new ProfileItem[size];
        }
    };
}
