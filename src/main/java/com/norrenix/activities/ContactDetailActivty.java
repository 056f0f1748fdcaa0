/*
 * Shows one phone-book contact passed in the launching intent under "contact", with a row for each
 * of its numbers offering message, call and, where it applies, add-to-contacts actions. updateUI
 * fills the header and then calls prepareFreeNumbers before populateContactDetails, because the
 * rows read the freeNumbers list that prepareFreeNumbers rebuilds from the application's
 * free-contacts data. The same two-step refresh runs again whenever the local broadcast
 * "com.virtualsimapp.free_contactsloaded" arrives, and the whole of updateUI runs again when a
 * request tagged ADD_TO_CONTACTS returns RESULT_OK. The receiver is registered at the end of
 * onCreate and unregistered in onDestroy.
 */
package com.norrenix.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.activeandroid.util.Log;
import com.google.android.material.appbar.AppBarLayout;
import com.norrenix.App;
import com.norrenix.R;
import com.norrenix.models.Alias;
import com.norrenix.models.FreeContacts;
import com.norrenix.models.PhonebookContact;
import com.norrenix.utils.ContactHelper;
import com.norrenix.utils.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

public class ContactDetailActivty extends BaseActivity {

    /**
     * Read from the "contact" extra in onCreate; it stays null when the extra is absent, and then
     * updateUI is skipped and the broadcast receiver returns early, so the screen keeps its empty
     * layout.
     */
    private PhonebookContact contact;

    private TextView contact_name;
    private LinearLayout contact_detail_holder;
    private ImageView contact_avatar;

    private AppBarLayout app_bar_layout;
    private CoordinatorLayout coordinatorLayout;
    private NestedScrollView nestedScroll;

    /**
     * Flat list of every number of every free contact, rebuilt by prepareFreeNumbers;
     * populateContactDetails looks up each row's number here after stripping "+" from it.
     */
    private List<String> freeNumbers = new ArrayList<>();

    private LayoutInflater layoutInflater;

    /**
     * Request code checked in onActivityResult; only a result with this code and RESULT_OK makes
     * the screen reload.
     */
    private static final int ADD_TO_CONTACTS = 12345;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content, so
        // this call has to stay ahead of the next one.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        setContentView(R.layout.activity_contact_detail_activty);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.semiblack_ab));

