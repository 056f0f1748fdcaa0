/*
 * Stores call log rows in the call_db_log table through ActiveAndroid and is also Parcelable. Only
 * the three column values go through a Parcel, in the order call_id, call_no, image.
 */
package com.norrenix.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "call_db_log")
public class CallDbLog extends Model implements Parcelable {
    /**
     * Unique and indexed; saving a row whose call_id already exists replaces the old row rather
     * than failing.
     */
    @Column(index = true, unique = true, name = "call_id", onUniqueConflict = Column.ConflictAction.REPLACE)
    public String call_id;
    @Column(index = true, name = "call_no")
    public String call_no;
    @Column(name = "image")
    public String image;

    public static final Creator<CallDbLog> CREATOR = new Creator<CallDbLog>() {
        @Override
        public CallDbLog createFromParcel(Parcel source) {
            return new CallDbLog(source);
        }

        @Override
        public CallDbLog[] newArray(int size) {
            return new CallDbLog[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.call_id);
        dest.writeString(this.call_no);
        dest.writeString(this.image);
    }

    /**
     * Reads the three columns in the same order that writeToParcel writes them.
     */
    public CallDbLog(Parcel source) {
        call_id = source.readString();
        call_no = source.readString();
        image = source.readString();
    }

    /**
     * No-argument constructor, used to build an empty row.
     */
    public CallDbLog() {}

    @Override
    public String toString() {
        return "CallDbLog{" +
                "call_id='" + call_id + '\'' +
                ", call_no='" + call_no + '\'' +
                ", image='" + image + '\'' +
                '}';
    }
}
