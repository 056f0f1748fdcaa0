/*
 * Stores one chat participant in the group_chat_member table, keyed by group_id and user_id, and
 * carries it through Parcel for use inside GroupChat's member list. Name helpers fall back from
 * first and last name to user_no. The GroupChat helpers use id to tell the current account apart
 * from other members. writeToParcel and the Parcel constructor share one field order. Null Long
 * fields come back as 0, and a null user_no comes back as an empty string.
 */
package com.norrenix.messaging;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.Arrays;

@SuppressWarnings("serial")
@Table(      name = "group_chat_member")
public class GroupChatMember extends Model implements Parcelable {

    @Column(name = "group_id", index = true)
    public Long group_id;

    @Column(name = "user_id", index = true)
    public Long id;

    @Column(name = "user_no", index = true)
    public String user_no;

    @Column(name = "last_seen_message_id")
    public Long last_seen_message_id;
    @Column(name = "last_delivered_message_id")
    public Long last_delivered_message_id;
    @Column(name = "first_name")
    public String first_name;
    @Column(name = "last_name")
    public String last_name;
    @Column(name = "url_image")
    public String url_image;
    /**
     * Stored as text; isActive counts only the exact value "t" as active.
     */
    @Column(name = "active")
    public String active;

    @Column(name = "image")
    public byte[] image;


@Override
    public int describeContents() {
        return 0;
    }

    public GroupChatMember() {
    }

    /**
     * Joins first and last name with one space, skipping whichever part is empty. When both are
     * empty, it returns an empty string, never null.
     */
    public String getFullName() {
        String name = "";
        if (!TextUtils.isEmpty(first_name))
            name += first_name;
        if (!TextUtils.isEmpty(last_name)) {
            if (!TextUtils.isEmpty(name)) name += " ";
            name += last_name;
        }
        return name ;
    }

    /**
     * Falls back to user_no only when both name parts are empty, so the result can still be null
     * if user_no is null.
     */
    public String getDisplayName() {
        if (!TextUtils.isEmpty(getFullName()))
            return getFullName();
        else {
            return user_no;
        }
    }

    /**
     * Puts the whole name into first_name and clears last_name. getFullName then returns the name
     * unchanged, and getDisplayNameShort returns all of it.
     */
    public void setDisplayName(String name) {
        first_name = name;
        last_name = "";
    }

    /**
     * Uses only first_name, ignoring last_name, and falls back to user_no. GroupChat builds its
     * joined member lists from this value.
     */
    public String getDisplayNameShort() {
        if (!TextUtils.isEmpty(first_name))
            return first_name;
        else {
            return user_no;
        }
    }

    @Override
    public String toString() {
        return "GroupChatMember{" +
                "group_id=" + group_id +
                ", id=" + id +
                ", user_no='" + user_no + '\'' +
                ", last_seen_message_id=" + last_seen_message_id +
                ", last_delivered_message_id=" + last_delivered_message_id +
                ", first_name='" + first_name + '\'' +
                ", last_name='" + last_name + '\'' +
                ", url_image='" + url_image + '\'' +
                ", active='" + active + '\'' +
                ", image=" + Arrays.toString(image) +
                '}';
    }

    /**
     * Any other value, including null, "true" or "T", counts as inactive.
     */
    public boolean isActive() {
        return "t".equals(active);
    }

    /**
     * Null Long fields are written as 0 and a null user_no as an empty string, so the Parcel
     * constructor reads those back as 0 and "". The order must match the constructor.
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
        if (user_no != null)
            dest.writeString(user_no);
        else
            dest.writeString("");
        if (last_seen_message_id != null)
            dest.writeLong(last_seen_message_id);
        else
            dest.writeLong(0L);
        if (last_delivered_message_id != null)
            dest.writeLong(last_delivered_message_id);
        else
            dest.writeLong(0L);
        dest.writeString(first_name);
        dest.writeString(last_name);
        dest.writeString(url_image);
        dest.writeString(active);
        dest.writeByteArray(image);
    }

    /**
     * Reads fields in writeToParcel's order. Any field added to one side must be added at the same
     * position on the other side.
     */
    protected GroupChatMember(Parcel in) {
        group_id = in.readLong();
        id = in.readLong();
        user_no = in.readString();
        last_seen_message_id = in.readLong();
        last_delivered_message_id = in.readLong();
        first_name = in.readString();
        last_name = in.readString();
        url_image = in.readString();
        active = in.readString();
        image = in.createByteArray();
    }

    public static final Creator<GroupChatMember> CREATOR = new Creator<GroupChatMember>() {
        @Override
        public GroupChatMember createFromParcel(Parcel in) {
            return new GroupChatMember(in);
        }

        @Override
        public GroupChatMember[] newArray(int size) {
            return new GroupChatMember[size];
        }
    };
}
