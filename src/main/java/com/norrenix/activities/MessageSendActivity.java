/*
 * Starts a one-to-one conversation with a phone number. The number comes either directly from the
 * launching intent or from a contact picked in ContactsListFragment. The chosen number is cleaned
 * and sent to the API's createGroup together with thread_destination. The returned chat is marked
 * as not a group, stored through DatabaseHelper, opened with startSingleGroup, and then this
 * screen closes. thread_destination also drives the caller-ID subtitle and isSenderHidden.
 */
package com.norrenix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.activeandroid.util.Log;
import com.afollestad.materialdialogs.MaterialDialog;
import com.norrenix.R;
import com.norrenix.fragments.ContactsListFragment;
import com.norrenix.messaging.DatabaseHelper;
import com.norrenix.messaging.GroupChat;
import com.norrenix.models.PhonebookContact;
import com.norrenix.network.Api;
import com.norrenix.network.RequestListener;
import com.norrenix.network.VolleyErrorPlus;
import com.norrenix.utils.ContactHelper;

import java.util.ArrayList;
import java.util.List;

public class MessageSendActivity extends BaseActivity {
    private PhonebookContact targetContact;
    private String thread_address;
    /**
     * Public caller-ID value. "hide" (any letter case) means the sender is hidden, and it is
     * passed on to the API and to NewGroupActivity.
     */
    public String thread_destination;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_send);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (getIntent().getExtras() != null) {
            // Missing extras simply read as null, so the contact can be absent even when a thread
            // address is given.
            targetContact = getIntent().getParcelableExtra("contact");
            thread_address = getIntent().getStringExtra("thread_address");
            thread_destination = getIntent().getStringExtra("thread_destination");
            updateSubtitle();

            // A direct address skips the contact list and creates the conversation immediately.
            if (thread_address != null) {
                // address passed in, start the conversation right away
                confirmSendMessage(targetContact, thread_address);
            } else if (savedInstanceState == null) { // a recreated screen gets its list back from the fragment manager
                getSupportFragmentManager().beginTransaction().add(R.id.container, ContactsListFragment.newInstance(new Bundle())).commitAllowingStateLoss();
            }
        } else if (savedInstanceState == null) {
            // Without extras the screen always opens the contact list on first creation.
            getSupportFragmentManager().beginTransaction().add(R.id.container, ContactsListFragment.newInstance(new Bundle())).commitAllowingStateLoss();
        }
    }

    @Override
    public void onCallerIDHiddenConfirmed() {
        super.onCallerIDHiddenConfirmed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes the screen, and the event still goes on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Wraps the single cleaned number in a list for createGroup. The chat name is the contact's
     * display name, or the raw, uncleaned number when no contact was passed.
     */
    public void confirmSendMessage(PhonebookContact contact, String number) {
        List<String> number_list = new ArrayList<>();
        Log.d("Mira", "confirmSendMessage CLICK EMPTY" + number + "---" + ContactHelper.cleanNumber(number, true));
        number_list.add(ContactHelper.cleanNumber(number, true));
        createGroup(contact != null ? contact.getDisplayName() : number, number_list);
    }

    private void updateSubtitle() {
        // Builds "<caller_id text>+ <destination>", or "<caller_id text> hide" when the
        // destination is "hide". Nothing is set when the destination is null or empty.
        if (!TextUtils.isEmpty(thread_destination)) {
            String value = getString(R.string.caller_id);
            value += "hide".equalsIgnoreCase(thread_destination) ? "" : "+";
            value += " " + thread_destination;
            getSupportActionBar().setSubtitle(value);
        }
    }

    public void onContactSelected(PhonebookContact contact) {
        // A contact with no numbers is ignored silently. One number goes straight to the
        // conversation, and several open a chooser.
        if (contact.getMsisdns() != null && contact.getMsisdns().size() > 0) {
            if (contact.getMsisdns().size() == 1) {
                confirmSendMessage(contact, contact.getMsisdns().get(0));
            } else {
                showNumbers(contact);
            }
        }
    }

    public void createGroup(String groupName, List<String> number_list) {
        showProgressDialog();
        // thread_destination may be null when the intent carried none, and it is passed as is.
        Api.getInstance().createGroup(thread_destination, groupName, number_list, new RequestListener<GroupChat>() {

            @Override
            public void onRequestFailure(VolleyErrorPlus err) {
                // Responses that arrive after the screen has started closing are dropped so no
                // dialogs are touched.
                if (isFinishing()) return;
                dismissProgressDialog();
                handleError(err);
            }

            @Override
            public void onRequestSuccess(GroupChat response) {
                if (isFinishing()) return;
                if (response != null) {
                    // The server reply is flagged as a one-to-one chat before it is stored
                    // locally.
                    response.isGroup = false;
                    saveGroupChat(response);
                } else {
                    dismissProgressDialog();
                    showAlertDialog(getString(R.string.error_title), getString(R.string.generic_error));
                }
            }

        });
    }

    private void saveGroupChat(GroupChat groupChat) {
        // On success the chat opens and this screen finishes. On error the message is shown and
        // the screen stays open so another contact can be picked.
        DatabaseHelper.createGroupChat(groupChat, new DatabaseHelper.MessagingListener<GroupChat>() {
            @Override
            public void onSuccess(GroupChat chat) {
                if (isFinishing()) return;
                dismissProgressDialog();
                startSingleGroup(chat);
                finish();
            }

            @Override
            public void onError(String message) {
                if (isFinishing()) return;
                dismissProgressDialog();
                showAlertDialog(null, message);
            }
        });
    }

    private void showNumbers(final PhonebookContact contact) {
        // The numbers are copied into an array so the chooser's index maps back to the same entry.
        final String[] numbers = new String[contact.getMsisdns().size()];
        for (int i = 0; i < contact.getMsisdns().size(); i++) {
            numbers[i] = contact.getMsisdns().get(i);
        }
        new MaterialDialog.Builder(this)
                .title(R.string.select_number)
                .items(numbers)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        confirmSendMessage(contact, numbers[which]);
                    }
                })
                .show();
    }

    public boolean isSenderHidden() {
        // Case-insensitive, matching the check in updateSubtitle.
        return "hide".equalsIgnoreCase(thread_destination);
    }

    public void startNewGroupActivity() {
        Intent intent = new Intent(this, NewGroupActivity.class);
        intent.putExtra("thread_destination", thread_destination);
        startActivity(intent);
        // This screen closes, and the transition animation is turned off, so NewGroupActivity
        // replaces it in place.
        finish();
        overridePendingTransition(0, 0);
    }
}
