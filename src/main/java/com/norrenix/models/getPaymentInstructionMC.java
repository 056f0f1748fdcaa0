package com.norrenix.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Wraps a Boolean result and a nested template object and makes the pair Parcelable. result is
 * written as a tagged value and template through writeParcelable, and both are read back in that
 * order.
 */
public class getPaymentInstructionMC implements Parcelable{
    public Boolean result;
    public getPaymentInstructionTemplateMC template;

    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue keeps a null result distinct from false when the parcel is read.
        dest.writeValue(this.result);
        dest.writeParcelable(this.template, flags);
    }
    public getPaymentInstructionMC() {
    }
    protected getPaymentInstructionMC(Parcel in) {
        this.result = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // template comes back null if null was written; the given class loader resolves the class
        // name that was stored.
        this.template = in.readParcelable(getPaymentInstructionTemplateMC.class.getClassLoader());
    }
    public static final Parcelable.Creator<getPaymentInstructionMC> CREATOR = new Parcelable.Creator<getPaymentInstructionMC>() {
        @Override
        public getPaymentInstructionMC createFromParcel(Parcel source) {
            return new getPaymentInstructionMC(source);
        }

        @Override
        public getPaymentInstructionMC[] newArray(int size) {
            return new getPaymentInstructionMC[size];
        }
    };

}
