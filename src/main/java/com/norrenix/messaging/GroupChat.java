/*
 * Stores a chat in the group_chat table and carries it between Android components through Parcel.
 * The member and message lists have no column annotations, so ActiveAndroid does not store them in
 * this table; they are filled in memory and passed along by the parcel code and updateContent. The
 * member helpers compare each member's id with App.getApp().getAccount() to split the current
 * account from the others, and the display-name methods build on those helpers. compareTo orders
 * chats by the first message in each list. writeToParcel and the Parcel constructor must keep the
 * same field order.
 */
package com.norrenix.messaging;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.norrenix.App;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("serial")
@Table(name = "group_chat")
public class GroupChat extends Model implements Parcelable, Comparable<GroupChat> {

    /**
     * Returns the server-side group_id column, not the row id that ActiveAndroid's Model keeps
     * separately.
     */
    public Long getGroupId() {
        return id;
    }

    /**
     * The column is unique with REPLACE, so saving a chat whose group_id is already stored
     * replaces the old row instead of failing.
     */
    @Column(name = "group_id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public Long id;
    @Column(name = "creator_user_id", index = true)
    public Long creator_user_id;
    @Column(name = "creator_no_id", index = true)
    public String creator_no_id;
    @Column(name = "created_at")
    public Date created_at;
    @Column(name = "group_name")
    public String group_name;
    @Column(name = "group_image")
    public String group_image;
    @Column(name = "creator_no")
    public String creator_no;
    @Column(name = "state", index = true)
    public Long state;
    @Column(name = "count")
    public String count;
    @Column(name = "unread_messages_count")
    public int unread_messages_count;
    @Column(name = "is_group", index = true)
    public boolean isGroup;
    @Column(name = "is_muted", index = true)
    public boolean isMuted;

    /**
     * These lists have no column annotations, so a database load leaves them null until code fills
     * them; helpers below treat null as "no members" or "no messages".
     */
    public List<GroupChatMember> group_members;
    public List<GroupChatMessage> messages;


    @Override
    public int describeContents() {
        return 0;
    }

    public GroupChat() {
    }

    /**
     * Returns the first member whose id is null or differs from the current account. It returns
     * null when creator_no is empty, the list is null, or every member is the current account.
     */
    public GroupChatMember getOtherMember() {
        if (!TextUtils.isEmpty(creator_no) && group_members != null) {
            for (GroupChatMember member : group_members) {
                if (member.id == null || App.getApp().getAccount() != member.id) return member;
            }
        }
        return null;
    }

    /**
     * Works like getOtherMember, except that members with a null id are skipped, so only a member
     * with a known id other than the account is returned.
     */
    public GroupChatMember getOtherMemberSingle() {
        if (!TextUtils.isEmpty(creator_no) && group_members != null) {
            for (GroupChatMember member : group_members) {
                if (member.id != null && App.getApp().getAccount() != member.id) return member;
            }
        }
        return null;
    }

    /**
     * Always returns a new list, never null. Members with a null id are kept because only a
     * non-null id equal to the account is dropped.
     */
    public List<GroupChatMember> getGroupMembersWithoutMe() {
        List<GroupChatMember> list = new ArrayList<GroupChatMember>();
        if (group_members == null) return list;
        for (GroupChatMember member : group_members) {
            if (member.id != null && App.getApp().getAccount() == member.id) continue;
            list.add(member);
        }
        return list;
    }

    /**
     * Returns the first entry getGroupMembersWithoutMe would contain, or null. Unlike
     * getOtherMember, it does not depend on creator_no.
     */
    public GroupChatMember getOtherGroupMembers() {
        if (group_members == null) return null;
        for (GroupChatMember member : group_members) {
            if (member.id != null && App.getApp().getAccount() == member.id) continue;
            return member;
        }
        return null;
    }

    public void addMember(GroupChatMember member) {
        if (group_members == null)
            group_members = new ArrayList<GroupChatMember>();
        group_members.add(member);
    }

    /**
     * Matching uses equals. A null argument never matches, and neither does a member whose id is
     * null.
     */
    public GroupChatMember getMemberById(Long id) {
        if (group_members != null)
            for (GroupChatMember member : group_members) {
                if (member != null && id != null && id.equals(member.id)) return member;
            }
        return null;
    }




    /**
     * Null Long fields are written as 0, so after a round trip through the Parcel constructor they
     * read back as 0 rather than null. The write order here must match the read order there
     * exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id != null)
            dest.writeLong(id);
        else
            dest.writeLong(0L);

        if (creator_user_id != null)
            dest.writeLong(creator_user_id);
        else
            dest.writeLong(0L);

        dest.writeString(creator_no_id);
        dest.writeSerializable(created_at);
        dest.writeString(group_name);
        dest.writeString(group_image);

        // A null creator_no is sent as an empty string. getOtherMember treats the empty string the
        // same as null, because it checks with TextUtils.isEmpty.
        if (creator_no != null)
            dest.writeString(creator_no);
        else
            dest.writeString("");

        if (state != null)
            dest.writeLong(state);
        else
            dest.writeLong(0L);


        dest.writeString(count);

        dest.writeInt(unread_messages_count);

        dest.writeByte((byte) (isGroup ? 1 : 0));
        dest.writeByte((byte) (isMuted ? 1 : 0));
        dest.writeTypedList(group_members);
        dest.writeTypedList(messages);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Any field added to one side
     * must be added at the same position on the other side.
     */
    protected GroupChat(Parcel in) {
        id = in.readLong();
        creator_user_id = in.readLong();
        creator_no_id = in.readString();
        created_at = (Date) in.readSerializable();
        group_name = in.readString();
        group_image = in.readString();
        creator_no = in.readString();
        state = in.readLong();
        count = in.readString();
        unread_messages_count = in.readInt();
        isGroup = in.readByte() != 0;
        isMuted = in.readByte() != 0;
        group_members = in.createTypedArrayList(GroupChatMember.CREATOR);
        messages = in.createTypedArrayList(GroupChatMessage.CREATOR);
    }

    public static final Creator<GroupChat> CREATOR = new Creator<GroupChat>() {
        @Override
        public GroupChat createFromParcel(Parcel in) {
            return new GroupChat(in);
        }

        @Override
        public GroupChat[] newArray(int size) {
            return new GroupChat[size];
        }
    };

    /**
     * Copies the mutable chat content from a newer copy. It keeps this object's id, creator
     * fields, created_at and isGroup. The two lists are assigned, not copied, so both objects
     * share the same list instances afterwards.
     */
    public void updateContent(GroupChat groupChat) {
        this.group_name = groupChat.group_name;
        this.group_image = groupChat.group_image;
        this.state = groupChat.state;
        this.group_members = groupChat.group_members;
        this.messages = groupChat.messages;
        this.count = groupChat.count;
        this.unread_messages_count = groupChat.unread_messages_count;

        this.isMuted = groupChat.isMuted;
    }

    public void addMessage(GroupChatMessage message) {
        if(messages == null)
            messages = new ArrayList<GroupChatMessage>();
        messages.add(message);
    }

    /**
     * Uses group_name when it is set. With more than two members, it joins the short names of
     * members that have a known id other than the account, then appends "you". For example, Ann,
     * Bob and the account give "Ann, Bob, you". With one or two members, it uses getOtherMember's
     * short name. Otherwise it returns null.
     */
    public String getGroupNameList() {
        if (!TextUtils.isEmpty(group_name))
            return group_name;
        else {
            if (group_members != null && group_members.size() > 0) {
                if (group_members.size() > 2) {
                    String name = "";
                    for (GroupChatMember member : group_members) {
                        if (member.id != null && App.getApp().getAccount() != member.id){
                            if (!TextUtils.isEmpty(name)) name += ", ";
                            name += member.getDisplayNameShort();
                        }

                    }
                    // "you" is appended without checking whether the account is in the list,
                    // unlike in getMemberNames.
                    name += ", you";
                    return name;
                } else {
                    // With one or two members the chat is shown under the other person's short
                    // name. If that name is empty, the method falls through to null.
                    GroupChatMember otherMember = getOtherMember();
                    if (otherMember != null && !TextUtils.isEmpty(otherMember.getDisplayNameShort())) {
                        return otherMember.getDisplayNameShort();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same naming rule as getGroupNameList, except that a null or oversized member list gives the
     * fixed label "Group" instead of a joined list. A list of size zero still reaches
     * getOtherMember, which then returns null.
     */
    public String getGroupName() {
        if (!TextUtils.isEmpty(group_name))
            return group_name;
        else {
            if (group_members != null && group_members.size() <= 2) {
                GroupChatMember otherMember = getOtherMember();
                if (otherMember != null && !TextUtils.isEmpty(otherMember.getDisplayNameShort())) {
                    return otherMember.getDisplayNameShort();
                }
            }
        }
        return "Group";
    }

    /**
     * When both chats have a first message, the other chat's date is compared with this one's,
     * which puts newer chats first. For example, a chat whose first message is from 10:00 sorts
     * before one from 09:00. Otherwise Boolean.compare(thisEmpty, otherEmpty) applies: an empty
     * chat against a non-empty one gives 1 (after it), the reverse gives -1, and two empty chats
     * give 0.
     */
    @Override
    public int compareTo(GroupChat groupChat) {
        if (groupChat != null && groupChat.messages != null && groupChat.messages.size() > 0 && groupChat.messages.get(0) != null &&
                messages != null && messages.size() > 0 && messages.get(0) != null)
        return groupChat.messages.get(0).created_at.compareTo(messages.get(0).created_at);
        // chats without messages go last
        return Boolean.compare(messages == null || messages.size() == 0 || messages.get(0) == null,
                groupChat == null || groupChat.messages == null || groupChat.messages.size() == 0 || groupChat.messages.get(0) == null);
    }

    /**
     * Only members marked active with a non-null id count. Other active members are joined by
     * short name, and the account only sets the flag that adds "you" at the end. The method
     * returns null when there are no members at all.
     */
    public String getMemberNames() {
        String names = "";
        boolean me = false;
        if (group_members != null && group_members.size() > 0) {
            for (GroupChatMember member : group_members) {
                if (member.id != null && member.isActive()) {
                    if (App.getApp().getAccount() != member.id) {
                        if (!TextUtils.isEmpty(names)) names += ", ";
                        names += member.getDisplayNameShort();
                    } else {
                        me = true;
                    }
                }
            }

            if (me) names += ", you";
            return names;
        }

        return null;
    }

    @Override
    public String toString() {
        return "GroupChat{" +
                "id=" + id +
                ", creator_user_id=" + creator_user_id +
                ", creator_no_id='" + creator_no_id + '\'' +
                ", created_at=" + created_at +
                ", group_name='" + group_name + '\'' +
                ", group_image='" + group_image + '\'' +
                ", creator_no='" + creator_no + '\'' +
                ", state=" + state +
                ", count='" + count + '\'' +
                ", unread_messages_count=" + unread_messages_count +
                ", isGroup=" + isGroup +
                ", isMuted=" + isMuted +
                ", group_members=" + group_members +
                ", messages=" + messages +
                '}';
    }


    /**
     * Twelve-hour clock with a US AM/PM marker. For example, 14:05 formats as "02:05 PM".
     */
    public String getShortTime() {
        if(created_at != null)
            return new SimpleDateFormat("hh:mm a", Locale.US).format(created_at);
        return null;
    }

    /**
     * Twenty-four-hour form, so 14:05 on a given day formats with "14:05:00" after the date.
     */
    public String getTimeAndDate() {
        if(created_at != null)
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(created_at);
        return null;
    }

    /**
     * Formats the date to text and parses it back, which drops the milliseconds. It then prints
     * the result in the default locale and time zone. If the parse fails, the stack trace is
     * printed and the method returns null.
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
}
