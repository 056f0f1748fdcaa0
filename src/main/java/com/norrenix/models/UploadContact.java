/*
 * Builds a contact record with an id, a name, and lists of phone numbers and emails. Each number
 * and email is wrapped in an inner class, so Gson writes it as an object with an msisdn or email
 * key. The constructor creates both lists. The add methods append without checking for duplicates,
 * so a caller can test first with hasMsisdn. Equality and hashing depend only on id.
 */
package com.norrenix.models;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class UploadContact {

    @Expose
    public long id;
    @Expose
    public String name;
    @Expose
    public List<UploadContactMSISDN> msisdns;
    @Expose
    public List<UploadContactEmail> emails;

    public UploadContact(long id, String name) {
        this.id = id;
        this.name = name;

        this.msisdns = new ArrayList<>();
        this.emails = new ArrayList<>();
    }

    public boolean hasMsisdn(String msisdn) {
        if (this.msisdns != null) {
            for (UploadContactMSISDN uploadContactMSISDN : this.msisdns) {
                // The match ignores case; msisdn must be non-null because the call is made on it,
                // while a null stored entry simply fails to match.
                if (msisdn.equalsIgnoreCase(uploadContactMSISDN.msisdn)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void addMsisdn(String msisdn) {

        this.msisdns.add(new UploadContactMSISDN(msisdn));
    }

    public void addEmail(String email) {
        this.emails.add(new UploadContactEmail(email));
    }

    public class UploadContactMSISDN {
        @Expose
        public String msisdn;

        public UploadContactMSISDN(String msisdn) {
            this.msisdn = msisdn;
        }
    }

    public class UploadContactEmail {
        @Expose
        public String email;

        public UploadContactEmail(String email) {
            this.email = email;
        }
    }

    // contacts are equal when their ids match
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        UploadContact c = (UploadContact) obj;

        return (c.id == this.id);
    }

    @Override
    public int hashCode() {
        int hash = 53;
        // The hash uses only id, which matches equals; for example, id 0 gives 3*53+0 = 159, and
        // any other id adds the hash of its decimal string.
        hash = 3 * hash + (this.id != 0L ? Long.toString(this.id).hashCode() : 0);
        return hash;
    }
}
