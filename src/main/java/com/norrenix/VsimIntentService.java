package com.norrenix;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import org.linphone.LinphoneService;

/** Restarts the SIP stack (LinphoneService) on the action {@link #ACTION_SIP_RESTART}, e.g. after a new SIP config arrived. */
public class VsimIntentService extends Service {

    public static final String ACTION_SIP_RESTART = "com.virtualsimapp.SIP_RESTART";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_SIP_RESTART.equals(intent.getAction())) {
            stopService(new Intent(this, LinphoneService.class));
            Intent start = new Intent(this, LinphoneService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(start);
            } else {
                startService(start);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
