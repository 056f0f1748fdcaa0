/*
 * Shows the device phonebook as a searchable list with sticky headers, and its taps and buttons
 * act differently depending on the host activity. After contact permissions are granted,
 * ContactsLoadTask reads the contacts off the main thread and sorts them by name. When the app
 * holds a free-contacts list, the contacts are matched to it by phone number and split into free
 * and non-free lists, with free contacts shown first. A local broadcast triggers the same reload
 * and rematch. In selectable mode the Next button uploads the selected numbers as a JSON file
 * through Api.recommendApp. The server reply then either opens an SMS composer addressed to those
 * numbers or shows a toast.
 */
package com.norrenix.fragments;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.norrenix.App;
import com.norrenix.R;
import com.norrenix.activities.BaseActivity;
import com.norrenix.activities.InviteContactsActivity;
import com.norrenix.activities.LinphoneActivity;
import com.norrenix.activities.MessageSendActivity;
import com.norrenix.activities.PickContactActivity;
import com.norrenix.adapters.ContactListAdapter;
import com.norrenix.contacts.ContactsLoadTask;
import com.norrenix.contacts.PhonebookContactListener;
import com.norrenix.models.FreeContacts;
import com.norrenix.models.PhonebookContact;
import com.norrenix.network.Api;
import com.norrenix.network.RequestListener;
import com.norrenix.network.VolleyErrorPlus;
import com.norrenix.ui.ClearEditText;
import com.norrenix.utils.ContactHelper;
import com.norrenix.utils.PermissionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ContactsListFragment extends BaseFragment
{
    static final String TAG = "CLF";

    /** By name, ignoring case; nameless contacts first. */
    private static final Comparator<PhonebookContact> BY_NAME = new Comparator<PhonebookContact>() {
        @Override
        public int compare(PhonebookContact o1, PhonebookContact o2) {
            if (o1 != null && o1.displayName != null && o2 != null && o2.displayName != null)
                return o1.displayName.compareToIgnoreCase(o2.displayName);
            // Reached only when at least one name is missing: a nameless o1 against a named o2
            // gives 0 - 1 = -1, and two nameless contacts give 0 - 0 = 0, so they keep their
            // relative order under a stable sort.
            return (o1 != null && o1.displayName != null ? 1 : 0) - (o2 != null && o2.displayName != null ? 1 : 0);
        }
    };

    private StickyListHeadersListView listView;
    private View empty_contact;
    private ImageView contact_avatar;
    private TextView empty_name;
    private ClearEditText search_input;
    private View selected_items_button_holder;
    private Button next_btn;
    private View new_group_btn;


    /**
     * Holds the most recent load; loadContacts and onDestroy cancel it before it is replaced or
     * abandoned.
     */
    private ContactsLoadTask contactsLoadTask;
    private ContactListAdapter contactListAdapter;
    /**
     * The no-argument constructor binds this handler to the looper of the thread that creates the
     * fragment; searchContacts uses it for its delayed view updates.
     */
    private final Handler mHandler = new Handler();
    /**
     * Defaults to false and is set only by newInstance(Bundle, boolean); it controls the Next
     * button row, which list the adapter shows and how the adapter is built.
     */
    private boolean selectable = false;


    /**
     * Becomes true after the first successful load; the broadcast receiver reads it to decide
     * whether contacts are present to rematch against the free list.
     */
    private boolean contactsLoaded;


    /**
     * nonfreeContactList and freeContactList split phonebookContactList by isFree; both are
     * rebuilt together in updateFreeContacts.
     */
    private List<PhonebookContact> nonfreeContactList = new ArrayList<>();
    private List<PhonebookContact> phonebookContactList = new ArrayList<>();
    private List<PhonebookContact> freeContactList = new ArrayList<>();
    /**
     * Maps each cleaned and prefix-rewritten phone number to its contact. A contact with several
     * numbers appears under several keys, and when two contacts share a number the one processed
     * later takes the key.
     */
    private Map<String, PhonebookContact> phonebookContactMap = new HashMap<>();

    /**
     * Filled by the Next click with the selected numbers, then read and emptied by sendSMS when
     * the server asks for an SMS.
     */
    ArrayList<String> recommendedContactList = new ArrayList<>();


    public ContactsListFragment() {}

    public static ContactsListFragment newInstance(Bundle bundle) {
        ContactsListFragment fragment = new ContactsListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The only way to turn on selectable mode; the flag is set on the instance, not stored in the
     * arguments bundle.
     */
    public static ContactsListFragment newInstance(Bundle bundle, boolean selectable) {
        ContactsListFragment fragment = new ContactsListFragment();
        fragment.setArguments(bundle);
        fragment.selectable = selectable;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered in onCreate and unregistered in onDestroy, so the receiver covers the
        // fragment's whole life, not just its view.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(freeContactsLoadedReceiver, new IntentFilter("com.virtualsimapp.free_contactsloaded"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_contact_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = view.findViewById(R.id.list_view);
        listView.setAreHeadersSticky(true);


        empty_contact = view.findViewById(R.id.empty_contact);
        empty_contact.setVisibility(View.GONE);

        contact_avatar = view.findViewById(R.id.contact_avatar);
        empty_name = view.findViewById(R.id.empty_name);
        search_input = view.findViewById(R.id.search_input);


        selected_items_button_holder = view.findViewById(R.id.selected_items_button_holder);
        next_btn = view.findViewById(R.id.next_btn);

        // The Next button row is shown only in selectable mode.
        if(selectable)
            selected_items_button_holder.setVisibility(View.VISIBLE);
        else
            selected_items_button_holder.setVisibility(View.GONE);



        new_group_btn = view.findViewById(R.id.new_group_btn);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first flag is false here; loadContacts calls showContent(true, false) once a load
        // completes.
        showContent(false, false);


        // The LinphoneActivity host hides the avatar and gets its own search hint; every other
        // host gets the send-message hint.
        if(getActivity() instanceof LinphoneActivity){
            contact_avatar.setVisibility(View.GONE);
            search_input.setHint(getString(R.string.search_contact_hint_new));
        }else
            search_input.setHint(getString(R.string.send_message_contact_hint));


        if(getActivity() instanceof MessageSendActivity){
            new_group_btn.setVisibility(View.VISIBLE);
        }else
            new_group_btn.setVisibility(View.GONE);


        new_group_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getActivity() instanceof MessageSendActivity)
                    ((MessageSendActivity)getActivity()).startNewGroupActivity();
            }
        });



        contactListAdapter = new ContactListAdapter(getContext(), selectable);
        // Sends a tapped contact to the host activity; the checks run in order and the first
        // matching host type handles it.
        contactListAdapter.setContactListener(new ContactListAdapter.ContactListener() {
            @Override
            public void onContactSelected(PhonebookContact contact) {
                if (getActivity() instanceof MessageSendActivity)
                    ((MessageSendActivity)getActivity()).onContactSelected(contact);
                else if(getActivity() instanceof PickContactActivity)
                    ((PickContactActivity)getActivity()).onContactSelected(contact);
                else if(getActivity() instanceof BaseActivity)
                    ((BaseActivity)getActivity()).startContactActivity(contact);
            }
        });

        listView.setAdapter(contactListAdapter);


        search_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // Every text change either filters by the whole current text or, when the field is
                // empty, hides the raw-number row and removes the filter.
                if (editable != null && editable.length() > 0) {
                    searchContacts(editable.toString());
                } else clearSearch();
            }
        });



        search_input.setListener(new ClearEditText.ClearEditTextListener() {
            @Override
            public void didClearText() {
                clearSearch();
            }
        });



        empty_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Tapping the raw-number row passes a null contact plus the typed text, so the
                // host works with the bare number instead of a phonebook entry.
                if(getActivity() instanceof MessageSendActivity)
                    ((MessageSendActivity)getActivity()).confirmSendMessage(null, search_input.getText().toString());
                else if(getActivity() instanceof PickContactActivity)
                    ((PickContactActivity)getActivity()).pickContact(null, search_input.getText().toString());
            }
        });


        next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Selected numbers go to freeContacts and recommendedContactList, and selected
                // emails go to notFreeContacts; only freeContacts decides whether anything is
                // sent.
                ArrayList freeContacts = new ArrayList();
                ArrayList notFreeContacts = new ArrayList();
                recommendedContactList.clear();

                // With no free-contact data every phonebook contact can be selected, so the
                // selection is read from the full list; otherwise only non-free contacts are
                // shown, so only that list is read.
                if(App.getApp().getFreeContactsList() == null || App.getApp().getFreeContactsList().free_contacts == null || App.getApp().getFreeContactsList().free_contacts.size() == 0)
                {
                    for (int i = 0; i < phonebookContactList.size(); i++)
                    {
                        if (phonebookContactList.get(i).isSelected())
                        {
                            // A selected contact whose formatted number is null or empty adds
                            // nothing to the upload.
                            if (phonebookContactList.get(i).getFormatedNumbers() != null && !phonebookContactList.get(i).getFormatedNumbers().isEmpty())
                            {
                                freeContacts.add(phonebookContactList.get(i).getFormatedNumbers());
                                recommendedContactList.add(phonebookContactList.get(i).getFormatedNumbers());
                            }

                            if (phonebookContactList.get(i).getFormatedEmails() != null && !phonebookContactList.get(i).getFormatedEmails().isEmpty())
                                notFreeContacts.add(phonebookContactList.get(i).getFormatedEmails());
                        }
                    }
                }
                else
                {
                    for (int i = 0; i < nonfreeContactList.size(); i++) {
                        if (nonfreeContactList.get(i).isSelected()) {
                            if (nonfreeContactList.get(i).getFormatedNumbers() != null && !nonfreeContactList.get(i).getFormatedNumbers().isEmpty()) {
                                freeContacts.add(nonfreeContactList.get(i).getFormatedNumbers());
                                recommendedContactList.add(nonfreeContactList.get(i).getFormatedNumbers());
                            }

                            if (nonfreeContactList.get(i).getFormatedEmails() != null && !nonfreeContactList.get(i).getFormatedEmails().isEmpty())
                                notFreeContacts.add(nonfreeContactList.get(i).getFormatedEmails());
                        }
                    }
                }

                // For example, two selected contacts with numbers give a two-string list that Gson
                // writes as a JSON array, which is saved to a file and uploaded; with none
                // selected, only a toast appears.
                if(freeContacts.size() != 0) {
                    Gson gson = new Gson();
                    String freeContactsJSON = gson.toJson(freeContacts);

                    final File recommendationFile = ContactHelper.saveRecommendationFile(getActivity(), freeContactsJSON);

                    if (recommendationFile != null) {

                        recommendApp(recommendationFile);

                    }
                    // The screen view is recorded whenever a number was collected, even when
                    // saving the file returned null and nothing was uploaded.
                    analyticsSend();
                }else
                    Toast.makeText(getActivity(), "You must select at least one contact!", Toast.LENGTH_SHORT).show();
            }
        });


        search_input.setListener(new ClearEditText.ClearEditTextListener() {
            @Override
            public void didClearText() {
                contactListAdapter.clearFilter();
            }
        });


        // If this check fails, contacts are loaded later from onRequestPermissionsResult once both
        // permissions are held.
        if(PermissionHelper.hasPermissionsAskApprove(getActivity(), Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS)) {
            loadContacts();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is ignored; any result leads to a fresh check of both permissions, and
        // contacts load only when both are held.
        if(PermissionHelper.hasPermissions(getContext(), Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS))
            loadContacts();
    }

    @Override
    public void onDestroy()
    {
        // Pairs with the registration in onCreate; the running load is also cancelled so it does
        // not keep working for a destroyed fragment.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(freeContactsLoadedReceiver);

        if(contactsLoadTask != null)
            contactsLoadTask.cancel(true);
        super.onDestroy();
    }

    private void loadContacts()
    {
        // Cancels an earlier run so that two loads do not race to overwrite the lists.
        if(contactsLoadTask != null)
            contactsLoadTask.cancel(true);

        contactsLoadTask = new ContactsLoadTask(getContext(), new PhonebookContactListener() {
            @Override
            public void onTaskComplete(List<PhonebookContact> phonebookContactList) {

                // The task can finish after the fragment has been detached, and the code below
                // touches views and getActivity.
                if(!isAdded())
                    return;

                if(phonebookContactList != null)
                {
                    // The loaded list replaces the field and is sorted by name first. Because
                    // Collections.sort is stable, the later free-first sort in updateFreeContacts
                    // keeps this alphabetical order within each group.
                    ContactsListFragment.this.phonebookContactList = phonebookContactList;
                    phonebookContactMap.clear();
                    Collections.sort(ContactsListFragment.this.phonebookContactList, BY_NAME);
                    contactsLoaded = true;


                    // With free-contact data, updateFreeContacts fills the adapter. Without it, a
                    // non-selectable list shows all contacts together with the current free list.
                    if(App.getApp().getFreeContactsList() != null)
                        updateFreeContacts();
                    else if(!selectable)
                        contactListAdapter.setList(phonebookContactList, freeContactList);

                    // Selectable mode then replaces the adapter contents with the contacts that
                    // can be invited.
                    if(selectable) {
                        showNonFreeContacts();
                    }
                }
                // Runs even when the task returned null, so the first-flag state set in
                // onActivityCreated is always switched after a load.
                showContent(true, false);
            }
        });
        contactsLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }




    /**
     * Requires App.getFreeContactsList() to be non-null; both callers check this first. Numbers
     * are normalised into phonebookContactMap, free entries are joined onto matching contacts, and
     * the three lists are rebuilt and re-sorted.
     */
    private void updateFreeContacts()
    {
        phonebookContactMap.clear();
        if(App.getApp().getFreeContactsList().free_contacts != null && App.getApp().getFreeContactsList().free_contacts.size() > 0)
        {
            String hcPrefix = App.getApp().getMyHcPrefix();
            for (PhonebookContact phonebookContact : phonebookContactList) {
                // Contacts without numbers cannot match a free entry and are skipped.
                if (phonebookContact.getMsisdns() == null)
                    continue;
                for (String msisdn : phonebookContact.getMsisdns()) {
                    // If cleanNumber returns null, the rewrite is skipped and the contact is
                    // stored under the HashMap's null key. Example with hcPrefix "7": "00123" and
                    // "0123" both become "7123"; a number without a leading zero is kept as is.
                    msisdn = ContactHelper.cleanNumber(msisdn);
                    // replace the national/international prefix with the home country prefix
                    if (!TextUtils.isEmpty(hcPrefix) && msisdn != null) {
                        if (msisdn.startsWith("00")) {
                            msisdn = hcPrefix + msisdn.substring(2);
                        } else if (msisdn.startsWith("0")) {
                            msisdn = hcPrefix + msisdn.substring(1);
                        }
                    }
                    // Duplicate numbers overwrite earlier entries, so only the last contact
                    // holding a number can be joined to a free entry.
                    phonebookContactMap.put(msisdn, phonebookContact);
                }
            }


            // Free numbers are matched by exact string equality against the rewritten keys. A
            // contact matched through several numbers receives joinFreeContact once per match.
            for (FreeContacts freeContact : App.getApp().getFreeContactsList().free_contacts)
            {
                if (freeContact.msisdns != null)
                {
                    for (String msisdn : freeContact.msisdns)
                    {
                        if (phonebookContactMap.containsKey(msisdn))
                        {
                            phonebookContactMap.get(msisdn).joinFreeContact(freeContact);
                        }
                    }
                }
            }


            // Both lists are cleared before partitioning, so repeated calls from the receiver and
            // the load callback do not pile up duplicates.
            freeContactList.clear();
            nonfreeContactList.clear();
            for (PhonebookContact phonebookContact : phonebookContactList) {
                (phonebookContact.isFree ? freeContactList : nonfreeContactList).add(phonebookContact);
            }

            Collections.sort(freeContactList, BY_NAME);

            // free contacts first
            Collections.sort(phonebookContactList, new Comparator<PhonebookContact>() {
                // Free before non-free: an o1 that is free against an o2 that is not gives 0 - 1 =
                // -1. Equal flags give 0, so the stable sort keeps the name order set in
                // loadContacts.
                @Override
                public int compare(PhonebookContact o1, PhonebookContact o2) {
                    return (o2.isFree ? 1 : 0) - (o1.isFree ? 1 : 0);
                }
            });

            Collections.sort(nonfreeContactList, BY_NAME);

            // nonfreeContactList is sorted just above but not handed to the adapter here;
            // showNonFreeContacts uses it in selectable mode.
            contactListAdapter.setList(phonebookContactList);


        }else {
            // An empty free-contacts array leaves the list in name order with no free group.
            freeContactList.clear();
            contactListAdapter.setList(phonebookContactList);
        }
}

    /**
     * Each keystroke starts the adapter filter and posts a new runnable 100 ms later; earlier
     * posts are not removed, so they all run in order.
     */
    private void searchContacts(final String query){
        contactListAdapter.getFilter().filter(query);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A query of four or more characters that PhoneNumberUtils accepts as a global
                // number, typed in MessageSendActivity or PickContactActivity, shows the row
                // offering to send to that raw number. Longer queries that fail this test leave
                // the row as it was, and shorter ones hide it.
                if (query.length() >= 4)
                {
                    if(PhoneNumberUtils.isGlobalPhoneNumber(query) && (getActivity() instanceof MessageSendActivity || getActivity() instanceof PickContactActivity)){
                        empty_contact.setVisibility(View.VISIBLE);
                        empty_name.setVisibility(View.VISIBLE);
                        empty_name.setText(Html.fromHtml(String.format(getString(R.string.send_to), query)));
                    }
                }
                else if(contactListAdapter.getCount() == 0 && query.length() >= 4){
                    if(PhoneNumberUtils.isGlobalPhoneNumber(query) && (getActivity() instanceof MessageSendActivity || getActivity() instanceof PickContactActivity)){
                        empty_name.setVisibility(View.VISIBLE);
                        empty_name.setText(Html.fromHtml(String.format(getString(R.string.send_to), query)));
                    }else {
                        empty_name.setVisibility(View.VISIBLE);
                        empty_name.setText(Html.fromHtml(String.format(getString(R.string.no_results_for), query)));
                    }
                }
                else
                    empty_contact.setVisibility(View.GONE);
            }
        }, 100);
    }

    /**
     * Falls back to all contacts when there is no free-contact data, so selection still works
     * before the free list has arrived.
     */
    private void showNonFreeContacts(){
        if(App.getApp().getFreeContactsList() == null || App.getApp().getFreeContactsList().free_contacts == null || App.getApp().getFreeContactsList().free_contacts.size() == 0)
            contactListAdapter.setList(phonebookContactList);
        else
            contactListAdapter.setList(nonfreeContactList);

        // Reapplies any text already typed so that swapping the list does not show unfiltered
        // results.
        if(search_input.getText() != null && !TextUtils.isEmpty(search_input.getText().toString()))
            contactListAdapter.getFilter().filter(search_input.getText());
    }

    /**
     * Uses INVISIBLE here, while searchContacts hides the row with GONE.
     */
    private void clearSearch(){
        empty_contact.setVisibility(View.INVISIBLE);
        contactListAdapter.clearFilter();
    }



    /**
     * Fires on the free-contacts-loaded local broadcast registered in onCreate, and ignores it
     * once the fragment has been detached.
     */
    private final BroadcastReceiver freeContactsLoadedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(!isAdded())
                return;
            // A fresh load is started, and its callback runs updateFreeContacts again once it
            // finishes.
            if(PermissionHelper.hasPermissionsAskApprove(getActivity(), Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS))
                loadContacts();
            // If contacts were already loaded, the current list is rematched at once instead of
            // waiting for the reload.
            if(contactsLoaded && PermissionHelper.hasPermissionsAskApprove(getActivity(), Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS)) {
                updateFreeContacts();
            }
        }
    };



    /**
     * Uploads the recommendation file on a new thread and handles the server reply; the file is
     * deleted after a successful reply.
     */
    private void recommendApp(final File recommendationFile )
    {
    final FragmentActivity activity = getActivity(); // the screen may be left before the answer
    // The Api call is made from this background thread, and each UI action inside the callbacks
    // goes through activity.runOnUiThread.
    Thread thread = new Thread()
    {
        public void run()
        {
            try
            {
                Api.getInstance().recommendApp(activity, recommendationFile.getAbsolutePath(), new RequestListener<String>()
                {
                    @Override
                    public void onRequestFailure(VolleyErrorPlus volleyError)
                    {
                        // A failed request leaves the file on disk, and the host activity stays
                        // open.
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Toast.makeText(activity, "This service is not available at the moment.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onRequestSuccess(String response)
                    {
                        JSONObject jsonObject;
                        try
                        {
                            jsonObject = new JSONObject(response);
                            String sendMessage = jsonObject.getString("send");
                            final String composeMessage = jsonObject.getString("composeMessage");
                            // A "send" value of "t" opens the SMS composer with composeMessage as
                            // the body; any other value shows infoMessage as a toast.
                            if(sendMessage.equals("t"))
                            {
                                sendSMS(composeMessage);
                            }
                            else
                            {
                                final String infoMessage = jsonObject.getString("infoMessage");
                                activity.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        Toast.makeText(activity, infoMessage, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                        // Runs after the try block, so the file is deleted and
                        // InviteContactsActivity is finished even when the JSON could not be
                        // parsed.
                        if (recommendationFile != null)
                        {
                            if(recommendationFile.exists())
                            {
                                recommendationFile.delete();
                            }
                        }
                        if(activity instanceof InviteContactsActivity)
                        {
                            activity.finish();
                        }
                    }
                });

            } catch (Exception e1)
            {
                e1.printStackTrace();
            }
        }
    };
    thread.start();
}

    /**
     * Does nothing when the list is empty. Otherwise it builds an "sms:" URI from all recommended
     * numbers, empties the list and starts an ACTION_VIEW intent with the message in "sms_body".
     */
    private void sendSMS(String message)
    {
        if (recommendedContactList!=null && recommendedContactList.size() > 0)
        {
            String numbers="";
            Intent smsIntent = new Intent(Intent.ACTION_VIEW);

            // Each number is appended with a trailing comma, and the last comma is cut off below;
            // for example, "111" and "222" give "sms:111,222".
            Iterator iterator = recommendedContactList.iterator();
            numbers = "sms:" ;
            while (iterator.hasNext())
            {
                String number = (String ) iterator.next();
                numbers += number+",";
            }

            numbers = numbers.substring(0,numbers.length() -1);
            smsIntent.putExtra("sms_body", message);
            smsIntent.setData(Uri.parse(numbers));
            // Emptied before startActivity, so a repeated server reply cannot resend to the same
            // numbers.
            recommendedContactList.clear();
            startActivity(smsIntent);
        }
    }

    /**
     * Sends a single screen-view hit with a fixed screen name through the app tracker.
     */
    private void analyticsSend(){
        Tracker t = App.getApp().getTracker(App.TrackerName.APP_TRACKER);
        t.setScreenName("InviteContactsActivity_NEXT2");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
