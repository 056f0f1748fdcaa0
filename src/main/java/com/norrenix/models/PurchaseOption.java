/*
 * Holds one balance top-up option (id, name, description, icon resource) and passes it between
 * Android components as a Parcelable, which the creator rebuilds by reading the four values in the
 * order writeToParcel wrote them.
 */
package com.norrenix.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A way to top up the balance, offered by PurchaseOptionsActivity: 0 app store, 2 payment card,
 * 4 iPay e-wallet, 5 voucher.
 */
public class PurchaseOption implements Parcelable {
    private int id;
    private String name;
    private String description;
    /** Drawable shown beside the name. */
    public int icon;

    public PurchaseOption(int id, String name, String description, int icon) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public static final Creator<PurchaseOption> CREATOR = new Creator<PurchaseOption>() {
        @Override
        public PurchaseOption createFromParcel(Parcel source) {
            // Reads int, string, string, int in the exact order of writeToParcel below, since a
            // Parcel has no field names; changing either side alone would mix up fields.
            return new PurchaseOption(source.readInt(), source.readString(), source.readString(), source.readInt());
        }

        @Override
        public PurchaseOption[] newArray(int size) {
            return new PurchaseOption[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeInt(icon);
    }
}
