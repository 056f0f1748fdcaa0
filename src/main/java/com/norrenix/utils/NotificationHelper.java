/*
 * Sets up a high-importance message channel and builds notifications on it that open
 * LinphoneActivity when tapped. The constructor creates the channel before any notification is
 * built from this helper. notify() then posts a builder obtained from getNotification1 under an id
 * the caller chooses.
 */
package com.norrenix.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;

import com.norrenix.R;
import com.norrenix.activities.LinphoneActivity;

/** Message notifications on Android O and later, posted on the channel {@code R.string.message_channel_id}. */
public class NotificationHelper extends ContextWrapper {

    /**
     * Fetched once in the constructor from this wrapper's base context and used by notify().
     */
    private final NotificationManager manager;

    public NotificationHelper(Context context) {
        super(context);
        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        createMessageChannel(context);
    }

    /** Makes the message channel (once is enough; again does nothing). */
    public static void createMessageChannel(Context context) {
        // Notification channels exist only from API 26, so on older versions this method does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(context.getString(R.string.message_channel_id),
                    context.getString(R.string.message_channel_name), NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            // ARGB value: the leading 0xFF makes the light colour fully opaque.
            channel.setLightColor(0xFF0089D0);
            channel.enableVibration(true);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    /** A message notification that opens the app; null before Android O. */
    public Notification.Builder getNotification1(String title, String body) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        }
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one PendingIntent
        // for the same target. FLAG_IMMUTABLE states the mutability that Android 12 and later
        // require.
        PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, LinphoneActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // BigTextStyle shows the whole body when the notification is expanded, while
        // setContentText covers the collapsed view. Auto-cancel removes the notification once it
        // is tapped.
        return new Notification.Builder(getApplicationContext(), getString(R.string.message_channel_id))
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new Notification.BigTextStyle().bigText(body))
                .setSmallIcon(R.drawable.ic_stat_app)
                .setContentIntent(open)
                .setAutoCancel(true);
    }

    public void notify(int id, Notification.Builder notification) {
        // build() runs at post time, and posting again with the same id replaces the earlier
        // notification.
        manager.notify(id, notification.build());
    }
}
