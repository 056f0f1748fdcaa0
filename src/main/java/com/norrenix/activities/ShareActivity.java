/*
 * Lets the user pick where content shared into the app should go: an existing chat, or a new chat
 * with a phonebook contact. Stored group chats are loaded from the local database, sorted by
 * latest activity, stripped of empty chats and shown in a RecyclerView. Choosing one opens it with
 * the shared stream URI. Phonebook contacts load on a background task and are matched against the
 * app's free-contacts list through a map keyed by normalized number. Choosing a contact creates a
 * chat on the server, saves it locally, then opens it and closes this screen.
 */
package com.norrenix.activities;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norrenix.App;
import com.norrenix.R;
import com.norrenix.adapters.ContactListAdapter;
import com.norrenix.adapters.GroupListAdapter;
import com.norrenix.adapters.GroupSingleAdapter;
import com.norrenix.contacts.ContactsLoadTask;
import com.norrenix.contacts.PhonebookContactListener;
import com.norrenix.messaging.DatabaseHelper;
import com.norrenix.messaging.GroupChat;
import com.norrenix.messaging.GroupChatMessage;
import com.norrenix.models.FreeContacts;
import com.norrenix.models.PhonebookContact;
import com.norrenix.network.Api;
import com.norrenix.network.RequestListener;
import com.norrenix.network.VolleyErrorPlus;
import com.norrenix.ui.ClearEditText;
import com.norrenix.utils.ContactHelper;
import com.norrenix.utils.PermissionHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ShareActivity extends BaseActivity {

    /**
     * Stays true until the first successful group load, so the content is hidden
     * (showContent(false, false)) only before that load and revealed (showContent(true)) only
     * once.
     */
    private boolean firstLoad = true;
    private RecyclerView list_view;
    private GroupListAdapter groupListAdapter;
    private SearchView searchView;
    private ClearEditText search_input;
    private ImageView contact_avatar;
    private TextView empty_name;
    private View new_group_btn, empty_contact, selected_items_button_holder;
    private FloatingActionButton new_msg_fab;
    private Button next_btn;

    ArrayList<String> recommendedContactList = new ArrayList<>();
    ArrayAdapter<String> adapter;
    private ContactsLoadTask contactsLoadTask;

    private MenuItem searchMenuItem;
    private final Handler mHandler = new Handler();
    private StickyListHeadersListView contactlistView;
    private ContactListAdapter contactListAdapter;

    /**
     * Never reassigned in this class, so the adapter is built in non-selectable mode and
     * loadContacts always takes its non-selectable branch.
     */
    private boolean selectable = false;


    /**
     * The free and non-free lists are cleared and refilled on each updateFreeContacts call,
     * partitioned by each contact's isFree flag.
     */
    private List<PhonebookContact> nonfreeContactList = new ArrayList<>();
    private List<PhonebookContact> phonebookContactList = new ArrayList<>();
    private List<PhonebookContact> freeContactList = new ArrayList<>();
    /**
     * Maps a normalized phone number to the contact that owns it. It is cleared when a new contact
     * result arrives and filled in updateFreeContacts.
     */
    private Map<String, PhonebookContact> phonebookContactMap = new HashMap<>();
    /**
     * Set true once a non-null contact result has been sorted.
     */
    private boolean contactsLoaded;

    private GroupSingleAdapter groupSingleAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_activity);
        setActionBar();
        groupSingleAdapter = new GroupSingleAdapter(getApplicationContext());
        list_view = findViewById(R.id.list_view);

        // Holds the shared stream URI as a string under the key "intent", so the group-selection
        // listener below can pass it on without re-reading the intent.
        Bundle params = new Bundle();
        if (getIntent().getParcelableExtra(Intent.EXTRA_STREAM) != null)
            params.putString("intent", getIntent().getParcelableExtra(Intent.EXTRA_STREAM).toString());

        firstLoad = true;
        // Vertical and not reversed, so the first chat in the sorted list is drawn at the top.
        list_view.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
        groupListAdapter = new GroupListAdapter(getApplicationContext());
        groupListAdapter.setAdapterListener(new GroupListAdapter.AdapterListener() {

            @Override
            public void onGroupSelected(GroupChat groupChat) {
                startSingleGroup(groupChat, params.getString("intent")); // null unless one stream was shared
            }
        });
        list_view.setAdapter(groupListAdapter);
        // The query is asynchronous, so the rest of onCreate runs before the group list is filled.
        loadMessages();

        contactlistView = findViewById(R.id.list_contact_view);
        // Offsets the sticky section headers by a dimension resource so they sit below overlapping
        // chrome rather than at y = 0.
        contactlistView.setStickyHeaderTopOffset(getResources().getDimensionPixelSize(R.dimen.sticky_offset));
        contactlistView.setAreHeadersSticky(true);
        contactlistView.setDrawingListUnderStickyHeader(true);
        contact_avatar = findViewById(R.id.contact_avatar);
        contactListAdapter = new ContactListAdapter(getApplicationContext(), selectable);
        contactListAdapter.setContactListener(new ContactListAdapter.ContactListener() {

            @Override
            public void onContactSelected(PhonebookContact phonebookContact) {
                atContactSelected(phonebookContact);
            }
        });
        contactlistView.setAdapter(contactListAdapter);
        // The contact list starts hidden; this class never sets it back to visible itself.
        contactlistView.setVisibility(View.GONE);

        // This is the only place loadContacts is called, so no contacts load when the helper
        // returns false.
        if (PermissionHelper.hasPermissionsAskApprove(ShareActivity.this, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS)) {
            loadContacts();
        }


        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        Log.d("VESA","action: " + action);

        // Only image MIME types reach the handlers; any other type, or a null type, is ignored
        // here.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                handleSendImage(intent); // Handle single image being sent
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                handleSendMultipleImages(intent); // Handle multiple images being sent
            }
        }

    }

    /**
     * Only logs the single shared URI; the URI is actually delivered later through the "intent"
     * bundle entry or the re-read intent in saveGroupChat.
     */
    void handleSendImage(Intent intent) {
        Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
            Log.d("VESA","SALJEM JEDNU SLIKU" + imageUri.toString());
        }
    }

    /**
     * Logs only how many URIs were shared; none of them is forwarded anywhere by this class.
     */
    void handleSendMultipleImages(Intent intent) {
        ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (imageUris != null) {
            Log.d("VESA","SALJEM VISE SLIKU" + imageUris.size());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void setActionBar() {
        getSupportActionBar().setTitle("Pick a group");
    }

    /**
     * On the first call the content is hidden before the query, and revealed when the callback
     * succeeds.
     */
    private void loadMessages() {
        if (firstLoad) {
            showContent(false, false);
        }
        loadGroupsFromDatabase();
    }

    private void loadGroupsFromDatabase() {
        Log.i("VESA", "loadGroupsFromDatabase: ");
        // Work happens in the success callback. It sorts the list, drops chats with no messages
        // and hands the rest to the adapter; an error is only logged.
        DatabaseHelper.loadGroupChats(new DatabaseHelper.MessagingListener<List<GroupChat>>() {
            @Override
            public void onSuccess(List<GroupChat> groupChatList) {
                if (groupChatList != null) {
                    // newest activity first: last message date, or the chat's own date if it has no messages
                    Collections.sort(groupChatList, new Comparator<GroupChat>() {
                        @Override
                        public int compare(GroupChat t1, GroupChat t2) {
                            // The last element of each messages list is taken as that chat's
                            // latest message.
                            GroupChatMessage messageTmp1 = null, messageTmp2 = null;
                            if (t1.messages != null && t1.messages.size() > 0) {
                                messageTmp1 = t1.messages.get(t1.messages.size() - 1);
                            }
                            if (t2.messages != null && t2.messages.size() > 0) {
                                messageTmp2 = t2.messages.get(t2.messages.size() - 1);
                            }
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.US);
                            Date d1 = null, d2 = null;
                            try {
                                // Falls back to the chat's own created_at when it has no messages.
                                d1 = (messageTmp1 != null) ? messageTmp1.created_at : t1.created_at;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                d2 = (messageTmp2 != null) ? messageTmp2.created_at : t2.created_at;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Arguments are reversed to get newest first. Example: chat A's last
                            // message is at 10:00 and chat B's at 09:00, so compare(A, B) is
                            // 09:00.compareTo(10:00) < 0, and A sorts before B.
                            return d2.compareTo(d1);
                        }
                    });

                    // Filtering runs after sorting, through the iterator's remove so the list can
                    // shrink while it is walked. Null entries are kept, and only chats with zero
                    // messages are dropped.
                    if (groupListAdapter != null && groupChatList != null) {
                        Iterator<GroupChat> it = groupChatList.iterator();
                        while (it.hasNext()) {
                            GroupChat c = it.next();
                            if (c != null && c.messages.size() < 1) {
                                it.remove();
                            }
                        }
                        groupListAdapter.setList(groupChatList);
                    }

                    // Later loads leave visibility alone; only the first success reveals the
                    // content and clears the flag.
                    if (firstLoad) {
                        showContent(true);
                        firstLoad = false;
                    }
                }
            }

            @Override
            public void onError(String err) {
                Log.e("VESA", "onError: " + err);
            }
        });
    }

    /**
     * Any earlier task gets cancel(true) before the field is replaced, so only the newest task is
     * tracked.
     */
    private void loadContacts() {
        if (contactsLoadTask != null) {
            contactsLoadTask.cancel(true);
        }
        contactsLoadTask = new ContactsLoadTask(getApplicationContext(), new PhonebookContactListener() {
            @Override
            public void onTaskComplete(List<PhonebookContact> resultList) {
                if (resultList != null) {
                    // The list reference is replaced, and the number map is emptied because
                    // updateFreeContacts rebuilds it from this new list.
                    phonebookContactList = resultList;
                    phonebookContactMap.clear();
                    // Case-insensitive by display name. When either name is null the comparator
                    // returns -1, so such contacts are not ordered reliably.
                    Collections.sort(phonebookContactList, new Comparator<PhonebookContact>() {
                        @Override
                        public int compare(PhonebookContact o1, PhonebookContact o2) {
                            if (o1.displayName == null || o2.displayName == null) {
                                return -1;
                            }
                            return o1.displayName.compareToIgnoreCase(o2.displayName);
                        }
                    });
                    contactsLoaded = true;

                    // With a cached free-contacts list, contacts are matched against it. Without
                    // one, the whole phonebook goes to the adapter with an empty free list.
                    if (App.getApp().getFreeContactsList() != null) {
                        Log.d("VESA", "updateFreeContacts");
                        if (PermissionHelper.hasPermissionsAskApprove(getApplicationContext(), Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS)) {
                            updateFreeContacts();
                        }
                    } else {

                        if (!selectable) {
                            // only if not selectable
                            contactListAdapter.setList(phonebookContactList, freeContactList);
                        }
                        Log.d("VESA", "updateFreeContacts phonebookContactList:" + phonebookContactList);
                    }


                }
                // Runs whether or not the result was null, so the content is always revealed once
                // the task reports back.
                showContent(true, false);
            }
        });
        // Uses the thread pool executor so this task runs in parallel with other AsyncTasks
        // instead of queuing behind them on the default serial executor.
        contactsLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * If the server list of free contacts is empty, the full phonebook is shown unpartitioned.
     * Otherwise only the contacts matched as free are passed to the adapter.
     */
    private void updateFreeContacts() {
        if (App.getApp().getFreeContactsList().free_contacts.size() > 0) {

            String myHcPrefix = App.getApp().getMyHcPrefix();

            // initialize map for faster search of isFree flag
            for (PhonebookContact pc : phonebookContactList) {
                if (pc.getMsisdns() == null) {
                    continue;
                }
                for (String phoneNumber : pc.getMsisdns()) {
                    // Each number is cleaned and then rewritten with the user's prefix, if one is
                    // set. With prefix "99": "0012345" becomes "9912345", "012345" becomes
                    // "9912345", and "12345" is left as is.
                    phoneNumber = ContactHelper.cleanNumber(phoneNumber);

                    if (!TextUtils.isEmpty(myHcPrefix)) {
                        if (phoneNumber.startsWith("00")) {
                            phoneNumber = myHcPrefix + phoneNumber.substring(2);
                        } else if (phoneNumber.startsWith("0")) {
                            phoneNumber = myHcPrefix + phoneNumber.substring(1);
                        }
                    }

                    // When two contacts share a normalized number, the one later in the sorted
                    // list overwrites the earlier entry.
                    phonebookContactMap.put(phoneNumber, pc);
                }
            }

            for (FreeContacts fc : App.getApp().getFreeContactsList().free_contacts) {
                Log.d("VESA", "updateFreeContacts #:" + fc);
                if (fc.msisdns == null) {
                    continue;
                }
                // Server numbers are looked up exactly as received, with no cleaning or prefixing.
                // A match therefore needs the server form to equal the locally normalized form.
                for (String phoneNumber : fc.msisdns) {
                    // find in local if free contacts are as those in local phonebook
                    if (phonebookContactMap.containsKey(phoneNumber)) {
                        PhonebookContact pc2 = phonebookContactMap.get(phoneNumber);
                        pc2.joinFreeContact(fc);
                    }
                }
            }

            // Both lists are emptied first, so repeated calls do not accumulate duplicates.
            freeContactList.clear();
            nonfreeContactList.clear();

            for (PhonebookContact pc : phonebookContactList) {
                // isFree is read here but never set by this class; matching goes through
                // joinFreeContact above.
                if (pc.isFree) {
                    freeContactList.add(pc);
                } else {
                    nonfreeContactList.add(pc);
                }
            }

            Collections.sort(freeContactList, new Comparator<PhonebookContact>() {
                @Override
                public int compare(PhonebookContact o1, PhonebookContact o2) {
                    return o1.displayName.compareToIgnoreCase(o2.displayName);
                }
            });

            // Unlike the free-list comparator, this one treats null contacts or names as equal
            // instead of dereferencing them.
            Collections.sort(nonfreeContactList, new Comparator<PhonebookContact>() {
                @Override
                public int compare(PhonebookContact o1, PhonebookContact o2) {
                    if (o1 == null || o1.displayName == null || o2 == null || o2.displayName == null) {
                        return 0;
                    }
                    return o1.displayName.compareToIgnoreCase(o2.displayName);
                }
            });

            // Only the free contacts are handed over; the first list argument is a fresh empty
            // list.
            contactListAdapter.setList(new ArrayList<PhonebookContact>(), freeContactList);
        } else {
            contactListAdapter.setList(phonebookContactList);
        }
    }


    /**
     * The number is cleaned with the true flag and used as the only participant. The chat subject
     * is the contact's display name, or the number itself when no contact is given.
     */
    public void confirmSendMessage(PhonebookContact contact, String number) {
        List<String> arrlist = new ArrayList<>();
        number = ContactHelper.cleanNumber(number, true);
        arrlist.add(number);
        createGroup((contact != null) ? contact.getDisplayName() : number, arrlist);

    }

    /**
     * A contact with no numbers gets no response. With one number the chat is created directly;
     * with several, the user picks one first.
     */
    public void atContactSelected(PhonebookContact contact) {
        if (contact.getMsisdns() == null || contact.getMsisdns().size() <= 0) {

        } else {
            if (contact.getMsisdns().size() == 1) {
                confirmSendMessage(contact, contact.getMsisdns().get(0));
            } else {
                showNumbers(contact);
            }
        }
    }

    /**
     * The chat is created with the first alias's number as the owning address. The progress dialog
     * stays up through saveGroupChat on success and is dismissed on failure. The isFinishing
     * checks keep the callbacks from touching a closing activity.
     */
    public void createGroup(String subject, List<String> participants) {
        showProgressDialog();

        Api.getInstance().createGroup(App.getApp().getAliases().get(0).getNumber(), subject, participants, new RequestListener<GroupChat>() {
            @Override
            public void onRequestFailure(VolleyErrorPlus errorPlus) {
                if (isFinishing()) {
                    return;
                }

                dismissProgressDialog();
                handleError(errorPlus);
            }

            @Override
            public void onRequestSuccess(GroupChat groupChat) {
                if (isFinishing()) {
                    return;
                }

                if (groupChat != null) {
                    // Marks the new chat as one-to-one before it is stored locally.
                    groupChat.isGroup=false;
                    saveGroupChat(groupChat);
                } else {
                    dismissProgressDialog();
                    showAlertDialog(getString(R.string.error_title), getString(R.string.generic_error));
                }
            }
        });
    }

    private void showNumbers(PhonebookContact contact) {
        // The numbers are copied into an array so the dialog's selection index i maps straight
        // back to addressesArr[i].
        final String addressesArr[] = new String[contact.getMsisdns().size()];
        for (int i = 0; i < contact.getMsisdns().size(); i++) {
            addressesArr[i] = contact.getMsisdns().get(i);
        }
        new MaterialDialog.Builder(this)
                .title(R.string.select_number)
                .items(addressesArr)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(final MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                        //send message
                        confirmSendMessage(contact, addressesArr[i]);
                    }
                })
                .show();
    }

    /**
     * After a local save, the stored chat is opened one second later with the shared stream URI
     * read again from the launching intent. On error the message is shown and the screen stays
     * open.
     */
    private void saveGroupChat(GroupChat groupChat) {
        DatabaseHelper.createGroupChat(groupChat, new DatabaseHelper.MessagingListener<GroupChat>() {
            @Override
            public void onSuccess(GroupChat result) {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Uri stream = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                        startSingleGroup(result, stream != null ? stream.toString() : null);
                    }
                }, 1000);

                // finish runs before the posted runnable. The runnable is never removed from
                // mHandler, so it still fires about 1000 ms later.
                finish();
            }

            @Override
            public void onError(String err) {
                if (isFinishing()) {
                    return;
                }

                dismissProgressDialog();
                showAlertDialog(null, err);
            }
        });
    }
}
