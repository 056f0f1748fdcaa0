/*
 * Shows the latest incoming group chat messages in a swipeable pager with left and right
 * indicators. Each loadMessage call, on creation and on every new intent, fetches the last
 * messages from others and prepends the first of them to lastMessages, then rebuilds the adapter,
 * its click listener and the pager. Tapping a page or the open button launches LinphoneActivity on
 * that message's group when the Linphone core exists; the close button unregisters SIP and
 * finishes. A local "appopen.notif" broadcast, registered in onCreate and unregistered in
 * onDestroy, also closes the popup.
 */
package com.norrenix.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.activeandroid.query.Select;
import com.norrenix.R;
import com.norrenix.adapters.PopupMessageAdapter;
import com.norrenix.messaging.DatabaseHelper;
import com.norrenix.messaging.GroupChat;
import com.norrenix.messaging.GroupChatMessage;
import com.norrenix.utils.LinphoneHelper;

import java.util.ArrayList;
import java.util.List;

import org.linphone.LinphoneManager;

public class NewMessagePopup extends FragmentActivity {

    /**
     * The same list instance is handed to every adapter, so pages and pager positions index it
     * directly.
     */
    private List<GroupChatMessage> lastMessages = new ArrayList<>();
    private ViewPager pager;
    private ImageButton open_message;
    private ImageButton close_btn;
    private ImageView indicator_left, indicator_right;
    private PopupMessageAdapter popupMessageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_message_popup);
        open_message = findViewById(R.id.open_message);
        open_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards the empty list; the pager's current item is used as the index into
                // lastMessages.
                if (!lastMessages.isEmpty())
                    startHomeMessageActivity(lastMessages.get(pager.getCurrentItem()));
            }
        });

        close_btn = findViewById(R.id.close_btn);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeApp();
            }
        });

        indicator_left = findViewById(R.id.indicator_left);
        indicator_right = findViewById(R.id.indicator_right);
        pager = findViewById(R.id.pager);
        // Built over the still-empty list so the pager has an adapter before the first load
        // returns.
        popupMessageAdapter = new PopupMessageAdapter(this, lastMessages);
        setClickListener();
        pager.setAdapter(popupMessageAdapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                updateUI();
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // With no messages yet this hides both indicators.
        updateUI();
        loadMessage();

        LocalBroadcastManager.getInstance(this).registerReceiver(appOpenReceive,
                new IntentFilter("com.virtualsimapp.appopen.notif"));
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent reaching this existing instance fetches again, so the newer message is
        // prepended to those already shown.
        loadMessage();
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(appOpenReceive);
        super.onDestroy();
    }

    private void closeApp(){
        // SIP is unregistered before LinphoneHelper.registerShutDownQuick runs and the popup
        // finishes.
        LinphoneHelper.unregisterFromSip();
        LinphoneHelper.registerShutDownQuick(getApplicationContext());
        finish();
    }

    private void loadMessage(){
        DatabaseHelper.loadLastMessageFromOthers(null, new DatabaseHelper.MessagingListener<List<GroupChatMessage>>() {
            @Override
            public void onSuccess(List<GroupChatMessage> messages) {
                // An empty result leaves the pages as they are.
                if (messages.isEmpty()) {
                    return;
                }
                // Only the first returned message is kept and placed at index 0; for example [A]
                // plus a new B gives [B, A], with B on the first page.
                lastMessages.add(0, messages.get(0));
                popupMessageAdapter = new PopupMessageAdapter(NewMessagePopup.this, lastMessages);
                // The listener belongs to the adapter instance, so each new adapter needs it
                // attached again.
                setClickListener();
                pager.setAdapter(popupMessageAdapter);
                updateUI();
            }

            // A load error leaves the current pages unchanged.
            @Override
            public void onError(String errorMsg) {

            }
        });
    }

    private void setClickListener() {
        popupMessageAdapter.setListener(new PopupMessageAdapter.Listener() {
            @Override
            public void onItemClicked(GroupChatMessage item) {
                startHomeMessageActivity(item);
            }
        });
    }

    private void startHomeMessageActivity(GroupChatMessage groupChatMessage) {
        Log.d("VESA", "++++++startHomeMessageActivity----onLinphoneStarted");
        // Without a Linphone core nothing is launched and the popup stays open.
        if (LinphoneManager.getCore() != null) {
            Intent intent = new Intent(this, LinphoneActivity.class);
            Bundle bundle = new Bundle();
            // ThreadActivity selects the message screen inside LinphoneActivity, and groupId
            // identifies the conversation.
            bundle.putInt("ThreadActivity", LinphoneActivity.MESSAGE_ACTIVITY);
            bundle.putLong("groupId", groupChatMessage.group_id);
            // LinphoneActivity opens the chat only with the group itself
            bundle.putParcelable("group", new Select().from(GroupChat.class).where("group_id = ?", groupChatMessage.group_id).executeSingle());
            intent.putExtras(bundle);
            startActivity(intent);
            // The popup closes only after the chat screen has been started.
            finish();
        }
    }

    private BroadcastReceiver appOpenReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Avoids calling finish a second time on an activity that is already closing.
            if (isFinishing()) {
                return;
            }
            finish();
        }
    };

    private void updateUI() {
        // Indicators show which way more pages lie; with 3 messages, page 0 shows only the right
        // arrow, page 2 only the left and page 1 both, while fewer than 2 messages hide both.
        if (lastMessages.size() < 2) {
            indicator_left.setVisibility(View.GONE);
            indicator_right.setVisibility(View.GONE);
        } else if (pager.getCurrentItem() == 0) {
            indicator_left.setVisibility(View.GONE);
            indicator_right.setVisibility(View.VISIBLE);
        } else if (pager.getCurrentItem() == (lastMessages.size() - 1)) {
            indicator_left.setVisibility(View.VISIBLE);
            indicator_right.setVisibility(View.GONE);
        } else {
            indicator_left.setVisibility(View.VISIBLE);
            indicator_right.setVisibility(View.VISIBLE);
        }
    }

}
