/*
 * Small reply screen opened from a chat notification intent, which carries a group id and a
 * notification id. On Send, the typed text is wrapped in a new `GroupChatMessage` with status 0
 * and saved to the local database. The saved copy is then posted to the server. The result is
 * written back as status 1, merged with the server's copy, or as status -1 on failure. Both
 * outcomes save the message again and reset the group chat's unread count.
 */
package com.norrenix.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.norrenix.App;
import com.norrenix.R;
import com.norrenix.messaging.DatabaseHelper;
import com.norrenix.messaging.GroupChat;
import com.norrenix.messaging.GroupChatMessage;
import com.norrenix.messaging.GroupChatMessageBody;
import com.norrenix.messaging.GroupChatService;
import com.norrenix.network.Api;
import com.norrenix.network.RequestListener;
import com.norrenix.network.VolleyErrorPlus;

import java.util.List;

public class ReplyActivity extends BaseActivity {

    private static String KEY_REPLY = "key_reply_message";
    private static final String KEY_MESSAGE_ID = "key_message_id";
    private static final String KEY_NOTIFY_ID = "key_notify_id";

    /**
     * The long stored under `KEY_MESSAGE_ID` is used as the group id. It stays null when the
     * intent has a different action.
     */
    private Long groupId;
    private int mNotifyId;

    private ImageButton mSendButton;

    private EditText mEditReply;

    /**
     * The intent is tagged with `REPLY_ACTION` because `onCreate` reads the extras only when that
     * action is present.
     */
    public static Intent getReplyMessageIntent(
            Context context,
            int notifyId,
            Long messageId) {
        Intent intent = new Intent(context, ReplyActivity.class);
        intent.setAction(GroupChatService.REPLY_ACTION);
        intent.putExtra(KEY_MESSAGE_ID, messageId);
        intent.putExtra(KEY_NOTIFY_ID, notifyId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply);

        Intent intent = getIntent();

        if (GroupChatService.REPLY_ACTION.equals(intent.getAction())) {
            // A missing extra yields 0L rather than null, so the later checks for a positive value
            // treat it as no group.
            groupId = intent.getLongExtra(KEY_MESSAGE_ID, 0L);
            mNotifyId = intent.getIntExtra(KEY_NOTIFY_ID, 0);
        }



        mEditReply = findViewById(R.id.edit_reply);
        mSendButton = findViewById(R.id.button_send);
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at click time and sent even if it is empty. Each click creates
                // and sends a new message.
                sendMessage(mEditReply.getText().toString(), groupId);
            }
        });
    }

    public void sendMessage(final String text, Long groupId) {
        GroupChatMessageBody messageBody = new GroupChatMessageBody();
        messageBody.text = text;

        // The message is saved locally before any network call, so it exists with status 0 even if
        // sending never finishes.
        GroupChatMessage chatMessage = new GroupChatMessage();
        chatMessage.brand = "Virtual SIM";
        chatMessage.msg_body = new Gson().toJson(messageBody);
        // The sender number is the first stored alias. This call fails if aliases were never
        // loaded or the list is empty.
        chatMessage.from_no = App.getApp().getAliases().get(0).getNumber();
        chatMessage.from_user_id = App.getApp().getAccount();
        chatMessage.message_app_type = 0;
        chatMessage.message_app_status = 0;
        chatMessage.message_text = text;
        chatMessage.type = 0L;
        chatMessage.setTimeNow();

        DatabaseHelper.saveGroupMessage(chatMessage, new DatabaseHelper.MessagingListener<List<GroupChatMessage>>() {
            @Override
            public void onSuccess(List<GroupChatMessage> result) {
                // Only the first saved record is sent. An empty result or a database error ends
                // the flow silently, with nothing posted.
                if (result != null && result.size() > 0) {
                    doSendMessage(result.get(0), groupId);
                }
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    private GroupChat getGroupChatById(Long groupId) {
        // The query returns the first matching row, or null when no group has this id.
        return new Select().from(GroupChat.class).where("group_id = ?", groupId).executeSingle();
    }

    private void doSendMessage(final GroupChatMessage message, final Long groupId) {
        Api.getInstance().sendMessage(groupId, message.msg_body, null, new RequestListener<GroupChatMessage>() {
            @Override
            public void onRequestFailure(VolleyErrorPlus error) {
                // A null or non-positive id, for example 0 from a missing extra, is not copied
                // onto the message.
                if (groupId != null && groupId > 0) {
                    message.group_id = groupId;
                }
                message.message_app_status = -1;
                updateMessage(message, groupId);
            }

            @Override
            public void onRequestSuccess(GroupChatMessage groupChatMessage) {
                // A null body on success skips the update, so the local row keeps status 0.
                if (groupChatMessage != null) {
                    message.updateContent(groupChatMessage);
                    message.message_app_status = 1;
                    updateMessage(message, groupId);
                }
            }
        });
    }

    private void updateMessage(GroupChatMessage message, final Long groupId) {
        DatabaseHelper.saveGroupMessage(message, new DatabaseHelper.MessagingListener<List<GroupChatMessage>>() {
            @Override
            public void onSuccess(List<GroupChatMessage> result) {
                // The unread count is cleared after both a successful and a failed send, because
                // both paths end here.
                GroupChat chat = getGroupChatById(groupId);
                if (chat != null) {
                    chat.unread_messages_count = 0;
                    chat.save();
                }
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    private void updateNotification(Context context, Long groupId) {
        NotificationManagerCompat notificationManager =
                NotificationManagerCompat.from(context);

        Log.d("VESA", "REPLY_ACTION updateNotification 2");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentText(context.getString(R.string.message_sent));

        // The group id is truncated to an int to serve as the notification id. A null group id
        // would throw here.
        notificationManager.notify(groupId.intValue(), builder.build());
    }
}
