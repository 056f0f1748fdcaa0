/*
 * Parcelable phonebook entry with an int id, a display name, local and remote photo strings, lists
 * of msisdns and emails, and free, online and selected flags. joinFreeContact merges data from a
 * FreeContacts record, and the getFormated methods join the lists into newline-separated text.
 * equals and hashCode both key on id and the msisdns list.
 */
package com.norrenix.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class PhonebookContact implements Parcelable {
    public int id;
    public String displayName;
    public String photo;
    public String remotePhoto;
    public List<String> msisdns;
    public List<String> emails;

    /**
     * isFree and isOnline stay false until joinFreeContact sets them.
     */
    public boolean isFree;
    public boolean isOnline;
    public boolean selected;

public boolean isSelected() {
    return selected;
}

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Starts with empty number and email lists, so addNumber and addEmail work right after
     * construction.
     */
    public PhonebookContact(int id, String displayName, String photo) {
        this.id = id;
        this.displayName = displayName;
        this.photo = photo;
        this.msisdns = new ArrayList<>();
        this.emails = new ArrayList<>();
        this.selected=false;
    }

    /**
     * Marks the contact free and takes its remote photo and online flag from the FreeContacts
     * record. The id, names and numbers held here stay unchanged.
     */
    public void joinFreeContact(FreeContacts freeContacts) {
        this.isFree = true;
        this.remotePhoto = freeContacts.url_image;
        this.isOnline = freeContacts.online;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public List<String> getEmails() {
        return emails;
    }

    public void setEmails(List<String> emails) {
        this.emails = emails;
    }

    public List<String> getMsisdns() {
        return msisdns;
    }

    public void setMsisdns(List<String> msisdns) {
        this.msisdns = msisdns;
    }

    /**
     * Appends to the current list. After setMsisdns(null) this call throws NullPointerException;
     * addEmail has the same rule for emails.
     */
    public void addNumber(String msisdn) {
        this.msisdns.add(msisdn);
    }

    /**
     * Joins the numbers one per line, so ["1","2"] gives "1\n2". An empty list gives "" and a null
     * list gives null.
     */
    public String getFormatedNumbers() {
        if (msisdns != null) {
            return TextUtils.join("\n", msisdns);
        } else {
            return null;
        }
    }

    public void addEmail(String email) {
        this.emails.add(email);
    }

    public String getFormatedEmails() {
        if (emails != null) {
            return TextUtils.join("\n", emails);
        } else {
            return null;
        }
    }

    /**
     * True only when obj has the same id and both msisdns lists are non-null and equal element by
     * element, in the same order. A null obj gives false. obj must be a PhonebookContact, since it
     * is cast directly.
     */
    @Override
    public boolean equals(Object obj) {
        boolean equals = false;
        if (obj == null)
            return equals;
        else if (this.id == ((PhonebookContact) obj).id)
            if(this.msisdns!=null)
                if(((PhonebookContact) obj).msisdns!=null)
                    if (this.msisdns.equals(((PhonebookContact) obj).msisdns))
                        equals = true;
        return equals;
    }

    /**
     * Starts at 159, adds the hash of id's decimal text when id is non-zero, and adds the hash of
     * msisdns.toString() when the list is non-null. So id 0 with a null list gives 159. Contacts
     * that equals accepts share id and list contents, so they get the same hash.
     */
    @Override
    public int hashCode() {
        int result = 159;
        result += id != 0 ? Long.toString(id).hashCode() : 0;
        result += msisdns != null ? msisdns.toString().hashCode() : 0;
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order here must match the Parcel constructor: id, name, the three photo fields,
        // both lists, then three flag bytes.
        dest.writeInt(this.id);
        dest.writeString(this.displayName);
        dest.writeString(this.photo);
        dest.writeString(this.remotePhoto);
        dest.writeStringList(this.msisdns);
        dest.writeStringList(this.emails);
        dest.writeByte(this.isFree ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isOnline ? (byte) 1 : (byte) 0);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

    protected PhonebookContact(Parcel in) {
        this.id = in.readInt();
        this.displayName = in.readString();
        this.photo = in.readString();
        this.remotePhoto = in.readString();
        this.msisdns = in.createStringArrayList();
        this.emails = in.createStringArrayList();
        this.isFree = in.readByte() != 0;
        this.isOnline = in.readByte() != 0;
        this.selected = in.readByte() != 0;
    }

    public static final Creator<PhonebookContact> CREATOR = new Creator<PhonebookContact>() {
        @Override
        public PhonebookContact createFromParcel(Parcel source) {
            return new PhonebookContact(source);
        }

        @Override
        public PhonebookContact[] newArray(int size) {
            return new PhonebookContact[size];
        }
    };

    @Override
    public String toString() {
        return "PhonebookContact{" +
                "id=" + id +
                ", displayName='" + displayName + '\'' +
                ", photo='" + photo + '\'' +
                ", remotePhoto='" + remotePhoto + '\'' +
                ", msisdns=" + msisdns +
                ", emails=" + emails +
                ", isFree=" + isFree +
                ", isOnline=" + isOnline +
                ", selected=" + selected +
                '}';
    }
}
