/*
 * Describes one purchasable number offer, with ten text fields and a subscription flag. It is
 * Parcelable so it can travel between Android components. writeToParcel and the private Parcel
 * constructor handle the eleven fields in the same order, so a change to one must be mirrored in
 * the other.
 */
package com.norrenix.models;

import android.os.Parcel;
import android.os.Parcelable;

public class BuyNumberItem implements Parcelable {
    public String name;
    public String description;
    public String url;
    public String price;
    public String phase;
    public String prefix;
    public String order_info;
    public String sms_support;
    public String header;
    public String desc;
    public boolean subscription;

    public BuyNumberItem() {
    }

    /**
     * Recreates items through the private Parcel constructor.
     */
    public static final Creator<BuyNumberItem> CREATOR = new Creator<BuyNumberItem>() {
        @Override
        public BuyNumberItem createFromParcel(Parcel source) {
            return new BuyNumberItem(source);
        }

        @Override
        public BuyNumberItem[] newArray(int size) {
            return new BuyNumberItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.url);
        dest.writeString(this.price);
        dest.writeString(this.phase);
        dest.writeString(this.prefix);
        dest.writeString(this.order_info);
        dest.writeString(this.sms_support);
        dest.writeString(this.header);
        dest.writeString(this.desc);
        // The flag is stored as byte 1 for true and 0 for false.
        dest.writeByte(this.subscription ? (byte) 1 : (byte) 0);
    }

    private BuyNumberItem(Parcel in) {
        this.name = in.readString();
        this.description = in.readString();
        this.url = in.readString();
        this.price = in.readString();
        this.phase = in.readString();
        this.prefix = in.readString();
        this.order_info = in.readString();
        this.sms_support = in.readString();
        this.header = in.readString();
        this.desc = in.readString();
        // Any nonzero byte reads as true, which matches the 1 or 0 written by writeToParcel.
        this.subscription = in.readByte() != 0;
    }

    /**
     * Quotes every string field; subscription prints as true or false.
     */
    @Override
    public String toString() {
        return "BuyNumberItem{" +
                "name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", url='" + url + '\'' +
                ", price='" + price + '\'' +
                ", phase='" + phase + '\'' +
                ", prefix='" + prefix + '\'' +
                ", order_info='" + order_info + '\'' +
                ", sms_support='" + sms_support + '\'' +
                ", header='" + header + '\'' +
                ", desc='" + desc + '\'' +
                ", subscription=" + subscription +
                '}';
    }
}
