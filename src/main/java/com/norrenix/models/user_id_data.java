/*
 * Holds a user's identity document and address details, plus a nullable success flag and an int
 * verification state, and makes them Parcelable. writeToParcel writes success as one byte, then
 * is_verified, then ten strings. The Parcel constructor reads them back in exactly that order.
 * Place and postal code are written before street address, unlike the field declarations, so the
 * two methods must be kept in step with each other.
 */
package com.norrenix.models;

import android.os.Parcel;
import android.os.Parcelable;

public class user_id_data implements Parcelable {
    public Boolean success;
    public String first_name, last_name, document_number, document_issuing_date, document_valid_until_date, document_issuing_authority, identification_number, address_street_address, address_place, address_postal_code;
    public int is_verified;

    protected user_id_data(Parcel in) {
        // 0 = null, 1 = true, 2 = false (see writeToParcel)
        byte successFlag = in.readByte();
        // Any byte other than 0 or 1 decodes as false, so 2 and any unexpected value both give
        // Boolean.FALSE.
        success = successFlag == 0 ? null : successFlag == 1;
        // is_verified is a primitive int, so it uses plain int calls and can't be null; an unset
        // value travels as 0.
        is_verified = in.readInt();
        first_name = in.readString();
        last_name = in.readString();
        document_number = in.readString();
        document_issuing_date = in.readString();
        document_valid_until_date = in.readString();
        document_issuing_authority = in.readString();
        identification_number = in.readString();
        // address_place and address_postal_code are read before address_street_address to match
        // the write order.
        address_place = in.readString();
        address_postal_code = in.readString();
        address_street_address = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The nested conditional keeps null distinct from false: success == false writes 2 and
        // reads back as false, while null writes 0 and reads back as null.
        dest.writeByte((byte) (success == null ? 0 : success ? 1 : 2));
        dest.writeInt(is_verified);
        dest.writeString(first_name);
        dest.writeString(last_name);
        dest.writeString(document_number);
        dest.writeString(document_issuing_date);
        dest.writeString(document_valid_until_date);
        dest.writeString(document_issuing_authority);
        dest.writeString(identification_number);
        dest.writeString(address_place);
        dest.writeString(address_postal_code);
        dest.writeString(address_street_address);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<user_id_data> CREATOR = new Creator<user_id_data>() {
        @Override
        public user_id_data createFromParcel(Parcel in) {
            return new user_id_data(in);
        }

        @Override
        public user_id_data[] newArray(int size) {
            return new user_id_data[size];
        }
    };

    @Override
    public String toString() {
        return "user_id_data{" +
                "success=" + success +
                ", first_name='" + first_name + '\'' +
                ", last_name='" + last_name + '\'' +
                ", document_number='" + document_number + '\'' +
                ", document_issuing_date='" + document_issuing_date + '\'' +
                ", document_valid_until_date='" + document_valid_until_date + '\'' +
                ", document_issuing_authority='" + document_issuing_authority + '\'' +
                ", identification_number='" + identification_number + '\'' +
                ", address_street_address='" + address_street_address + '\'' +
                ", address_place='" + address_place + '\'' +
                ", address_postal_code='" + address_postal_code + '\'' +
                ", is_verified=" + is_verified +
                '}';
    }
}
