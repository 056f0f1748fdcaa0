package com.norrenix;

import android.Manifest;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.GsonBuilder;
import com.norrenix.models.FreeContactsResponse;
import com.norrenix.models.UploadContact;
import com.norrenix.network.Api;
import com.norrenix.network.RequestListener;
import com.norrenix.network.VolleyErrorPlus;
import com.norrenix.utils.ContactHelper;
import com.norrenix.utils.PermissionHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Uploads the phonebook (names, numbers, emails) to the server, at most once a day, then loads which contacts
 * use the app (free contacts) and tells the screens with the "free_contactsloaded" broadcast.
 * Started before Android O; from O on {@link UploadContactsJobService} does the same.
 */
public class UploadContactsService extends IntentService {

    public static final String ACTION_UPLOAD_CONTACT = "com.norrenix.action.UPLOAD_CONTACT";
    private static final String TAG = "UploadContacts";
    private static final long UPLOAD_INTERVAL_MS = 24 * 60 * 60 * 1000L;

    public UploadContactsService() {
        super("UploadContactsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && ACTION_UPLOAD_CONTACT.equals(intent.getAction())) {
            uploadContacts(this);
        }
    }

    /** Blocks: run on a worker thread. */
    static void uploadContacts(final Context context) {
        if (App.getApp().getAccount() == 0 || !PermissionHelper.hasPermissions(context, Manifest.permission.READ_CONTACTS)
                || System.currentTimeMillis() - App.getApp().getContactsUploaded() < UPLOAD_INTERVAL_MS) {
            return;
        }
        File file = new File(context.getCacheDir(), "contacts.json");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                    .toJson(new ArrayList<>(readContacts(context).values()), writer);
        } catch (IOException e) {
            Log.w(TAG, "contacts not written: " + e);
            return;
        }
        final boolean[] uploaded = {false};
        Api.getInstance().uploadContactsTickle(context, file.getAbsolutePath(), new RequestListener<String>() {
            @Override
            public void onRequestSuccess(String response) {
                uploaded[0] = true;
            }

            @Override
            public void onRequestFailure(VolleyErrorPlus error) {
                Log.w(TAG, "contacts not uploaded: " + error);
            }
        });
        file.delete();
        if (!uploaded[0]) {
            return;
        }
        App.getApp().setContactsUploaded();
        Api.getInstance().checkFreeContanctsTickle(new RequestListener<FreeContactsResponse>() {
            @Override
            public void onRequestSuccess(FreeContactsResponse response) {
                App.getApp().setFreeContactsList(response);
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.virtualsimapp.free_contactsloaded"));
            }

            @Override
            public void onRequestFailure(VolleyErrorPlus error) {
                Log.w(TAG, "free contacts not loaded: " + error);
            }
        });
    }

    /** The phonebook by contact id: each contact's name, numbers (digits only) and emails. */
    private static Map<Long, UploadContact> readContacts(Context context) {
        Map<Long, UploadContact> contacts = new LinkedHashMap<>();
        Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        if (phones != null) {
            while (phones.moveToNext()) {
                String number = ContactHelper.cleanNumber(phones.getString(2));
                if (!TextUtils.isEmpty(number)) {
                    UploadContact contact = getContact(contacts, phones.getLong(0), phones.getString(1));
                    if (!contact.hasMsisdn(number)) {
                        contact.addMsisdn(number);
                    }
                }
            }
            phones.close();
        }
        Cursor emails = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Email.CONTACT_ID, ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Email.ADDRESS}, null, null, null);
        if (emails != null) {
            while (emails.moveToNext()) {
                if (!TextUtils.isEmpty(emails.getString(2))) {
                    getContact(contacts, emails.getLong(0), emails.getString(1)).addEmail(emails.getString(2));
                }
            }
            emails.close();
        }
        return contacts;
    }

    private static UploadContact getContact(Map<Long, UploadContact> contacts, long id, String name) {
        UploadContact contact = contacts.get(id);
        if (contact == null) {
            contact = new UploadContact(id, name);
            contacts.put(id, contact);
        }
        return contact;
    }
}
