/*
 * Gathers account state and makes it Parcelable. The state covers a nullable result, nested
 * profile, card and transaction objects, a balance list, an active flag and identification values.
 * writeToParcel and the Parcel constructor handle the fields in one fixed order, and each nested
 * object goes through its own writeToParcel and class loader. A new field must therefore be added
 * at the same position on both sides.
 */
package com.norrenix.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class getAccountMC implements Parcelable {
    public Boolean result;
    public getAccountProfileMC profile;
    public getMastercardDetailsMC mastercard_details ;
    public lastTransactionMC last_transaction;
    public ArrayList<balanceDetails> balance_details;
    public boolean is_active;
    public Integer identification_type, identification_step;
    public String register_before;
    public com.norrenix.models.user_id_data user_id_data;

    protected getAccountMC(Parcel in) {
        // 0 = null, 1 = true, 2 = false
        byte resultByte = in.readByte();
        // A byte other than 0 or 1 reads as false, so the 2 written for false comes back as
        // Boolean.FALSE.
        this.result = resultByte == 0 ? null : Boolean.valueOf(resultByte == 1);
        // readParcelable loads the class name that writeParcelable stored through this loader, and
        // returns null when null was written.
        this.profile = in.readParcelable(getAccountProfileMC.class.getClassLoader());
        this.mastercard_details = in.readParcelable(getMastercardDetailsMC.class.getClassLoader());
        this.last_transaction = in.readParcelable(lastTransactionMC.class.getClassLoader());
        // Rebuilds the list with balanceDetails.CREATOR; a null list written by writeTypedList
        // comes back null rather than empty.
        this.balance_details = in.createTypedArrayList(balanceDetails.CREATOR);
        this.is_active = in.readByte()!= 0;
        // Tagged values keep null for the Integer fields and for register_before, which a plain
        // readInt or readString order would not show.
        this.identification_type = (Integer) in.readValue(Integer.class.getClassLoader());
        this.identification_step = (Integer) in.readValue(Integer.class.getClassLoader());
        this.register_before = (String) in.readValue(String.class.getClassLoader());
        this.user_id_data = in.readParcelable(com.norrenix.models.user_id_data.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The nested ternary picks one of three states; for example, Boolean.FALSE becomes 2,
        // which the reader turns back into false.
        dest.writeByte((byte)(this.result == null ? 0 : this.result ? 1 : 2));
        dest.writeParcelable(this.profile, flags);
        dest.writeParcelable(this.mastercard_details, flags);
        dest.writeParcelable(this.last_transaction, flags);
        dest.writeTypedList(this.balance_details);
        // is_active is a primitive, so a single 0/1 byte is enough and there is no null state.
        dest.writeByte((byte) (this.is_active ? 1 : 0));
        dest.writeValue(this.identification_type);
        dest.writeValue(this.identification_step);
        dest.writeValue(this.register_before);
        dest.writeParcelable(this.user_id_data, flags);
    }

    @Override
    public String toString() {
        return "getAccountMC{" +
                "result=" + result +
                ", profile=" + profile +
                ", mastercard_details=" + mastercard_details +
                ", last_transaction=" + last_transaction +
                ", balance_details=" + balance_details +
                ", is_active=" + is_active +
                ", identification_type=" + identification_type +
                ", identification_step=" + identification_step +
                ", user_id_data='" + user_id_data + '\'' +
                ", register_before='" + register_before + '\'' +
                ", user_id_data='" + user_id_data + '\'' +
                '}';
    }

    public static final Parcelable.Creator<getAccountMC> CREATOR = new Parcelable.Creator<getAccountMC>() {
        @Override
        public getAccountMC createFromParcel(Parcel source) {
            return new getAccountMC(source);
        }

        @Override
        public getAccountMC[] newArray(int size) {
            return new getAccountMC[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
