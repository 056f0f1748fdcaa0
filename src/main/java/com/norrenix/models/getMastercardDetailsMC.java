/*
 * Holds card details and makes them Parcelable. These are a masked number, nested secret data,
 * three amount objects for the available, ledger and on-hold balances, and status, account and
 * product strings, with Gson names for the hyphenated keys. The four nested objects are written
 * with writeParcelable and read with readParcelable using each class's loader, so each of those
 * classes must implement Parcelable. The field order in writeToParcel and the Parcel constructor
 * must match.
 */
package com.norrenix.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class getMastercardDetailsMC implements Parcelable {

    @SerializedName("masked-card-number")
    public String masked_card_number;
    @SerializedName("secret-data")
    public secretDataMC secret_data;
    @SerializedName("available-balance")
    public balanceMC available_balance;
    /**
     * ledger_balance uses ledgerBalanceMC while available_balance uses balanceMC, so the two
     * amounts are parsed into different types.
     */
    @SerializedName("ledger-balance")
    public ledgerBalanceMC ledger_balance;
    @SerializedName("amount-on-hold")
    public amountToHoldMC amount_on_hold;
    @SerializedName("card-status")
    public String card_status;
    @SerializedName("card-account")
    public String card_account;
    @SerializedName("product-code")
    public String product_code;

    @Override
    public String toString() {
        return "getMastercardDetailsMC{" +
                "masked_card_number='" + masked_card_number + '\'' +
                ", secret_data=" + secret_data +
                ", available_balance=" + available_balance +
                ", ledger_balance=" + ledger_balance +
                ", amount_on_hold=" + amount_on_hold +
                ", card_status='" + card_status + '\'' +
                ", card_account='" + card_account + '\'' +
                ", product_code='" + product_code + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.masked_card_number);
        // writeParcelable stores a class name before the object's own fields, or a null marker, so
        // a null nested object can be written.
        dest.writeParcelable(this.secret_data, flags);
        dest.writeParcelable(this.available_balance, flags);
        dest.writeParcelable(this.ledger_balance, flags);
        dest.writeParcelable(this.amount_on_hold, flags);
        dest.writeString(this.card_status);
        dest.writeString(this.card_account);
        dest.writeString(this.product_code);
    }

    public getMastercardDetailsMC() {
    }

    protected getMastercardDetailsMC(Parcel in) {
        this.masked_card_number = in.readString();
        // Each read names the loader of its expected class, for instance balanceMC for
        // available_balance, so the stored class name can be resolved.
        this.secret_data = in.readParcelable(secretDataMC.class.getClassLoader());
        this.available_balance = in.readParcelable(balanceMC.class.getClassLoader());
        this.ledger_balance = in.readParcelable(ledgerBalanceMC.class.getClassLoader());
        this.amount_on_hold = in.readParcelable(amountToHoldMC.class.getClassLoader());
        this.card_status = in.readString();
        this.card_account = in.readString();
        this.product_code = in.readString();
    }

    public static final Parcelable.Creator<getMastercardDetailsMC> CREATOR = new Parcelable.Creator<getMastercardDetailsMC>() {
        @Override
        public getMastercardDetailsMC createFromParcel(Parcel source) {
            return new getMastercardDetailsMC(source);
        }

        @Override
        public getMastercardDetailsMC[] newArray(int size) {
            return new getMastercardDetailsMC[size];
        }
    };
}
