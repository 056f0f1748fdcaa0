/*
 * Handles push messages delivered as queued background jobs, choosing an action from the text of
 * the "message" extra. Fixed command words restart the SIP service, open the call screen and
 * refresh SIP registration, or send the app version. Prefixed strings carry system messages, a new
 * API address or SIP settings, and JSON objects describe group chat events. Results reach the user
 * as local broadcasts when the app is in the foreground, or otherwise as notifications built by
 * sendNotification, which reads the preferences loaded at the start of each job.
 */
package com.norrenix;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.norrenix.activities.LinphoneActivity;
import com.norrenix.activities.NotificationActivity;
import com.norrenix.messaging.GroupGcm;
import com.norrenix.models.SipConfig;
import com.norrenix.network.Api;
import com.norrenix.network.GsonRequest;
import com.norrenix.network.RequestListener;
import com.norrenix.network.VolleyErrorPlus;
import com.norrenix.utils.MessageHelper;

import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;

public class GCMIntentService extends JobIntentService {

    /**
     * Unique job ID for this service.
     */
    static final int JOB_ID = 1000;

    /**
     * Convenience method for enqueuing work in to this service.
     */
    static void enqueueWork(Context context, Intent work) {
        Log.d("VESA", "enqueueWork: " + work);
        // Every call uses the same JOB_ID, so all pushes go to one job queue for this service.
        enqueueWork(context, GCMIntentService.class, JOB_ID, work);
    }


    /**
     * Builder and manager are reassigned on each sendNotification call; gson and prefs are
     * reassigned at the start of each job.
     */
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotificationManager;
    private SharedPreferences prefs;
    private Gson gson;


