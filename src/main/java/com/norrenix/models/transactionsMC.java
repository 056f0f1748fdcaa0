/*
 * Describes one transaction with fifteen string fields: account, id, source, amounts, direction,
 * status, currency, dates, description, codes and a sync timestamp. Gson fills the fields from
 * hyphenated JSON keys. The class is Parcelable, so lastTransactionMC can write a list of these
 * into a Parcel. The Parcel constructor and writeToParcel must list the fifteen strings in the
 * same order.
 */
package com.norrenix.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class transactionsMC implements Parcelable {
    /**
     * Gson binds each field by the annotation string, not by the field name, so a field can be
     * renamed without changing which JSON key fills it.
     */
    @SerializedName("account-number")
    public String account_number;
    @SerializedName("transaction-id")
    public String transaction_id;
    @SerializedName("source")
    public String source;
    /**
     * amount and amount_local are kept as text, so no number parsing or rounding happens here;
     * code that calculates with them has to parse them first.
     */
    @SerializedName("amount")
    public String amount;
    @SerializedName("direction")
    public String direction;
    @SerializedName("status")
    public String status;
    @SerializedName("amount-local")
    public String amount_local;
    @SerializedName("currency")
    public String currency;
    /**
     * The date and time fields are raw strings; no date format is parsed or checked here.
     */
    @SerializedName("value-date")
    public String value_date;
    @SerializedName("book-date")
    public String book_date;
    @SerializedName("transaction-time")
    public String transaction_time;
    @SerializedName("description")
    public String description;
    @SerializedName("transaction-code")
    public String transaction_code;
    @SerializedName("transaction-kind")
    public String transaction_kind;
    @SerializedName("sync-timestamp")
    public String sync_timestamp;

    @Override
    public String toString() {
        // Four fields are printed without quotes and the rest with quotes; a null field prints as
        // null in both cases.
        return "transactionsMC{" +
                "account_number='" + account_number + '\'' +
                ", transaction_id='" + transaction_id + '\'' +
                ", source='" + source + '\'' +
                ", amount='" + amount + '\'' +
                ", direction='" + direction + '\'' +
                ", status='" + status + '\'' +
                ", amount_local=" + amount_local +
                ", currency='" + currency + '\'' +
                ", value_date=" + value_date +
                ", book_date=" + book_date +
                ", transaction_time=" + transaction_time +
                ", description='" + description + '\'' +
                ", transaction_code='" + transaction_code + '\'' +
                ", transaction_kind='" + transaction_kind + '\'' +
                ", sync_timestamp='" + sync_timestamp + '\'' +
                '}';
    }

    /**
     * Reads the fifteen strings in the exact order writeToParcel writes them; a mismatch would
     * raise no error but would shift values, for example putting the transaction id into
     * account_number.
     */
    protected transactionsMC(Parcel in) {
        account_number = in.readString();
        transaction_id = in.readString();
        source = in.readString();
        amount = in.readString();
        direction = in.readString();
        status = in.readString();
        amount_local = in.readString();
        currency = in.readString();
        value_date = in.readString();
        book_date = in.readString();
        transaction_time = in.readString();
        description = in.readString();
        transaction_code = in.readString();
        transaction_kind = in.readString();
        sync_timestamp = in.readString();
    }

    public static final Creator<transactionsMC> CREATOR = new Creator<transactionsMC>() {
        @Override
        public transactionsMC createFromParcel(Parcel in) {
            return new transactionsMC(in);
        }

        @Override
        public transactionsMC[] newArray(int size) {
            return new transactionsMC[size];
        }
    };

    public transactionsMC() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // A new field must be added at the same position here and in the Parcel constructor, or
        // every later field reads the wrong value.
        parcel.writeString(account_number);
        parcel.writeString(transaction_id);
        parcel.writeString(source);
        parcel.writeString(amount);
        parcel.writeString(direction);
        parcel.writeString(status);
        parcel.writeString(amount_local);
        parcel.writeString(currency);
        parcel.writeString(value_date);
        parcel.writeString(book_date);
        parcel.writeString(transaction_time);
        parcel.writeString(description);
        parcel.writeString(transaction_code);
        parcel.writeString(transaction_kind);
        parcel.writeString(sync_timestamp);
    }
}
