/*
 * Holds one chat message as an ActiveAndroid row in call_item_single that can also be passed
 * between Android components as a Parcelable. The date helpers render created_at as text, the geo
 * helpers split message_geo into coordinates, and the is* checks compare message_app_type with
 * GroupChatMessageBody constants. writeToParcel and the Parcel constructor must list the fields in
 * the same order, because the Parcel carries no field names.
 */
package com.norrenix.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.norrenix.messaging.GroupChatMessageBody;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@Table(name = "call_item_single")
public class CallItemSingle extends Model implements Parcelable {

    @Column(index = true, name = "group_id")
    public Long group_id;

    /**
     * Java field id maps to column message_id, which is unique. Saving a row whose message_id
     * already exists replaces the old row instead of failing.
     */
    @Column(name = "message_id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public Long id;

    @Column(index = true, name = "from_user_id")
    public Long from_user_id;

    @Column(index = true, name = "from_no")
    public String from_no;

    @Column(name = "msg_body")
    public String msg_body;

    @Column(name = "brand")
    public String brand;

    @Column(index = true, name = "type")
    public Long type;

    @Column(name = "created_at")
    public Date created_at;

    /**
     * Compared against GroupChatMessageBody type constants by isLocation, isPhoto, isVideo and
     * isFile.
     */
    @Column(name = "message_app_type", index = true)
    public int message_app_type;

    @Column(name = "message_app_status", index = true)
    public int message_app_status;

    @Column(name = "message_text")
    public String message_text;

    /**
     * Read as "latitude,longitude" text by the two getLocation methods below.
     */
    @Column(name = "message_geo")
    public String message_geo;

    @Column(name = "message_thumb")
    public String message_thumb;

    @Column(name = "message_file")
    public String message_file;

    @Column(name = "deleted", index = true)
    public int deleted;

    /**
     * Not a column, so save() never stores it, yet writeToParcel carries it.
     */
    public boolean isTypingIndicator;

    public CallItemSingle() {
        super();
    }

    /**
     * Five int codes, ordered from FAILED at -1 up to READ at 3.
     */
    public interface STATUS {
        int FAILED = -1;
        int SENDING = 0;
        int SENT = 1;
        int DELIVERED = 2;
        int READ = 3;
    }

    /**
     * Formats created_at as 12-hour time with an AM/PM marker in the default time zone; for
     * example, 14:05 gives "02:05 PM". A null created_at gives null.
     */
    public String getShortTime() {
        if (created_at != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);
            return sdf.format(created_at);
        }
        return null;
    }

    /**
     * Formats created_at as year-month-day plus 24-hour time with seconds, using the US locale and
     * the default time zone. A null created_at gives null.
     */
    public String getTimeAndDate() {
        if (created_at != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            return sdf.format(created_at);
        }
        return null;
    }

