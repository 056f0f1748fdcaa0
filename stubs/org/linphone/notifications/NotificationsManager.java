// Stand-in for the Linphone app's notifications manager (not served here): the foreground-service
// notification of LinphoneService and the ongoing-call notification.
package org.linphone.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.os.Build;

import org.linphone.core.Call;

public class NotificationsManager {
    private static final String CHANNEL_ID = "linphone_service";
    private static final int SERVICE_NOTIF_ID = 1;
    private static final int CALL_NOTIF_ID = 2;

    private final Service service;
    private final NotificationManager notificationManager;

    public NotificationsManager(Service service) {
        this.service = service;
        notificationManager = (NotificationManager) service.getSystemService(Service.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Calls", NotificationManager.IMPORTANCE_LOW));
        }
    }

    /** Puts the service in the foreground (needed when it was started with startForegroundService). */
    public void startForeground() {
        service.startForeground(SERVICE_NOTIF_ID,
                build(String.valueOf(service.getApplicationInfo().loadLabel(service.getPackageManager())), null));
    }

    @SuppressWarnings("deprecation")
    public void removeForegroundServiceNotificationIfPossible() {
        service.stopForeground(true);
    }

    /** Shows the call's remote number and state; a null call removes the notification. */
    public void displayCallNotification(Call call) {
        if (call == null) {
            notificationManager.cancel(CALL_NOTIF_ID);
            return;
        }
        notificationManager.notify(CALL_NOTIF_ID, build(call.getRemoteAddress().getUsername(), call.getState().name()));
    }

    @SuppressWarnings("deprecation")
    private Notification build(String title, String text) {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(service, CHANNEL_ID) : new Notification.Builder(service);
        return builder.setSmallIcon(android.R.drawable.stat_sys_phone_call)
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(true)
                .build();
    }
}
