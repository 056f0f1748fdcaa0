/*
 * Loads one PhonebookContact per phone row on a background thread, without merging rows that
 * belong to the same person. Each contact is stored in a SparseArrayCompat under the hashCode of
 * its cleaned number, so a person with two numbers gets two entries. The listener receives the
 * array, or null if the query returned no cursor.
 */
package com.norrenix.contacts;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import androidx.collection.SparseArrayCompat;

import com.norrenix.models.PhonebookContact;
import com.norrenix.utils.ContactHelper;

public class ContactsLoadTaskWithDuplicates extends AsyncTask<Void, Void, SparseArrayCompat<PhonebookContact>> {
    private static final String TAG = "LoadTaskWithDuplicates";

    private TaskListener taskListener;
    private Context context;

    public ContactsLoadTaskWithDuplicates(Context context, TaskListener listener) {
        this.context = context;
        this.taskListener = listener;
    }

    @Override
    protected SparseArrayCompat<PhonebookContact> doInBackground(Void... voids) {
        Cursor c = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                null,
                null,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");

        if (c != null) {
            SparseArrayCompat<PhonebookContact> result = new SparseArrayCompat<>();
            while (c.moveToNext()) {
                int uid = c.getInt(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                String photo_uri = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI));
                String name = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                String msisdn = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                PhonebookContact contact = new PhonebookContact(uid, name, photo_uri);
                contact.addNumber(msisdn);

                // Rows are skipped when the number is null or cleanNumber returns null for it, so
                // such contacts are never stored.
                if (msisdn != null && ContactHelper.cleanNumber(msisdn, true) != null) {
                    // Keys are hash codes, not ids. Two rows with the same cleaned number, or with
                    // numbers whose hashes collide, share a key, and the row read later replaces
                    // the earlier one.
                    result.append(ContactHelper.cleanNumber(msisdn, true).hashCode(), contact);
                }
            }
            c.close();
            return result;
        }
        // Returned when the query gives no cursor. The listener is still called with this null.
        return null;
    }

    @Override
    protected void onPostExecute(SparseArrayCompat<PhonebookContact> phonebookContacts) {
        super.onPostExecute(phonebookContacts);
        // Unlike ContactsLoadTask, the listener is called even for a null result.
        if (taskListener != null) {
            taskListener.onContactsLoaded(phonebookContacts);
        }
    }

    public interface TaskListener {
        void onContactsLoaded(SparseArrayCompat<PhonebookContact> contactList);
    }

}
