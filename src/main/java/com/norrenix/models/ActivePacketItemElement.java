/*
 * A Parcelable usage entry made of three strings: max, current and units. writeToParcel and
 * readFromParcel must handle them in the same order, because a Parcel is read back by position.
 */
package com.norrenix.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ActivePacketItemElement implements Parcelable {
    public String max;
    public String current;
    public String units;

    public static final Creator<ActivePacketItemElement> CREATOR = new Creator<ActivePacketItemElement>() {
        @Override
        public ActivePacketItemElement createFromParcel(Parcel source) {
            return new ActivePacketItemElement(source);
        }

        @Override
        public ActivePacketItemElement[] newArray(int size) {
            return new ActivePacketItemElement[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.max);
        dest.writeString(this.current);
        dest.writeString(this.units);
    }

    /**
     * Public, so an existing instance can be refilled from a Parcel; the Parcel constructor also
     * delegates here.
     */
    public void readFromParcel(Parcel source) {
        max = source.readString();
        current = source.readString();
        units = source.readString();
    }

    public ActivePacketItemElement() {
    }

    public ActivePacketItemElement(Parcel in) {
        this.readFromParcel(in);
    }
}
