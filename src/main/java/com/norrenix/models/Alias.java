/*
 * Describes one alias number: its default flag, status, product, expiry, type, price, color and
 * auto-renew setting, with every field except exp kept as a string. Gson fills it from JSON,
 * update copies another alias into this instance, and Parcelable support lets it travel between
 * Android components. writeToParcel and the private Parcel constructor must keep the same field
 * order and types.
 */
package com.norrenix.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Alias implements Parcelable {
    private String number;
    /**
     * Gson maps the JSON key default to this field, because default is a Java keyword and cannot
     * be a field name.
     */
    @SerializedName("default")
    private String isDefault;
    private String status;
    private String product_id;
    /**
     * An int, so it is 0 when unset; it is parcelled with writeInt, unlike the string fields.
     */
    private int exp;
    private String exp_date;
    private String type;
    private String price;
    private String color;
    private String autorenew;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public int getExp() {
        return exp;
    }

    public void setExp(int exp) {
        this.exp = exp;
    }

    public String getExp_date() {
        return exp_date;
    }

    public void setExp_date(String exp_date) {
        this.exp_date = exp_date;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getAutorenew() {
        return autorenew;
    }

    public void setAutorenew(String autorenew) {
        this.autorenew = autorenew;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Copies all ten fields from a into this object, so existing references to this instance see
     * the new values; a null argument throws NullPointerException.
     */
    public void update(Alias a) {
        this.number = a.getNumber();
        this.isDefault = a.getIsDefault();
        this.status = a.getStatus();
        this.product_id = a.getProduct_id();
        this.exp = a.getExp();
        this.exp_date = a.getExp_date();
        this.type = a.getType();
        this.price = a.getPrice();
        this.color = a.getColor();
        this.autorenew = a.getAutorenew();
    }

    public Alias() {

    }

    /**
     * Rebuilds aliases through the private Parcel constructor.
     */
    public static final Creator<Alias> CREATOR = new Creator<Alias>() {
        @Override
        public Alias createFromParcel(Parcel source) {
            return new Alias(source);
        }

        @Override
        public Alias[] newArray(int size) {
            return new Alias[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in the order the Parcel constructor reads them back; changing one side
     * alone shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.number);
        dest.writeString(this.isDefault);
        dest.writeString(this.status);
        dest.writeString(this.product_id);
        dest.writeInt(this.exp);
        dest.writeString(this.exp_date);
        dest.writeString(this.type);
        dest.writeString(this.price);
        dest.writeString(this.color);
        dest.writeString(this.autorenew);
    }

    private Alias(Parcel in) {
        this.number = in.readString();
        this.isDefault = in.readString();
        this.status = in.readString();
        this.product_id = in.readString();
        this.exp = in.readInt();
        this.exp_date = in.readString();
        this.type = in.readString();
        this.price = in.readString();
        this.color = in.readString();
        this.autorenew = in.readString();
    }
}
