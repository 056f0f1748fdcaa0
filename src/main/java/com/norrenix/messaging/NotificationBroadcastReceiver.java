/*
 * Handles the quick-reply action from a group-chat notification: it reads the typed text, stores
 * it as an outgoing message, sends it through the API, then replaces the notification with a short
 * confirmation. getReplyMessageIntent builds the intent that onReceive later matches, so the
 * action and extra keys must agree on both sides. The send is a chain of callbacks: sendMessage
 * saves a row marked SENDING, doSendMessage posts it, and updateMessage saves the row again as
 * SENT or FAILED, clears the group's unread count and sends a local broadcast. The notification
 * update is not tied to these callbacks.
 */
package com.norrenix.messaging;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.norrenix.App;
import com.norrenix.R;
import com.norrenix.network.Api;
import com.norrenix.network.RequestListener;
import com.norrenix.network.VolleyErrorPlus;
import com.norrenix.utils.NotificationHelper;

import java.util.List;

public class NotificationBroadcastReceiver extends BroadcastReceiver {

    /**
     * Extra keys shared by getReplyMessageIntent and onReceive; onReceive reads back only the
     * group id, not the notification id.
     */
    private static String KEY_NOTIFICATION_ID = "key_noticiation_id";
    private static String KEY_GROUP_ID = "key_message_id";

    /**
     * Builds an explicit intent for this receiver with the reply action, carrying the notification
     * id and group id as extras.
     */
    public static Intent getReplyMessageIntent(Context context, int notificationId, Long groupId) {
        Intent intent = new Intent(context, NotificationBroadcastReceiver.class);
        intent.setAction(GroupChatService.REPLY_ACTION);
        intent.putExtra(KEY_NOTIFICATION_ID, notificationId);
        intent.putExtra(KEY_GROUP_ID, groupId);
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (GroupChatService.REPLY_ACTION.equals(intent.getAction())) {
            Log.d("QuickReply", "REPLY_ACTION");
            CharSequence message = GroupChatService.getReplyMessage(intent);
            // A missing group id extra reads as 0.
            Long groupId = intent.getLongExtra(KEY_GROUP_ID, 0);
            // The toast is shown before sending starts, so it appears whatever the outcome of the
            // request.
            Toast.makeText(context, context.getString(R.string.message_sent), Toast.LENGTH_SHORT).show();

            sendMessage(message.toString(), groupId, context);
            // Called right after sendMessage returns, without waiting for the save or network
            // callbacks.
            updateNotification(context, groupId);
        }
    }

    /**
     * Builds a local message marked SENDING, with the text stored both as plain message_text and
     * Gson-encoded into msg_body, and saves it before sending. Only the first entry of the saved
     * list is sent, and nothing is sent if the save reports an error or returns an empty list.
     */
    public void sendMessage(String messageText, Long groupId, Context context) {
        GroupChatMessageBody messageBody = new GroupChatMessageBody();
        messageBody.text = messageText;
        final GroupChatMessage groupChatMessage = new GroupChatMessage();
        groupChatMessage.brand = "Virtual SIM";
        groupChatMessage.msg_body = new Gson().toJson(messageBody);
        // The sender number comes from the first alias in the app's list, so that list must hold
        // at least one alias here.
        groupChatMessage.from_no = App.getApp().getAliases().get(0).getNumber();
        groupChatMessage.from_user_id = App.getApp().getAccount();

        groupChatMessage.message_app_type = GroupChatMessageBody.TYPE_TEXT;
        groupChatMessage.message_app_status = GroupChatMessage.STATUS.SENDING;
        groupChatMessage.message_text = messageText;
        groupChatMessage.type = 0L;
        groupChatMessage.setTimeNow();

        DatabaseHelper.saveGroupMessage(groupChatMessage, new DatabaseHelper.MessagingListener<List<GroupChatMessage>>() {
            @Override
            public void onSuccess(List<GroupChatMessage> chatList) {
                if (chatList != null && chatList.size() > 0) {
                    doSendMessage(chatList.get(0), groupId, context);
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * Looks up the stored GroupChat row by group_id; executeSingle returns null when no row
     * matches.
     */
    private GroupChat getGroupChatById(Long groupId) {
        return new Select().from(GroupChat.class)
                .where("group_id = ?", groupId).executeSingle();
    }

    /**
     * Posts the saved body to the group through the API and records the outcome on the same
     * message object.
     */
    private void doSendMessage(final GroupChatMessage groupChatMessage, Long groupId, Context context) {
        Api.getInstance().sendMessage(groupId, groupChatMessage.msg_body, null, new RequestListener<GroupChatMessage>() {
            @Override
            public void onRequestFailure(VolleyErrorPlus error) {
                // group_id is set only for a positive id, so a missing extra (0) leaves the field
                // as it was.
                if (groupId != null && groupId > 0) {
                    groupChatMessage.group_id = groupId;
                }
                groupChatMessage.message_app_status = GroupChatMessage.STATUS.FAILED;
                updateMessage(groupChatMessage, groupId, context);
            }

            @Override
            public void onRequestSuccess(GroupChatMessage response) {
                // A null response leaves the message unsaved and still marked SENDING.
                if (response != null) {
                    groupChatMessage.updateContent(response);
                    groupChatMessage.message_app_status = GroupChatMessage.STATUS.SENT;
                    updateMessage(groupChatMessage, groupId, context);
                }
            }
        });
    }

    /**
     * Saves the message with its new status, then zeroes the group's unread count and sends a
     * local broadcast with the group id. If no group row is found, neither step happens.
     */
    private void updateMessage(GroupChatMessage groupChatMessage, Long groupId, Context context) {
        DatabaseHelper.saveGroupMessage(groupChatMessage, new DatabaseHelper.MessagingListener<List<GroupChatMessage>>() {
            @Override
            public void onSuccess(List<GroupChatMessage> chatList) {
                GroupChat groupChat = getGroupChatById(groupId);
                if (groupChat != null) {
                    groupChat.unread_messages_count = 0;
                    groupChat.save();
                    Intent intent = new Intent("com.virtualsimapp.quick.respond");
                    intent.putExtra("groupId", groupId);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    private void updateNotification(Context context, Long groupId) {
        // Build a new notification, which informs the user that the system
        // handled their interaction with the previous notification.
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);

        Log.d("QuickReply", "REPLY_ACTION updateNotification");
        Notification repliedNotification = null;

        // From Android O on, a notification needs a channel, so the channel is created before the
        // builder is given its id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.createMessageChannel(context);
            repliedNotification = new NotificationCompat.Builder(context, context.getString(R.string.message_channel_id))
                    .setSmallIcon(R.drawable.ic_stat_app)
                    .setContentText(context.getString(R.string.message_sent))
                    .build();
        } else {
            repliedNotification = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_stat_app)
                    .setContentText(context.getString(R.string.message_sent))
                    .build();
        }

        // The group id is used as the notification id, so this replaces any notification already
        // posted under that id; intValue keeps only the low 32 bits of a larger id.
        manager.notify(groupId.intValue(), repliedNotification);
    }
}