    @Override
    @SuppressLint("DefaultLocale")
    protected void onHandleWork(Intent intent) {
        // Nothing is parsed or dispatched while the user is not authorized.
        if (!App.getApp().getIsAuthorized()) {
            return;
        }

        gson = GsonRequest.defaultBuilder().create();
        // sendNotification reads prefs, so it must be loaded before any branch below can post a
        // notification.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (intent != null) {
            Bundle extras = intent.getExtras();
            Log.d("VESA", "1ST Received: " + extras);
            String message = null;
            if (extras != null && !extras.isEmpty()) {
                message = extras.getString("message");
                Log.d("VESA", "1ST Received: " + message);

                if (message != null) {
                    Log.d("VESA", "****Received ----: " + message);


                    // Branches are tested in order and only the first match runs, so "SIP_CONFIG:"
                    // is caught before the generic "{" and "[" checks. Exact commands ignore case,
                    // while prefix checks are case-sensitive.
                    if ("SIP_RESTART".equalsIgnoreCase(message)) {

                        Intent i = new Intent("android.intent.action.MAIN");

                        // The running SIP service is stopped first so that the start below creates
                        // it afresh; on Android 8 and later a background start must go through
                        // startForegroundService.
                        stopService(new Intent(GCMIntentService.this, LinphoneService.class));
                        i.setClass(getApplicationContext(), LinphoneService.class);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(new Intent(getApplicationContext(), LinphoneService.class));
                        } else {
                            startService(new Intent(getApplicationContext(), LinphoneService.class));
                        }

                    } else if (message != null && message.startsWith("INCCALLMSG")) {

                        // Skips the first 11 characters (the "INCCALLMSG" prefix and one
                        // separator) and keeps the second colon-separated field. For
                        // "INCCALLMSG:abc:42", substring(11) gives "abc:42" and the split yields
                        // "42".
                        App.lastIncMessage = message.substring(11).split(":")[1];
                        Log.d("VESA", "---startIncomingCallActivity" + message);
                        Intent intent2 = new Intent(this, LinphoneActivity.class);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startActivity(intent2); // an Activity: not a service
                        } else {
                            startActivity(intent2);
                        }

                        Log.d("VESA", "########### INCCALLMSG");

                        // Registration is refreshed only if the SIP core already exists.
                        if (LinphoneManager.getCore() != null) {
                            Log.d("VESA", "########### INCCALLMSG 2");
                            LinphoneManager.getCore().refreshRegisters();
                        }
                    } else if ("GET_APP_VERSION".equalsIgnoreCase(message)) {
                        Api.getInstance().submitAppVersion(new RequestListener<Integer>() {
                            @Override
                            public void onRequestSuccess(Integer data) {

                            }

                            @Override
                            public void onRequestFailure(VolleyErrorPlus error) {

                            }
                        });
                    } else if (message.startsWith("SYSTEM_MESSAGE:")) {
                        // replace removes every occurrence of the tag, not only the prefix;
                        // "SYSTEM_MESSAGE:Hi" becomes "Hi".
                        message = message.replace("SYSTEM_MESSAGE:", "");
                        Bundle bundle = new Bundle();
                        bundle.putString("action", "system_message");
                        bundle.putString("message", message);

                        //if app is not visible show notification
                        if (App.getApp().isInForeground()) {
                            Intent i = new Intent("com.virtualsimapp.systemmessagereceived");
                            i.putExtras(bundle);
                            LocalBroadcastManager.getInstance(this).sendBroadcast(i);
                        } else {
                            sendNotification(getString(R.string.new_system_msg), NotificationActivity.class, bundle);
                        }

                    } else if ("DOUBLE_ACCOUNT".equalsIgnoreCase(message)) {
                        // The logout notice is posted only when the app is in the background.
                        if (App.getApp().getIsAuthorized() && !App.getApp().isInForeground()) {
                            Bundle bundle = new Bundle();
                            bundle.putString("action", "force_logout");
                            sendNotification(getString(R.string.you_have_been_logged_out), NotificationActivity.class, bundle);
                        }
                    } else if (message.startsWith("URL_CHANGE:")) {
                        message = message.replace("URL_CHANGE:", "");
                        // Everything after the prefix becomes the new API base address as is.
                        App.getApp().setApiUrl(message);

                    } else if (message.startsWith("SIP_CONFIG:")) {
                        // The JSON after the prefix is parsed into SipConfig and stored; unlike
                        // the "[" branch, no SIP restart follows.
                        SipConfig config = gson.fromJson(message.substring("SIP_CONFIG:".length()), SipConfig.class);
                        App.getApp().setSipConfig(config);
                    } else if (message.startsWith("{")) {
                        try {
                            // Any parse or handling error in this block is caught below and only
                            // printed, so malformed JSON is dropped.
                            GroupGcm groupGcm = gson.fromJson(message, GroupGcm.class);
                            Log.d("VESA", "groupGcm " + message);
                            if (groupGcm != null) {
                                // msg_id acts as a duplicate filter: it is stored before loading,
                                // so a repeated push with the same id skips the fetch.
                                if ("fetch".equalsIgnoreCase(groupGcm.type) && groupGcm.group_id != null && !App.getApp().getMsgId().equals(groupGcm.msg_id)) {
                                    App.getApp().setMsgId(groupGcm.msg_id);

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // cancelled by MessageHelper once loaded
                                        NotificationChannel channel = new NotificationChannel("channel_02",
                                                "globaltel msg service",
                                                NotificationManager.IMPORTANCE_DEFAULT);
                                        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                        manager.createNotificationChannel(channel);
                                        // On Android 8 and later a notification with fixed id 1011
                                        // is posted on channel "channel_02" before message loading
                                        // begins.
                                        manager.notify(1011, new NotificationCompat.Builder(this, "channel_02")
                                                .setContentTitle(getString(R.string.app_running_bck))
                                                .setSmallIcon(R.drawable.ic_stat_app)
                                                .setContentText("").build());
                                    }

                                    Log.d("VESA", "STARTING GroupChatService  " + message);
                                    MessageHelper.loadMessages(groupGcm.group_id, getApplicationContext());
                                }

                                // type is compared against three distinct words, so at most one of
                                // these three blocks runs for a given message.
                                if ("typing".equalsIgnoreCase(groupGcm.type) && groupGcm.group_id != null && groupGcm.userId != null) {
                                    Intent i = new Intent("com.virtualsimapp.typingreceived");
                                    i.putExtra("groupId", groupGcm.group_id);
                                    i.putExtra("userId", groupGcm.userId);
                                    i.putExtra("fromId", groupGcm.fromId);
                                    LocalBroadcastManager.getInstance(this).sendBroadcast(i);
                                }

                                // Delivery status updates are broadcast only when a message id is
                                // present; userId and status may be null.
                                if ("status".equalsIgnoreCase(groupGcm.type) && groupGcm.messageId != null) {
                                    Intent i = new Intent("com.virtualsimapp.messageupdated");
                                    i.putExtra("messageId", groupGcm.messageId);
                                    i.putExtra("userId", groupGcm.userId);
                                    i.putExtra("status", groupGcm.status);
                                    LocalBroadcastManager.getInstance(this).sendBroadcast(i);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (message != null && message.startsWith("[") && !message.contains("\"id\"")) {
                        try {
                            SipConfig config = new Gson().fromJson(message, SipConfig.class);
                            App.getApp().setSipConfig(config);
                            startInitService();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        // Reached for every message, handled or not, so the wake lock taken by
        // GcmBroadcastReceiver is released at the end of the job.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);

    }

    /**
     * Asks VsimIntentService to restart SIP with the configuration just stored.
     */
    private void startInitService() {
        Intent sipIntent = new Intent(this, VsimIntentService.class);
        sipIntent.setAction(VsimIntentService.ACTION_SIP_RESTART);
        Log.d("VESA", "########### startInitService");

        startService(sipIntent);
    }


    /**
     * Posts a notification whose target activity receives no extras.
     */
    private void sendNotification(String msg, Class<?> clazz) {
        sendNotification(msg, clazz, null);
    }

    private void sendNotification(String msg, Class<?> clazz, Bundle extras) {
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, clazz);
        if (extras != null) {
            intent.putExtras(extras);
        }

        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for the same
        // target, so tapping opens the latest extras.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_stat_app)
                .setContentTitle(getString(R.string.app_name))
                .setWhen(System.currentTimeMillis())
                .setLights(Color.rgb(0, 137, 208), 1000, 1000)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(msg))
                .setContentText(msg);

        // If the launcher bitmap cannot be decoded, the notification is posted without a large
        // icon.
        Bitmap icon = null;
        try {
            icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        } catch (Exception e) {

        }
        if (icon != null) {
            mBuilder.setLargeIcon(icon);
        }

        mBuilder.setContentIntent(contentIntent);

        Notification notify = mBuilder.build();

        // Clear notification when taped
        notify.flags |= Notification.FLAG_AUTO_CANCEL;

        // Sound and vibration are enabled when these preferences have never been set.
        if (prefs.getBoolean("pref_notification_sound", true)) {
            notify.defaults |= Notification.DEFAULT_SOUND;
        }

        if (prefs.getBoolean("pref_notification_vibrate", true)) {
            notify.defaults |= Notification.DEFAULT_VIBRATE;
        }

        // A single fixed id means each new notification from this method replaces the previous
        // one.
        mNotificationManager.notify(App.NOTIFICATION_ID, notify);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("VESA", "$$$$onDestroyGCM");
    }
}
