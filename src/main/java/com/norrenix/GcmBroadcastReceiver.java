package com.norrenix;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.legacy.content.WakefulBroadcastReceiver;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.norrenix.activities.LinphoneActivity;
import com.norrenix.messaging.GroupGcm;
import com.norrenix.models.SipConfig;
import com.norrenix.network.Api;
import com.norrenix.network.GsonRequest;
import com.norrenix.network.RequestListener;
import com.norrenix.network.VolleyErrorPlus;
import com.norrenix.utils.MessageHelper;

import java.util.Set;

import org.linphone.LinphoneService;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    private Gson gson;
    private SharedPreferences prefs;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.d("VESA", "***----completeWakefulIntent---onReceive");
        if (!App.getApp().getIsAuthorized()) {
            return;
        }
        gson = GsonRequest.defaultBuilder().create();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        if (intent != null) {
            Bundle bundle = intent.getExtras();
            Log.d("VESA", "1ST Received: " + bundle);
            Set<String> keys = bundle.keySet();
            Log.d("VESA", "1ST Received: " + keys);
            for (String s : keys) {
                Log.d("VESA", "Bundle Contains: " + "key=" + s + "--" + bundle.get(s));
            }
            if (!bundle.isEmpty()) {
                String message = bundle.getString("message");
                Log.d("VESA", "#1ST Received: " + message);
                if (message != null) {
                    Log.d("VESA", "#****Received ----: " + message);
                    if ("SIP_RESTART".equalsIgnoreCase(message)) {
                        context.stopService(new Intent(context, LinphoneService.class));
                        Intent linphoneStart = new Intent(Intent.ACTION_MAIN).setClass(context, LinphoneService.class);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            Intent foregroundIntent = new Intent(context, LinphoneService.class);
                            ContextCompat.startForegroundService(context, foregroundIntent);
                        } else {
                            context.startService(new Intent(context, LinphoneService.class));
                        }
                    }else if (message != null &&
                            message.startsWith("INCCALLMSG")) {
                        App.lastIncMessage = message.substring(11).split(":")[1];
                        Log.d("VESA", "---startIncomingCallActivity" + message);

                        Intent incCallIntent = new Intent(context, LinphoneActivity.class);
                        incCallIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        incCallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            Log.d("VESA", "---startForegroundService" + message);
                            context.startActivity(incCallIntent); // an Activity: not a service
                        }else {
                            context.startActivity(incCallIntent);
                        }
                    }
                    else if ("GET_APP_VERSION".equalsIgnoreCase(message)) {
                        Api.getInstance().submitAppVersion(new RequestListener<Integer>() {
                            @Override
                            public void onRequestFailure(VolleyErrorPlus error) {
                            }

                            @Override
                            public void onRequestSuccess(Integer response) {

                            }
                        });
                    } else if ("DOUBLE_ACCOUNT".equalsIgnoreCase(message)) {
                        if (App.getApp().getIsAuthorized() && !App.getApp().isInForeground()) {
                            Bundle bundleForLog = new Bundle();
                            bundleForLog.putString("action", "force_logout");
                        }
                    } else if (message.startsWith("URL_CHANGE:")) {
                        String url = message.replace("URL_CHANGE:", "");
                        App.getApp().setApiUrl(url);
                    } else if (message.startsWith("SIP_CONFIG:")) {
                        final SipConfig simConfig = gson.fromJson(message.substring("SIP_CONFIG:".length()), SipConfig.class);
                        App.getApp().setSipConfig(simConfig);
                    } else if (message.startsWith("{")) {
                        try {
                            GroupGcm groupGcm = gson.fromJson(message, GroupGcm.class);
                            Log.d("VESA", "groupGcm " + message);
                            if (groupGcm != null) {
                                if ("fetch".equalsIgnoreCase(groupGcm.type) && groupGcm.group_id != null) {
                                    if (!App.getApp().getMsgId().equals(groupGcm.msg_id)) {
                                        App.getApp().setMsgId(groupGcm.msg_id);

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            NotificationChannel channel = new NotificationChannel("channel_02",
                                                    "globaltel msg service",
                                                    NotificationManager.IMPORTANCE_DEFAULT);

                                            NotificationManager manager =
                                                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                                            manager.createNotificationChannel(channel);
                                            Notification notification =
                                                    new NotificationCompat.Builder(context, "channel_02")
                                                            .setContentTitle(context.getString(R.string.app_running_bck))
                                                            .setSmallIcon(R.drawable.ic_stat_app)
                                                            .setContentText("").build();


                                            NotificationManager notificationManager =
                                                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                                            notificationManager.notify(1011, notification);
                                        }

                                        MessageHelper.loadMessages(groupGcm.group_id, context);
                                    }
                                }
                                if ("typing".equalsIgnoreCase(groupGcm.type)
                                        && groupGcm.group_id != null && groupGcm.userId != null) {
                                    Intent intent1 = new Intent("com.virtualsimapp.typingreceived");
                                    intent1.putExtra("groupId", groupGcm.group_id);
                                    intent1.putExtra("userId", groupGcm.userId);
                                    intent1.putExtra("fromId", groupGcm.fromId);
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);
                                }
                                if ("status".equalsIgnoreCase(groupGcm.type)
                                        && groupGcm.messageId != null) {
                                    Intent intent1 = new Intent("com.virtualsimapp.messageupdated");
                                    intent1.putExtra("messageId", groupGcm.messageId);
                                    intent1.putExtra("userId", groupGcm.userId);
                                    intent1.putExtra("status", groupGcm.status);
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (message.startsWith("[") && !message.contains("\"id\"")) {
                        try {
                            SipConfig simConfig = new Gson().fromJson(message, SipConfig.class);
                            App.getApp().setSipConfig(simConfig);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        // Release the lock

        completeWakefulIntent(intent);

    }
}
