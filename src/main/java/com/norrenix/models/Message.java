/*
 * Stores one text message as an ActiveAndroid row in table sms, with Gson mapping the JSON keys
 * from, to and msg onto address, destination and body. Helpers inspect body to tell locations,
 * videos and photos apart, and they derive a display name from address. displayName and avatarUri
 * are not columns, but they do travel through the Parcel, whose write and read order must stay
 * identical.
 */
package com.norrenix.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;
import com.norrenix.App;
import com.norrenix.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Table(name = "sms")
public class Message extends Model implements Parcelable {
    @Column(name = "thread_id", index = true)
    public long thread_id;
    /**
     * Gson fills this from the JSON key "from", while the database column stays address.
     */
    @Column(name = "address", index = true)
    @SerializedName("from")
    public String address;
    @Column(name = "destination", index = true)
    @SerializedName("to")
    public String destination;
    @Column(name = "body")
    @SerializedName("msg")
    public String body;
    @Column(name = "protocol")
    public String protocol;
    @Column(name = "read", index = true)
    public int read;
    @Column(name = "status", index = true)
    public int status;
    @Column(name = "remote_id")
    public String remote_id;
    @Column(name = "is_thumb", index = true)
    public int is_thumb;
    @Column(name = "is_file", index = true)
    public int is_file;
    @Column(name = "date")
    public long date;
    @Column(name = "thumb")
    public byte[] thumb;
    @Column(name = "data")
    public byte[] data;
    @Column(name = "reply_msg_id")
    public String replyMsgId;

    /**
     * Neither field is a column, so a row loaded from the database starts with both null.
     */
    private String displayName;
    private Uri avatarUri;
    public Message() {
        super();
    }

    /**
     * An address of "0", in any letter case, shows the app_name string. Otherwise a set
     * displayName wins, and without one the address is shown with a leading plus.
     */
    public String getDisplayName() {
        if ("0".equalsIgnoreCase(address))
            return App.getApp().getApplicationContext().getString(R.string.app_name);
        else
            return displayName==null?getFormatedAddress():displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Uri getAvatarUri() {
        return avatarUri;
    }

    public void setAvatarUri(Uri avatarUri) {
        this.avatarUri = avatarUri;
    }


    /**
     * True when body begins with the maps URL prefix tested below, or when the whole body is one
     * [[...]] token. "[[12,3]]" matches but "see [[12,3]]" does not, because matches() needs the
     * entire string. A null body gives false.
     */
    public boolean isLocation() {
        if (body != null) {
            if (body.startsWith("https://www.google.com/maps/@"))
                return true;
            else {
                try {
                    Pattern pattern = Pattern.compile("\\[\\[(.+?)\\]\\]");
                    Matcher matcher = pattern.matcher(body);
                    return matcher.matches();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    public boolean isVideo() {
        // Removes every "VS_FILE:" and "VSL_FILE:" marker, then checks for a leading lowercase v.
        // So "VS_FILE:v42.mp4" counts as video and "VS_FILE:p42.jpg" does not.
        String str = body != null ? body.replace("VS_FILE:","").replace("VSL_FILE:","") : null;
        return str!=null && str.startsWith("v");
    }

    /**
     * Requires is_thumb to be 1 and a body that isVideo rejects.
     */
    public boolean isPhoto() {
        return this.is_thumb == 1 && !isVideo();
    }

    /**
     * Strips only the "VS_FILE:" marker, so a "VSL_FILE:" body keeps its prefix.
     */
    public String getFilename() {
        return body!=null?body.replace("VS_FILE:",""):null;
    };

    /**
     * Returns false for every message, whatever is_file holds.
     */
    public boolean isFile() {
        return false;
    }

    /**
     * Adds a leading plus when it is missing, so "4412345" becomes "+4412345". address must be
     * non-null here.
     */
    public String getFormatedAddress() {
        if (!address.startsWith("+")) {
            return "+" + address;
        }

        return address;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.thread_id);
        dest.writeString(this.address);
        dest.writeString(this.destination);
        dest.writeString(this.body);
        dest.writeString(this.protocol);
        dest.writeInt(this.read);
        dest.writeInt(this.status);
        dest.writeString(this.remote_id);
        dest.writeInt(this.is_thumb);
        dest.writeInt(this.is_file);
        dest.writeLong(this.date);
        dest.writeByteArray(this.thumb);
        dest.writeByteArray(this.data);
        dest.writeString(this.displayName);
        // Uri is Parcelable, so it is nested with writeParcelable and read back with Uri's class
        // loader.
        dest.writeParcelable(this.avatarUri, 0);
        dest.writeString(this.replyMsgId);
    }

    private Message(Parcel in) {
        this.thread_id = in.readLong();
        this.address = in.readString();
        this.destination = in.readString();
        this.body = in.readString();
        this.protocol = in.readString();
        this.read = in.readInt();
        this.status = in.readInt();
        this.remote_id = in.readString();
        this.is_thumb = in.readInt();
        this.is_file = in.readInt();
        this.date = in.readLong();
        this.thumb = in.createByteArray();
        this.data = in.createByteArray();
        this.displayName = in.readString();
        this.avatarUri = in.readParcelable(Uri.class.getClassLoader());
        this.replyMsgId = in.readString();
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel source) {
            return new Message(source);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
}
