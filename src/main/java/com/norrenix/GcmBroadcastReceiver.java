package com.norrenix;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.d("VESA", "***----completeWakefulIntent---onReceive");
        if (!App.getApp().getIsAuthorized()) {
            return;
        }
        // every push kind is handled by GCMIntentService, which releases the wake lock when done
        GCMIntentService.enqueueWork(context, intent);
    }
}
