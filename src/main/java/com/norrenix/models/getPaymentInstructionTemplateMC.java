/*
 * Holds one nested instruction object and makes it Parcelable. writeToParcel writes it with
 * writeParcelable, and the Parcel constructor reads it back with readParcelable.
 */
package com.norrenix.models;

import android.os.Parcel;
import android.os.Parcelable;

public class getPaymentInstructionTemplateMC implements Parcelable {
    public getPaymentInstructionTemplateInstructionMC instruction;

    protected getPaymentInstructionTemplateMC(Parcel in) {
        // The instruction class's own class loader is passed so its CREATOR can be found while
        // reading; the read must mirror the single writeParcelable call in writeToParcel.
        instruction = in.readParcelable(getPaymentInstructionTemplateInstructionMC.class.getClassLoader());
    }

    public static final Creator<getPaymentInstructionTemplateMC> CREATOR = new Creator<getPaymentInstructionTemplateMC>() {
        @Override
        public getPaymentInstructionTemplateMC createFromParcel(Parcel in) {
            return new getPaymentInstructionTemplateMC(in);
        }

        @Override
        public getPaymentInstructionTemplateMC[] newArray(int size) {
            return new getPaymentInstructionTemplateMC[size];
        }
    };

    public getPaymentInstructionTemplateMC() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(instruction, i);
    }
}
