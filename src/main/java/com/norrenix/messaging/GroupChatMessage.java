/*
 * Stores one chat message in the group_chat_message table and carries it through Parcel inside
 * GroupChat's message list. message_app_type holds one of GroupChatMessageBody's type constants,
 * which the isX checks compare against. message_geo holds a "latitude,longitude" text pair parsed
 * on demand. updateContent copies the server-side fields from another message and then passes this
 * object to DatabaseHelper.prepareMessage. writeToParcel and the Parcel constructor must keep the
 * same order, and null Longs come back as 0.
 */
package com.norrenix.messaging;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@Table(name = "group_chat_message")
public class GroupChatMessage  extends Model implements Parcelable {

    @Column(name = "group_id",index = true)
    public Long group_id;
    /**
     * Unique with REPLACE, so saving a message whose message_id is already stored replaces the
     * stored row.
     */
    @Column(name = "message_id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE )
    public Long id;
    @Column(name = "from_user_id", index = true)
    public Long from_user_id;
    @Column(name = "from_no", index = true)
    public String from_no;
    @Column(name = "msg_body")
    public String msg_body;
    @Column(name = "brand")
    public String brand;
    @Column(name = "type", index = true)
    public Long type;

    @Column(name = "created_at")
    public Date created_at;

    @Column(name = "message_app_type",index = true)
    public int message_app_type;
    @Column(name = "message_app_status",index = true)
    public int message_app_status;
    @Column(name = "message_text")
    public String message_text;
    @Column(name = "message_geo")
    public String message_geo;
    @Column(name = "message_thumb")
    public String message_thumb;
    @Column(name = "message_file")
    public String message_file;


    @Column(name = "deleted",index = true)
    public int deleted;
    /**
     * Has no column annotation, so it is never stored in the table; it survives only in memory and
     * through the parcel.
     */
    public boolean isTypingIndicator;


    @Column(name = "is_starred")
    public Boolean is_starred = false;

    @Column(name = "reply_msg_id",index = true)
    public Long reply_msg_id;


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Copies the server-side fields only. message_app_type, message_app_status, message_text,
     * message_geo, message_thumb, message_file and deleted keep their current values. The copy
     * must finish before prepareMessage is called, because that call receives this object with the
     * new values already set.
     */
    public void updateContent(GroupChatMessage message){
        this.group_id = message.group_id;
        this.id = message.id;
        this.from_user_id = message.from_user_id;
        this.from_no = message.from_no;
        this.msg_body = message.msg_body;
        this.brand = message.brand;
        this.type = message.type;
        this.created_at = message.created_at;
        // A null flag from the source message is stored as false, so is_starred stays non-null
        // after an update.
        this.is_starred =message.is_starred != null ?  message.is_starred : false;
        this.reply_msg_id = message.reply_msg_id;
        DatabaseHelper.getInstance().prepareMessage(this);
    }

    public GroupChatMessage() {
    }
    /**
     * Stamps the message with the device's current time.
     */
    public void setTimeNow(){
        created_at = Calendar.getInstance().getTime();
    }



    public String getShortTime() {
        if(created_at != null)
            return new SimpleDateFormat("hh:mm a", Locale.US).format(created_at);
        return null;
    }

    public String getTimeAndDate() {
        if(created_at != null)
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(created_at);
        return null;
    }
    /**
     * Formats the date to text and parses it back, dropping the milliseconds. It then prints the
     * result in the default locale and time zone, returning null if the parse fails.
     */
    public String getUtcDiffTimeAndDate() {
        if(created_at != null) {
            SimpleDateFormat FORMATTER =  new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy");
            SimpleDateFormat FORMATTER2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            try {
                String dispalyValue = FORMATTER.format(created_at);
                Date date = FORMATTER.parse(dispalyValue);
                return FORMATTER2.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

        return null;
    }

    /**
     * Integer states running from FAILED (-1) through SENDING, SENT and DELIVERED up to READ (3).
     */
    public interface STATUS {
        int FAILED = -1;
        int SENDING = 0 ;
        int SENT = 1 ;
        int DELIVERED = 2 ;
        int READ = 3 ;

    }

    /**
     * Splits message_geo on the comma and parses the first part. For example, "51.5,-0.12" gives
     * 51.5. A null value, a missing part or a non-number returns 0, with the stack trace printed
     * on failure.
     */
    public double getLocationLatitude() {
        if (message_geo != null) {
            try {
                String values[] = message_geo.split(",");
                return  Double.parseDouble(values[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Parses the second comma-separated part, so "51.5,-0.12" gives -0.12. A value with no comma
     * throws inside the try block and returns 0.
     */
    public double getLocationLongitude() {
        if (message_geo != null) {
            try {
                String values[] = message_geo.split(",");
                return Double.parseDouble(values[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * The type checks compare message_app_type with GroupChatMessageBody's constants. A value
     * matching none of them, such as TYPE_TEXT, makes every check false.
     */
    public boolean isLocation() {
        return message_app_type == GroupChatMessageBody.TYPE_LOCATION;
    }

    public boolean isPhoto() {
        return message_app_type == GroupChatMessageBody.TYPE_PHOTO;
    }

    public boolean isVideo() {
        return message_app_type == GroupChatMessageBody.TYPE_VIDEO;
    }
    public boolean isGIF() {
        return message_app_type == GroupChatMessageBody.TYPE_GIF;
    }
    public boolean isFile() {
        return message_app_type == GroupChatMessageBody.TYPE_FILE;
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
                ", isStarred=" + is_starred +
                ", reply_msg_id=" + reply_msg_id +
                '}';
    }

    /**
     * Null Long fields, reply_msg_id included, are written as 0, and a null is_starred as false.
     * The order must match the Parcel constructor exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (group_id != null)
            dest.writeLong(group_id);
        else
            dest.writeLong(0L);

        if (id != null)
            dest.writeLong(id);
        else
            dest.writeLong(0L);

        if (from_user_id != null)
            dest.writeLong(from_user_id);
        else
            dest.writeLong(0L);

        dest.writeString(from_no);
        dest.writeString(msg_body);
        dest.writeString(brand);
        if (type != null)
            dest.writeLong(type);
        else
            dest.writeLong(0L);
        dest.writeSerializable(created_at);
        dest.writeInt(message_app_type);
        dest.writeInt(message_app_status);
        dest.writeString(message_text);
        dest.writeString(message_geo);
        dest.writeString(message_thumb);
        dest.writeString(message_file);
        dest.writeInt(deleted);
        dest.writeByte((byte) (isTypingIndicator ? 1 : 0));
        dest.writeByte((byte) (is_starred != null && is_starred ? 1 : 0));
        if (reply_msg_id != null)
            dest.writeLong(reply_msg_id);
        else
            dest.writeLong(0L);
    }

    /**
     * Reads in writeToParcel's order. Fields that were null come back as 0 or false, not null.
     */
    protected GroupChatMessage(Parcel in) {
        group_id = in.readLong();
        id = in.readLong();
        from_user_id = in.readLong();
        from_no = in.readString();
        msg_body = in.readString();
        brand = in.readString();
        type = in.readLong();
        created_at = (Date) in.readSerializable();
        message_app_type = in.readInt();
        message_app_status = in.readInt();
        message_text = in.readString();
        message_geo = in.readString();
        message_thumb = in.readString();
        message_file = in.readString();
        deleted = in.readInt();
        isTypingIndicator = in.readByte() != 0;
        is_starred = in.readByte() != 0;
        reply_msg_id = in.readLong();
    }

    public static final Creator<GroupChatMessage> CREATOR = new Creator<GroupChatMessage>() {
        @Override
        public GroupChatMessage createFromParcel(Parcel in) {
            return new GroupChatMessage(in);
        }

        @Override
        public GroupChatMessage[] newArray(int size) {
            return new GroupChatMessage[size];
        }
    };
}
