/*
 * Describes one page of a transaction listing: a list of transactionsMC entries plus paging and
 * sorting details. Gson fills it from JSON through the hyphenated @SerializedName keys, and
 * Parcelable lets it pass between Android components. A Parcel is read by position, so
 * writeToParcel and the Parcel constructor must handle the seven fields in the same order.
 */
package com.norrenix.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class lastTransactionMC implements Parcelable {
    public ArrayList<transactionsMC> transactions;
    /**
     * Hyphenated JSON keys can't be Java identifiers, so each annotation maps a key such as
     * total-count onto the underscore field.
     */
    @SerializedName("total-count")
    public Integer total_count;
    @SerializedName("page-size")
    public Integer page_size;
    @SerializedName("page")
    public Integer page;
    @SerializedName("total-pages")
    public Integer total_pages;
    @SerializedName("sort-order")
    public String sort_order;
    @SerializedName("sort-by")
    public String sort_by;

    @Override
    public String toString() {
        return "lastTransactionMC{" +
                "transactions=" + transactions +
                ", total_count=" + total_count +
                ", page_size=" + page_size +
                ", page=" + page +
                ", total_pages=" + total_pages +
                ", sort_order='" + sort_order + '\'' +
                ", sort_by='" + sort_by + '\'' +
                '}';
    }

    protected lastTransactionMC(Parcel in) {
        // readList fills a list the caller supplies, so an empty one is created before reading,
        // and each entry is rebuilt with transactionsMC's class loader.
        transactions = new ArrayList<transactionsMC>();
        in.readList(this.transactions, transactionsMC.class.getClassLoader());
        // writeValue and readValue keep a type tag with each value, so an unset boxed Integer
        // comes back as null rather than 0.
        total_count = (Integer) in.readValue(Integer.class.getClassLoader());
        page_size = (Integer) in.readValue(Integer.class.getClassLoader());
        page = (Integer) in.readValue(Integer.class.getClassLoader());
        total_pages = (Integer) in.readValue(Integer.class.getClassLoader());
        sort_order = in.readString();
        sort_by = in.readString();
    }

    public static final Creator<lastTransactionMC> CREATOR = new Creator<lastTransactionMC>() {
        @Override
        public lastTransactionMC createFromParcel(Parcel in) {
            return new lastTransactionMC(in);
        }

        @Override
        public lastTransactionMC[] newArray(int size) {
            return new lastTransactionMC[size];
        }
    };

    public lastTransactionMC() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Order here is the contract: the list first, then the four Integers, then the two sort
        // strings, matching the reads in the constructor.
        parcel.writeList(this.transactions);
        parcel.writeValue(this.total_count);
        parcel.writeValue(this.page_size);
        parcel.writeValue(this.page);
        parcel.writeValue(this.total_pages);
        parcel.writeString(this.sort_order);
        parcel.writeString(this.sort_by);
    }
}
