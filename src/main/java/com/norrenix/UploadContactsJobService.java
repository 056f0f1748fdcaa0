package com.norrenix;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

/** From Android O on: the contact upload of {@link UploadContactsService}, run as a job. */
public class UploadContactsJobService extends JobIntentService {

    private static final int JOB_ID = 1002; // GCMIntentService has 1000, GroupChatService 1001

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, UploadContactsJobService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        if (UploadContactsService.ACTION_UPLOAD_CONTACT.equals(intent.getAction())) {
            UploadContactsService.uploadContacts(this);
        }
    }
}
