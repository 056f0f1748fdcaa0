// Stand-in for the Linphone app's service (not served here): an android Service that, once created, makes
// the LinphoneManager and its Core (so isReady() turns true) and runs in the foreground; destroying it ends
// the calls and drops the Core.
package org.linphone;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.linphone.notifications.NotificationsManager;

public class LinphoneService extends Service {
    private static volatile LinphoneService instance;

    private NotificationsManager notificationManager;

    /** True once the service is created and its Core made. */
    public static boolean isReady() {
        return instance != null && LinphoneManager.getCore() != null;
    }

    public static LinphoneService instance() {
        return instance;
    }

    public NotificationsManager getNotificationManager() {
        return notificationManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = new NotificationsManager(this);
        notificationManager.startForeground();
        LinphoneManager.createAndStart(getApplicationContext());
        instance = this;
    }

    @Override
    public void onDestroy() {
        LinphoneManager.destroy();
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
