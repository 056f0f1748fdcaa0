/*
 * Reads the device's contacts on a background thread and returns them to a listener on the main
 * thread. Phone rows are grouped by contact id into one PhonebookContact each, and its valid
 * numbers are collected. Emails are then added, but only to contacts already found from the phone
 * rows, so a contact with no phone number never appears. If the task is cancelled, or returns no
 * list, the listener is not called.
 */
package com.norrenix.contacts;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.norrenix.models.PhonebookContact;
import com.norrenix.utils.ContactHelper;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class ContactsLoadTask extends AsyncTask<Void, Void, List<PhonebookContact>> {

    private Context context;
    private Cursor phonesCursor;
    private PhonebookContactListener phonebookContactListener;

    public ContactsLoadTask(Context context, PhonebookContactListener phonebookContactListener) {
        this.context = context;
        this.phonebookContactListener = phonebookContactListener;
    }

    @Override
    protected List<PhonebookContact> doInBackground(Void... params) {
        // Cancellation is checked only here, before any query. Returning null makes onPostExecute
        // skip the listener.
        if (isCancelled()) {
            return null;
        }
        List<PhonebookContact> contactList = new ArrayList<>();
        // Kept in step with contactList: index i holds the id of the contact at index i, because
        // both lists are added to together. Each lookup scans the whole list.
        List<Integer> uidsList = new ArrayList<>();

        // Rows are sorted by display name, so contacts appear in the order their first row
        // arrives, which is by name.
        phonesCursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                null,
                null,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        if (phonesCursor != null) {
            while (phonesCursor.moveToNext()) {
                int uid = phonesCursor.getInt(phonesCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                String photo_uri = phonesCursor.getString(phonesCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI));
                String name = phonesCursor.getString(phonesCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                String msisdn = phonesCursor.getString(phonesCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                // Example: a contact with id 7 and two numbers gives two rows. The first row
                // creates the contact, and the second adds its number only if that number is new
                // and valid.
                if (uidsList.contains(uid)) {
                    PhonebookContact contact = contactList.get(uidsList.indexOf(uid));
                    if (!(contact.getMsisdns().contains(msisdn))) {
                        if (ContactHelper.isValidPhoneNumber(msisdn)) {
                            contact.addNumber(msisdn);
                        }
                    }
                } else {
                    PhonebookContact phonebookContact = new PhonebookContact(uid, name, photo_uri);
                    // The first number of a contact is added without the isValidPhoneNumber check
                    // that later numbers go through.
                    phonebookContact.addNumber(msisdn);
                    uidsList.add(phonebookContact.id);
                    contactList.add(phonebookContact);
                }
            }
            phonesCursor.close();
        }

        Cursor emailsCursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                null, null, null, ContactsContract.CommonDataKinds.Email.DATA4 + " ASC");
        if (emailsCursor != null) {
            while (emailsCursor.moveToNext()) {
                int uid = emailsCursor.getInt(emailsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID));
                String email = emailsCursor.getString(emailsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1));

                // Emails whose contact id did not come up in the phone rows are dropped.
                if (uidsList.contains(uid)) {
                    PhonebookContact contact = contactList.get(uidsList.indexOf(uid));
                    if (!(contact.emails.contains(email))) {
                        if (ContactHelper.isValidEmail(email)) {
                            contact.addEmail(email);
                        }
                    }
                }
            }
            emailsCursor.close();
        }
        return contactList;
    }

    @Override
    protected void onPostExecute(List<PhonebookContact> phonebookContacts) {
        super.onPostExecute(phonebookContacts);
        if (isCancelled()) {
            return;
        }
        // A null list is ignored, such as the one returned when the task was cancelled before
        // starting.
        if (phonebookContactListener != null && phonebookContacts != null) {
            phonebookContactListener.onTaskComplete(phonebookContacts);
        }
    }
}
