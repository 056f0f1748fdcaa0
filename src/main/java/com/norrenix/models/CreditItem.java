package com.norrenix.models;

import android.os.Parcel;
import android.os.Parcelable;

/** A credit amount on offer: the label shown, the store SKU, the purchase option it belongs to and its amount. */
public class CreditItem implements Parcelable {
    public String label;
    public String sku;
    /** Purchase option id: 0 app store, 2 payment card (the RSD amounts). */
    public int type;
    public int amount;
    /** Drawable shown beside the label, 0 for none. */
    public int drawable;
    /** Position in the list it was offered in. */
    public int index;

    public CreditItem(String label, String sku, int type, int amount) {
        this(label, sku, type, amount, 0, 0);
    }

    public CreditItem(String label, String sku, int type, int amount, int drawable, int index) {
        this.label = label;
        this.sku = sku;
        this.type = type;
        this.amount = amount;
        this.drawable = drawable;
        this.index = index;
    }

    public static final Creator<CreditItem> CREATOR = new Creator<CreditItem>() {
        @Override
        public CreditItem createFromParcel(Parcel source) {
            return new CreditItem(source.readString(), source.readString(), source.readInt(), source.readInt(),
                    source.readInt(), source.readInt());
        }

        @Override
        public CreditItem[] newArray(int size) {
            return new CreditItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(sku);
        dest.writeInt(type);
        dest.writeInt(amount);
        dest.writeInt(drawable);
        dest.writeInt(index);
    }

    @Override
    public String toString() {
        return "CreditItem{" +
                "label='" + label + '\'' +
                ", sku='" + sku + '\'' +
                ", type=" + type +
                ", amount=" + amount +
                ", index=" + index +
                '}';
    }
}
