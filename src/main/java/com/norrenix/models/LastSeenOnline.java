/*
 * Parcelable record of a user string, an online flag and a last_time string, written and read back
 * in that same order.
 */
package com.norrenix.models;

import android.os.Parcel;
import android.os.Parcelable;

public class LastSeenOnline implements Parcelable {
    public String user;
    public boolean online;
    public String last_time;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.user);
        // online travels as one byte, 1 for true and 0 for false. The reader maps any non-zero
        // byte to true.
        dest.writeByte(this.online ? (byte) 1 : (byte) 0);
        dest.writeString(this.last_time);
    }

    /**
     * No-argument constructor leaving fields null or false.
     */
    public LastSeenOnline() {
    }

    protected LastSeenOnline(Parcel in) {
        this.user = in.readString();
        this.online = in.readByte() != 0;
        this.last_time = in.readString();
    }

    public static final Creator<LastSeenOnline> CREATOR = new Creator<LastSeenOnline>() {
        @Override
        public LastSeenOnline createFromParcel(Parcel source) {
            return new LastSeenOnline(source);
        }

        @Override
        public LastSeenOnline[] newArray(int size) {
            return new LastSeenOnline[size];
        }
    };
}
