package com.norrenix.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Holds creditor data for a payment instruction and makes it Parcelable: a name, a nested address
 * object, a reference, a reference model and an account, with Gson names for the hyphenated keys.
 * The nested address goes through writeParcelable and comes back through readParcelable, placed
 * between the name and the reference, so both methods must keep that position.
 */
public class getPaymentInstructionTemplateInstructionMC implements Parcelable{
    @SerializedName("creditor-name")
    public String creditor_name ;
    @SerializedName("creditor-address")
    public getPaymentInstructionTemplateInstructionAddressMC creditor_address ;
    @SerializedName("creditor-reference")
    public String creditor_reference;
    @SerializedName("creditor-reference-model")
    public String creditor_reference_model;
    @SerializedName("creditor-account")
    public String creditor_account;

    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.creditor_name);
        // A null creditor_address is written as a null marker and read back as null, which keeps
        // the strings that follow aligned.
        dest.writeParcelable(this.creditor_address, flags);
        dest.writeString(this.creditor_reference);
        dest.writeString(this.creditor_reference_model);
        dest.writeString(this.creditor_account);
    }
    /**
     * The no-argument constructor leaves all five fields null.
     */
    public getPaymentInstructionTemplateInstructionMC() {
    }
    protected getPaymentInstructionTemplateInstructionMC(Parcel in) {
        this.creditor_name = in.readString();
        // Reading uses the address class's loader to resolve the class name that writeParcelable
        // stored.
        this.creditor_address = in.readParcelable(getPaymentInstructionTemplateInstructionAddressMC.class.getClassLoader());
        this.creditor_reference = in.readString();
        this.creditor_reference_model = in.readString();
        this.creditor_account = in.readString();
    }
    public static final Parcelable.Creator<getPaymentInstructionTemplateInstructionMC> CREATOR = new Parcelable.Creator<getPaymentInstructionTemplateInstructionMC>() {
        @Override
        public getPaymentInstructionTemplateInstructionMC createFromParcel(Parcel source) {
            return new getPaymentInstructionTemplateInstructionMC(source);
        }
        @Override
        public getPaymentInstructionTemplateInstructionMC[] newArray(int size) {
            return new getPaymentInstructionTemplateInstructionMC[size];
        }
    };
}
