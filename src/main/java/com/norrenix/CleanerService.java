package com.norrenix;

import android.app.IntentService;
import android.content.Intent;

/** Deletes the app's temporary files (the cache folder, where shared and uploaded files are written). */
public class CleanerService extends IntentService {

    public CleanerService() {
        super("CleanerService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        App.deleteCache(this);
    }
}
