/*
 * Holds an address as three strings (address line, locality and country), which Gson maps from
 * JSON. It is Parcelable so it can nest inside getPaymentInstructionTemplateInstructionMC.
 * writeToParcel writes the three strings in order, and the Parcel constructor reads them back the
 * same way. writeString keeps null values as null.
 */
package com.norrenix.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class getPaymentInstructionTemplateInstructionAddressMC implements Parcelable {
    /**
     * Gson binds this field to the key address-line whatever its Java name is, so renaming the
     * field does not change the JSON it reads or writes.
     */
    @SerializedName("address-line")
    public String adress_line;
    @SerializedName("locality")
    public String locality;
    @SerializedName("country")
    public String country;

    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The line, locality and country order here is the order the Parcel constructor expects;
        // swapping two writes would silently swap the values on read.
        dest.writeString(this.adress_line);
        dest.writeString(this.locality);
        dest.writeString(this.country);
    }
    public getPaymentInstructionTemplateInstructionAddressMC() {
    }
    protected getPaymentInstructionTemplateInstructionAddressMC(Parcel in) {
        this.adress_line = in.readString();
        this.locality = in.readString();
        this.country = in.readString();
    }
    public static final Parcelable.Creator<getPaymentInstructionTemplateInstructionAddressMC> CREATOR = new Parcelable.Creator<getPaymentInstructionTemplateInstructionAddressMC>() {
        @Override
        public getPaymentInstructionTemplateInstructionAddressMC createFromParcel(Parcel source) {
            return new getPaymentInstructionTemplateInstructionAddressMC(source);
        }
        @Override
        public getPaymentInstructionTemplateInstructionAddressMC[] newArray(int size) {
            return new getPaymentInstructionTemplateInstructionAddressMC[size];
        }
    };
}
