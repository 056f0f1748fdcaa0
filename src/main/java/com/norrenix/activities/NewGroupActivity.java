/*
 * Lets the user pick contacts and creates a group chat from them on the server, then saves it
 * locally and opens it. onCreate reads the destination number from the launching intent and adds a
 * selectable contacts list on first creation. createGroup sends that number and the chosen numbers
 * through Api; a non-null result goes to saveGroupChat, which stores it through DatabaseHelper
 * before opening the group and finishing. The progress dialog shown at the start stays up across
 * both asynchronous steps, and every callback does nothing once the activity is finishing.
 */
package com.norrenix.activities;

import android.os.Bundle;
import android.view.MenuItem;

import com.norrenix.R;
import com.norrenix.fragments.SelectableContactsListFragment;
import com.norrenix.messaging.DatabaseHelper;
import com.norrenix.messaging.GroupChat;
import com.norrenix.network.Api;
import com.norrenix.network.RequestListener;
import com.norrenix.network.VolleyErrorPlus;

import java.util.List;

/**
 * {@link BaseActivity} that allows users to create a new group by selecting
 * contacts from their contact list.
 */
public class NewGroupActivity extends BaseActivity {

    /**
     * Destination number passed in with the intent.
     */
    private String number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getStringExtra gives null when the extra is absent, and that null would then be sent as
        // the first argument of the create request.
        number = getIntent().getStringExtra("thread_destination");
        setContentView(R.layout.activity_new_group);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_close);

        //add a selectable contacts list fragment
        if (savedInstanceState == null) {
            // Runs only on a fresh start; after recreation the fragment manager restores the
            // existing fragment, so adding here again would stack a second list.
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, SelectableContactsListFragment.newInstance(new Bundle()))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button shows the close icon set in onCreate, so it closes the screen; the item
        // still goes to super so base handling runs.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * numbers are the selected contacts' numbers; the destination number from the intent is sent
     * alongside them.
     */
    public void createGroup(List<String> numbers) {
        showProgressDialog(); //start progress dialog to show loading state
        Api.getInstance().createGroup(number, null, numbers, new RequestListener<GroupChat>() {
            @Override
            public void onRequestFailure(VolleyErrorPlus error) {
                // Skips dialog work on a window that is already closing.
                if(isFinishing()){
                    return;
                }
                dismissProgressDialog();
                handleError(error);
            }

            @Override
            public void onRequestSuccess(GroupChat group) {
                if(isFinishing()){
                    return;
                }
                if(group != null) { //group creation was successful. save group info to local db
                    // The progress dialog is left open here; saveGroupChat's callbacks dismiss it
                    // once the local save finishes.
                    saveGroupChat(group);
                }else{ //an unknown error occurred. show generic error message.
                    dismissProgressDialog();
                    showAlertDialog(getString(R.string.error_title), getString(R.string.generic_error));
                }
            }
        });
    }

    private void saveGroupChat(GroupChat groupChat){
        DatabaseHelper.createGroupChat(groupChat, new DatabaseHelper.MessagingListener<GroupChat>() {
            @Override
            public void onSuccess(GroupChat group) { //save was success
                if(isFinishing()){
                    return;
                }
                dismissProgressDialog();
                // The group screen is started before finish so that going back skips this contact
                // picker.
                startSingleGroup(group);
                finish();
            }

            @Override
            public void onError(String errorMsg) {
                if(isFinishing()){
                    return;
                }
                dismissProgressDialog();
                // A null title shows the database error text alone.
                showAlertDialog(null, errorMsg);
            }
        });
    }
}