    /**
     * Prints created_at with a zone-bearing pattern, parses that text back into a Date, and then
     * formats it as yyyy-MM-dd HH:mm:ss. Both formatters use the default locale and time zone, and
     * the pattern's lack of milliseconds drops them in the round trip. A ParseException is printed
     * and the method falls through to null, as it also does when created_at is null.
     */
    public String getUtcDiffTimeAndDate() {
        if (created_at != null) {
            SimpleDateFormat utcDateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy");
            SimpleDateFormat localDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            try {
                Date date = utcDateFormat.parse(utcDateFormat.format(created_at));
                return localDateFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void setTimeNow() {
        this.created_at = Calendar.getInstance().getTime();
    }

    /**
     * Splits message_geo at commas and parses the first piece, so "12.5,-3.25" gives 12.5. A null
     * message_geo, or a first piece that is not a number, returns 0.
     */
    public double getLocationLatitude() {
        if (message_geo != null) {
            String[] str_latlng = message_geo.split(",");
            try {
                return Double.parseDouble(str_latlng[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Parses the second comma-separated piece, so "12.5,-3.25" gives -3.25. With no comma the
     * array has a single element, so the index throws, the catch prints it, and 0 is returned.
     */
    public double getLocationLongitude() {
        if (message_geo != null) {
            String[] str_latlng = message_geo.split(",");
            try {
                return Double.parseDouble(str_latlng[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * True only when message_app_type equals GroupChatMessageBody.TYPE_LOCATION. The photo, video
     * and file checks below follow the same pattern with their own constant.
     */
    public boolean isLocation() {
        return this.message_app_type == GroupChatMessageBody.TYPE_LOCATION;
    }

    public boolean isPhoto() {
        return this.message_app_type == GroupChatMessageBody.TYPE_PHOTO;
    }

    public boolean isVideo() {
        return this.message_app_type == GroupChatMessageBody.TYPE_VIDEO;
    }

    public boolean isFile() {
        return this.message_app_type == GroupChatMessageBody.TYPE_FILE;
    }

    @Override
    public String toString() {
        return "GroupChatMessage{" +
                "group_id=" + group_id +
                ", id=" + id +
                ", from_user_id=" + from_user_id +
                ", from_no='" + from_no + '\'' +
                ", msg_body='" + msg_body + '\'' +
                ", brand='" + brand + '\'' +
                ", type=" + type +
                ", created_at=" + created_at +
                ", message_app_type=" + message_app_type +
                ", message_app_status=" + message_app_status +
                ", message_text='" + message_text + '\'' +
                ", message_geo='" + message_geo + '\'' +
                ", message_thumb='" + message_thumb + '\'' +
                ", message_file='" + message_file + '\'' +
                ", deleted=" + deleted +
                ", isTypingIndicator=" + isTypingIndicator +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Null Long fields are written as 0, so after a round trip group_id, id, from_user_id and type
     * come back as 0 rather than null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (this.group_id != null)
            dest.writeLong(this.group_id);
        else
            dest.writeLong(0);
        if (this.id != null)
            dest.writeLong(this.id);
        else
            dest.writeLong(0);
        if (this.from_user_id != null)
            dest.writeLong(this.from_user_id);
        else
            dest.writeLong(0);
        dest.writeString(this.from_no);
        dest.writeString(this.msg_body);
        dest.writeString(this.brand);

        if (this.type != null)
            dest.writeLong(this.type);
        else
            dest.writeLong(0);
        dest.writeSerializable(this.created_at);

        dest.writeInt(this.message_app_type);
        dest.writeInt(this.message_app_status);
        dest.writeString(this.message_text);
        dest.writeString(this.message_geo);
        dest.writeString(this.message_thumb);
        dest.writeString(this.message_file);
        dest.writeInt(this.deleted);
        // The boolean travels as one byte, 1 or 0. The reader treats any non-zero byte as true.
        dest.writeByte(this.isTypingIndicator ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads in exactly the write order. A field added on one side must be added at the same
     * position on the other, or every later read shifts.
     */
    protected CallItemSingle(Parcel in) {
        this.group_id = in.readLong();
        this.id = in.readLong();
        this.from_user_id = in.readLong();
        this.from_no = in.readString();
        this.msg_body = in.readString();
        this.brand = in.readString();
        this.type = in.readLong();
        this.created_at = (Date) in.readSerializable();
        this.message_app_type = in.readInt();
        this.message_app_status = in.readInt();
        this.message_text = in.readString();
        this.message_geo = in.readString();
        this.message_thumb = in.readString();
        this.message_file = in.readString();
        this.deleted = in.readInt();
        this.isTypingIndicator = in.readByte() != 0;
    }

    /**
     * Android finds this field by name to recreate instances from a Parcel. newArray builds typed
     * arrays for Parcel array reads.
     */
    public static final Creator<CallItemSingle> CREATOR = new Creator<CallItemSingle>() {
        @Override
        public CallItemSingle createFromParcel(Parcel source) {
            return new CallItemSingle(source);
        }

        @Override
        public CallItemSingle[] newArray(int size) {
            return new CallItemSingle[size];
        }
    };
}