        contact_name = (TextView) findViewById(R.id.contact_name);
        contact_avatar = (ImageView) findViewById(R.id.contact_avatar);
        contact_detail_holder = (LinearLayout) findViewById(R.id.contact_detail_holder);
        app_bar_layout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        contact = getIntent().getParcelableExtra("contact");

        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) app_bar_layout.getLayoutParams();
        // Installs an empty Behavior subclass so that getBehavior below returns a non-null
        // AppBarLayout.Behavior and its cast succeeds.
        AppBarLayout.Behavior behavior = new AppBarLayout.Behavior() {
        };
        params.setBehavior(behavior);

        //setup AppBarLayout behaviour
        CoordinatorLayout.LayoutParams layoutParams =
                (CoordinatorLayout.LayoutParams) app_bar_layout.getLayoutParams();
        AppBarLayout.Behavior behaviour = (AppBarLayout.Behavior) layoutParams.getBehavior();
        // Sends a synthetic vertical fling of 300, marked as consumed, to the app bar, and then
        // collapses it, so the screen opens with the header collapsed.
        behaviour.onNestedFling(coordinatorLayout, app_bar_layout, null, 0, 300, true);
        app_bar_layout.setExpanded(false);

        // Without a contact nothing is bound, but the receiver is still registered so that
        // onDestroy can unregister it.
        if (contact != null) {
            updateUI();
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(freeContactsReceiver,
                new IntentFilter("com.virtualsimapp.free_contactsloaded"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The action-bar up arrow, enabled in onCreate, closes this screen instead of
            // navigating to a parent.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private final BroadcastReceiver freeContactsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("VESA", "BroadcastReceiver freeContactsReceiver");
            // Ignores the broadcast when no contact was passed in, since populateContactDetails
            // dereferences contact.
            if (contact == null)
                return;
            // Rebuilds freeNumbers first so that the rows built next see the newly loaded
            // free-contact list.
            prepareFreeNumbers();
            populateContactDetails();
        }
    };

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(freeContactsReceiver);
        super.onDestroy();
    }

    /**
     * Fills the title, name and photo (passing 500 to the photo helper), then rebuilds the
     * free-number list and the number rows in that order.
     */
    private void updateUI() {

        getSupportActionBar().setTitle(contact.getDisplayName());
        contact_name.setText(contact.getDisplayName());

        ContactHelper.setContactPhotoNotRound(this, contact, contact_avatar, 500);

        prepareFreeNumbers();
        populateContactDetails();
    }

    private void populateContactDetails() {
        // Clears old rows first so that repeated calls from the receiver or onActivityResult do
        // not duplicate them.
        contact_detail_holder.removeAllViews();

        // One row per number in contact.getMsisdns(); an empty list leaves the holder empty.
        for (final String number: contact.getMsisdns()) {

            View view = LayoutInflater.from(this).inflate(R.layout.contact_detail_item, null, false);

            TextView n = (TextView) view.findViewById(R.id.number);
            n.setText(number);

            ImageButton sms = (ImageButton) view.findViewById(R.id.sms_contact);
            sms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startNewMessage(number);
                }
            });

            ImageButton call = (ImageButton) view.findViewById(R.id.call_contact);
            call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Calls use the number as cleaned by ContactHelper, whereas the SMS button
                    // passes the raw number to startNewMessage.
                    newOutgoingCall(ContactHelper.cleanNumber(number));
                }
            });

            final TextView freeIndicatorTextView = (TextView) view.findViewById(R.id.free_indicator);
            // The indicator starts hidden, and only the add-to-contacts branch below makes it
            // visible.
            freeIndicatorTextView.setVisibility(View.INVISIBLE);
            // Free numbers are stored without "+", so "+46701234567" is compared as "46701234567";
            // a match keeps the indicator hidden.
            if (freeNumbers.contains(number.replace("+",""))) {
                freeIndicatorTextView.setVisibility(View.INVISIBLE);
            } else if (PermissionHelper.hasPermissionsAskApproveBulk(getApplicationContext(),
                    Manifest.permission.WRITE_CONTACTS,
                    Manifest.permission.READ_CONTACTS) &&
                    ContactHelper.getContactIDFromNumber(number, getApplicationContext()) == ContactHelper.NO_CONTACT_ID) {

                // Reached only when both contact permissions are granted and the number has no
                // phone-book entry; the indicator becomes a tappable "add to contacts" link.
                freeIndicatorTextView.setVisibility(View.VISIBLE);
                freeIndicatorTextView.setText(getResources().getString(R.string.add_to_contacts));
                freeIndicatorTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Numbers starting with "0" are saved as they are; any other number gets a
                        // "+" prefix, so "46701234567" is saved as "+46701234567".
                        if (number.startsWith("0")) {
                            addContact(number, contact.remotePhoto, contact.getDisplayName());
                        } else {
                            addContact("+" + number, contact.remotePhoto, contact.getDisplayName());
                        }
                    }
                });
            }
            contact_detail_holder.addView(view);
        }
    }

    /**
     * Clears the list before refilling so that numbers from an earlier load are not kept; when the
     * free-contacts list or its free_contacts field is null, the list stays empty.
     */
    private void prepareFreeNumbers() {
        freeNumbers.clear();
        if (App.getApp().getFreeContactsList() != null &&
                App.getApp().getFreeContactsList().free_contacts != null) {
            for (FreeContacts contacts: App.getApp().getFreeContactsList().free_contacts) {
                for (String number: contacts.msisdns) {
                    freeNumbers.add(number);
                }
            }
        }
    }

    private void startNewMessage(final String number) {
        // When the application has no alias list, tapping the SMS button does nothing.
        if (App.getApp().getAliases() != null) {
            List<Alias> nonHideAliases = new ArrayList<>();
            for(Alias alias: App.getApp().getAliases()) {
                // Aliases whose number is "hide" in any letter case are left out of the choice.
                if (!"hide".equalsIgnoreCase(alias.getNumber())) {
                    nonHideAliases.add(alias);
                }
            }
            // With exactly one usable alias the message screen opens directly; with zero or
            // several the alias dialog is shown instead.
            if (nonHideAliases.size() == 1) {
                Alias alias = nonHideAliases.get(0);
                startMessageSendActivity(contact, number, alias.getNumber(), true);
            } else {
                showAliasesDialog(new AliasDialogListener() {
                    @Override
                    public void onAliasSet(Alias alias) {
                        // The dialog's choice is used only when both the alias and its number are
                        // non-null.
                        if (alias != null && alias.getNumber() != null) {
                            startMessageSendActivity(contact, number, alias.getNumber(), true);
                        }
                    }
                }, true, true);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads the whole screen so that the rows see the contact that was just added and hide
        // the add-to-contacts link.
        if (resultCode == RESULT_OK && requestCode == ADD_TO_CONTACTS) {
            updateUI();
        }
    }
}
