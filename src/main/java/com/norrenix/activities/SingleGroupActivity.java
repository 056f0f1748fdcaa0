/*
 * Shows one group chat: it marks the group read, cancels its notification, adds a message-list
 * fragment and a settings-drawer fragment, then loads the GroupChat from the database in the
 * background. When the load returns, the chat is kept in groupChat and pushed to every attached
 * fragment through sendGroupUpdate. The action bar is then titled, and one second later an
 * optional shared image URI from the launch intent is handed to the list fragment. groupChat,
 * senderMemeber and lastSeenOnline are filled by callbacks, so methods that act on the chat
 * (muting, renaming, calling, adding members) depend on that load having finished. While the
 * activity is resumed, its group id is registered with App as the current message thread.
 */
package com.norrenix.activities;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.activeandroid.query.Update;
import com.norrenix.App;
import com.norrenix.R;
import com.norrenix.fragments.CallListSettingsFragment;
import com.norrenix.fragments.GroupSettingsFragment;
import com.norrenix.fragments.GroupSingleFragment;
import com.norrenix.messaging.DatabaseHelper;
import com.norrenix.messaging.GroupChat;
import com.norrenix.messaging.GroupChatMember;
import com.norrenix.models.LastSeenOnline;
import com.norrenix.network.Api;
import com.norrenix.network.RequestListener;
import com.norrenix.network.VolleyErrorPlus;
import com.norrenix.ui.ConfirmDialogListener;
import com.norrenix.utils.DateHelper;

import java.io.File;

public class SingleGroupActivity extends BaseActivity {

    private static final String TAG = "SingleGroupActivity";
    /**
     * Fragment-manager tag used to find the message-list fragment again; it only has to differ
     * from the other tags.
     */
    private static final String TAG_LIST = "startActivityForResult()";
    private static final String TAG_SETTINGS = "GroupChatListSingleSettings";
    private static final String TAG_CALL_LIST_SETTINGS = "CallListSettingsFragment";
    private DrawerLayout drawer_layout;
    private Long groupId;
    private String groupName;
    private GroupChat groupChat;
    private GroupChatMember senderMemeber;
    private LastSeenOnline lastSeenOnline;
    /**
     * Request code used by startAddMembersActivity and matched in onActivityResult to recognise
     * the add-members result.
     */
    private static final int ACTON_ADD_MEMBERS = 54321;

    /**
     * Created while the activity is constructed, on the main thread; used only to delay sendItem.
     */
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to -1 when the extra is missing. The value is boxed into a Long and used as
        // the database key, the notification id and the current-thread id.
        groupId = getIntent().getLongExtra("groupId", -1);
        Log.d("ORIN","SingleGroupActivity "+groupId);

        // Resets the stored unread count before any UI is built. The next statement cancels the
        // notification posted under the group id truncated to an int.
        updateGroupUnreadMessageCount(groupId, 0);

        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(groupId.intValue());
        setContentView(R.layout.activity_single_group);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        drawer_layout = findViewById(R.id.drawer_layout);

        // Runs only on first creation, because after recreation the fragment manager restores both
        // fragments under their tags and adding them again would duplicate them. The database load
        // also starts only here.
        if(savedInstanceState == null) {
            // Both fragments receive the same extras as the launching intent; the list goes in the
            // main container and the settings go in the drawer.
            getSupportFragmentManager().beginTransaction().add(R.id.container, GroupSingleFragment.newInstance(getIntent().getExtras()), TAG_LIST).commit();
            getSupportFragmentManager().beginTransaction().add(R.id.drawer_container, GroupSettingsFragment.newInstance(getIntent().getExtras()), TAG_SETTINGS).commit();
            Log.d("ORIN","SingleGroupActivity loadGroupFromDatabase");
            loadGroupFromDatabase();
        }

        hideSoftKeyboard();
        Log.d("ORIN","string intent "+getIntent().getStringExtra("intent"));
    }

    /**
     * ActiveAndroid bulk update of every GroupChat row whose group_id matches, run synchronously
     * on the calling thread.
     */
    private void updateGroupUnreadMessageCount(Long groupId, int unreadMessagesCount) {
        new Update(GroupChat.class).set("unread_messages_count = ?", unreadMessagesCount)
                .where("group_id = ?", groupId).execute();
    }

    /**
     * Without a focused view there is no window token to hide the keyboard from, so nothing
     * happens.
     */
    public void hideSoftKeyboard() {
        if (this.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on resume and cleared on pause, so the thread is marked current only while
        // this screen is in the foreground.
        App.getApp().setCurrMessageThread(groupId);
    }

    @Override
    protected void onPause() {
        App.getApp().setCurrMessageThread(null);
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the add-members screen counts, and only when it returns an
        // updated "group" parcelable. That group replaces groupChat, is sent to the fragments and
        // retitles the bar.
        if (resultCode == Activity.RESULT_OK && requestCode == ACTON_ADD_MEMBERS) {
            if(data.getParcelableExtra("group") != null) {
                groupChat = data.getParcelableExtra("group");
                sendGroupUpdate(groupChat);
                updateActionBar(groupChat);
            }
        }
    }

    /**
     * Opens or closes the settings drawer at the END edge. The drawer_layout null check guards
     * calls made before the layout has been inflated.
     */
    public void toggleOptions(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(new View(this).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        if(drawer_layout != null) {
            if (drawer_layout.isDrawerOpen(Gravity.END)) {
                drawer_layout.closeDrawer(Gravity.END);
            } else {
                drawer_layout.openDrawer(Gravity.END);
            }
        }
    }

    /**
     * Decides between calling and showing options. A loaded chat with more than two members, or no
     * loaded chat, toggles the END drawer. With one or two members, a call starts only for exactly
     * two members whose other member has a user_no that is not "Virtual SIM" (case-insensitive).
     * Otherwise an unable_to_call toast is shown. For example, a chat of 3 opens the drawer, and 2
     * members whose other user_no is "virtual sim" shows the toast.
     */
    public void toggleCallOptions(){
        if (groupChat != null) {
            final GroupChatMember groupChatMember = groupChat.getOtherGroupMembers();

            // Calls are only offered for one-to-one chats; larger groups toggle the options drawer
            if(groupChat.group_members.size() <= 2){
                if(groupChat.group_members.size() == 2 && groupChatMember != null && groupChatMember.user_no != null) {
                    if(!groupChatMember.user_no.toLowerCase().equals("Virtual SIM".toLowerCase())){
                        if (groupChatMember != null) {
                            startOutgoingCallActivity(groupChatMember.user_no);
                        } else {
                            Toast.makeText(this,getResources().getText(R.string.unable_to_call), Toast.LENGTH_SHORT).show();
                        }
                    } else{
                        Toast.makeText(this,getResources().getText(R.string.unable_to_call), Toast.LENGTH_SHORT).show();

                    }
                } else {
                    Toast.makeText(this,getResources().getText(R.string.unable_to_call), Toast.LENGTH_SHORT).show();
                }
            } else {
                if (drawer_layout.isDrawerOpen(Gravity.END)) {
                    drawer_layout.closeDrawer(Gravity.END);
                } else {
                    drawer_layout.openDrawer(Gravity.END);
                }
            }
        } else {
            if (drawer_layout.isDrawerOpen(Gravity.END)) {
                drawer_layout.closeDrawer(Gravity.END);
            } else {
                drawer_layout.openDrawer(Gravity.END);
            }
        }
    }

    /**
     * A null member returns silently. Otherwise the removal runs only when the user confirms the
     * dialog, and cancelling does nothing.
     */
    public void confirmLeaveGroup(final GroupChatMember group){
        if(group == null){
            return;
        }

        showConfirmDialog(getString(R.string.leave_group_confirm_title), getString(R.string.leave_group_confirm_desc), getString(R.string.yes), getString(R.string.no), new ConfirmDialogListener() {
            @Override
            public void onConfirmed() {
                removeUserFromGroup(group);
            }
            @Override
            public void onCanceled() {
            }
        });
    }

    /**
     * Works in two steps: remove the member on the server, then leave the group locally. The
     * activity finishes only when both succeed. A server failure just dismisses the progress
     * dialog, while a local failure shows common_error. Each isFinishing check drops callbacks
     * that arrive after the screen is closing.
     */
    private void removeUserFromGroup(GroupChatMember groupMember) {
        showProgressDialog();
        Api.getInstance().removeMemberFromGroup(groupId, groupMember, new RequestListener<GroupChat>() {
            @Override
            public void onRequestFailure(VolleyErrorPlus error) {
                if(isFinishing()) return;
                dismissProgressDialog();
            }
            @Override
            public void onRequestSuccess(GroupChat result) {
                if (isFinishing()) return;
                DatabaseHelper.getInstance().leaveGroup(groupId, new DatabaseHelper.MessagingListener<Boolean>() {
                    @Override
                    public void onSuccess(Boolean message) {
                        if(isFinishing()) return;
                        dismissProgressDialog();
                        finish();
                    }
                    @Override
                    public void onError(String error) {
                        if(isFinishing()) return;
                        dismissProgressDialog();
                        showAlertDialog(null, getString(R.string.common_error));
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the screen only when the drawer is closed.
        // In left-to-right layouts RIGHT names the same edge as the END edge used by the toggles.
        if(drawer_layout.isDrawerOpen(Gravity.RIGHT)) {
            drawer_layout.closeDrawer(Gravity.RIGHT);
        } else {
            super.onBackPressed();
        }
    }

    private void loadGroupFromDatabase() {
        // The start time is only logged.
        final long start = System.currentTimeMillis();
        Log.d("ORIN","time"+start);
        DatabaseHelper.loadGroupChat(groupId, new DatabaseHelper.MessagingListener<GroupChat>() {
            @Override
            public void onSuccess(GroupChat message) {
                if (isFinishing()) {
                    return;
                }
                // A null result leaves groupChat unset and the screen unchanged; errors are only
                // logged.
                if (message != null) {
                    groupChat = message;

                    // Invalidates the options menu so that it is rebuilt after groupChat has been
                    // set.
                    supportInvalidateOptionsMenu();
                    // Finds the current user's member entry before the fragments receive the
                    // group.
                    getSenderMember();

                    updateActionBar(groupChat);

                    showContent(true, false);


                    sendGroupUpdate(groupChat);
                    Log.d("ORIN","sendGroupUpdate"+groupChat);

                    // Send the shared item after a one second delay
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendItem();
                        }
                    }, 1000);
                }
            }

            @Override
            public void onError(String error) {
                Log.e(TAG, "onError: "+error );
            }
        });
    }

    /**
     * Picks the first member whose id equals App's account id, stores it and passes it to the list
     * and settings fragments. If no member matches, senderMemeber keeps its previous value.
     */
    private void getSenderMember(){
        if(groupChat != null && groupChat.group_members != null){
            for (GroupChatMember groupChatMember : groupChat.group_members) {
                Log.i(TAG, "getSenderMember: "+groupChatMember.id+" account: "+App.getApp().getAccount());
                if(groupChatMember.id != null && App.getApp().getAccount() == groupChatMember.id.longValue()){
                    Log.i(TAG, "set senderMember: "+groupChatMember.id);
                    senderMemeber = groupChatMember;

                    if(getSingleFragment() != null) {
                        getSingleFragment().setSenderMemeber(senderMemeber);
                    }
                    if(getSettingsFragment() != null) {
                        getSettingsFragment().setSenderMemeber(senderMemeber);
                    }

                    break;
                }
            }
        }
    }

    /**
     * Returns the first member with no id or with an id other than the account's. Members without
     * an id therefore always count as "other". For example, with account 5 and members [5,
     * null-id], the null-id member is returned. Returns null when there is no chat or no such
     * member.
     */
    public GroupChatMember getOtherMember() {
        Log.d("ORIN","***"+groupChat);
        if(groupChat != null && groupChat.group_members != null) {
            for (GroupChatMember groupChatMember : groupChat.group_members) {
                if(groupChatMember.id == null) {
                    return groupChatMember;
                }
                if(App.getApp().getAccount() != groupChatMember.id.longValue()) {
                    return groupChatMember;
                }
            }
        }
        return null;
    }

    /**
     * Members without an id are treated as phone-number contacts, and the user_no of the first
     * such member is returned. Returns null when the chat is not loaded or no member lacks an id.
     */
    public String getPhoneNumberOfSMSMember(){
        Log.i("ORIN", "getPhoneNumberOfSMSMember" + groupChat);

        if(groupChat != null && groupChat.group_members != null){
            for (GroupChatMember groupChatMember : groupChat.group_members) {
                if(groupChatMember.id == null) {
                    Log.i(TAG, "getPhoneNumberOfSMSMember=" +groupChatMember.user_no);
                    return groupChatMember.user_no;
                }
            }
        }

        Log.i(TAG, "getPhoneNumberOfSMSMember null");
        return null;
    }

    /**
     * Returns null when no fragment with this tag is attached, so callers must check before using
     * it.
     */
    private GroupSingleFragment getSingleFragment() {
        if (getSupportFragmentManager().findFragmentByTag(TAG_LIST) != null) {
            return (GroupSingleFragment) getSupportFragmentManager().findFragmentByTag(TAG_LIST);
        }
        return null;
    }

    private GroupSettingsFragment getSettingsFragment() {
        if (getSupportFragmentManager().findFragmentByTag(TAG_SETTINGS) != null) {
            return (GroupSettingsFragment) getSupportFragmentManager().findFragmentByTag(TAG_SETTINGS);
        }
        return null;
    }

    private CallListSettingsFragment getCallListSettingsFragment() {
        if (getSupportFragmentManager().findFragmentByTag(TAG_CALL_LIST_SETTINGS) != null) {
            return (CallListSettingsFragment) getSupportFragmentManager().findFragmentByTag(TAG_CALL_LIST_SETTINGS);
        }
        return null;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public GroupChat getGroupChat() {
        return groupChat;
    }

    public void setGroupChat(GroupChat groupChat) {
        this.groupChat = groupChat;
    }

    public GroupChatMember getSenderMemeber() {
        return senderMemeber;
    }

    public void setSenderMemeber(GroupChatMember senderMemeber) {
        this.senderMemeber = senderMemeber;
    }

    /**
     * Fans the refresh out to each fragment that is currently attached; missing fragments are
     * skipped.
     */
    public void updateUI(){
        if(getSingleFragment() != null) {
            getSingleFragment().updateUI();
        }
        if(getSettingsFragment() != null) {
            getSettingsFragment().updateUI();
        }
        if(getCallListSettingsFragment() != null) {
            getCallListSettingsFragment().updateUI();
        }
    }

    /**
     * Renames the group on the server. On success the returned data is merged into the existing
     * groupChat, saved, shown, and set as the OK result with the updated group. A null response
     * only dismisses the progress dialog, and a failure goes to handleError.
     */
    public void updateGroupName(String name){
        showProgressDialog();
        Api.getInstance().updateGroupName(groupId, name, new RequestListener<GroupChat>() {
            @Override
            public void onRequestFailure(VolleyErrorPlus error) {
                if (isFinishing()) return;
                dismissProgressDialog();
                handleError(error);
            }

            @Override
            public void onRequestSuccess(GroupChat data) {
                if (isFinishing()) return;
                dismissProgressDialog();

                if(data != null){
                    groupChat.updateContent(data);
                    groupChat.save();
                    updateUI();
                    updateActionBar(groupChat);

                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("group", groupChat);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                }

            }
        });
    }

    public void muteGroup() {
        // The flag is set in memory before the database write, so it stays set even if that write
        // fails, because onError does nothing. On success the mute flag is also written by id (1
        // for muted) and the group is pushed to the fragments.
        groupChat.isMuted = true;
        DatabaseHelper.updateGroupChat(groupChat, new DatabaseHelper.MessagingListener<GroupChat>() {
            @Override
            public void onSuccess(GroupChat message) {
                if(isFinishing()) return;

                DatabaseHelper.muteGroupChatById(message.id, 1L);

                sendGroupUpdate(message);
                Toast.makeText(SingleGroupActivity.this, getString(R.string.group_muted_msg), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    public void unmuteGroup() {
        // Mirrors muteGroup: it clears the flag, writes 0 by id on success and ignores errors.
        groupChat.isMuted = false;
        DatabaseHelper.updateGroupChat(groupChat, new DatabaseHelper.MessagingListener<GroupChat>() {
            @Override
            public void onSuccess(GroupChat message) {
                if(isFinishing()) return;

                DatabaseHelper.muteGroupChatById(message.id, 0L);

                sendGroupUpdate(message);
                Toast.makeText(SingleGroupActivity.this, getString(R.string.group_unmuted_msg), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * The list fragment gets the extra true argument; the settings and call-list fragments get
     * only the group. Fragments that are not attached are skipped.
     */
    private void sendGroupUpdate(GroupChat groupChat){
        Log.i("ORIN", "sendGroupUpdate getSingleFragment" + getSingleFragment());
        if(getSingleFragment() != null) {
            getSingleFragment().setGroupChat(groupChat, true);
        }
        if(getSettingsFragment() != null) {
            getSettingsFragment().setGroupChat(groupChat);
        }
        if(getCallListSettingsFragment() != null) {
            getCallListSettingsFragment().setGroupChat(groupChat);
        }
    }

    /**
     * Treats the "intent" extra as a content URI, resolves it to a file-system path and passes
     * that file to the list fragment's image cropper. The list fragment must be attached.
     */
    private void sendItem(){
        if(getIntent().getStringExtra("intent") != null && getSingleFragment() != null) {
            getSingleFragment().startCropImage(new File(getRealPathFromURI(Uri.parse(getIntent().getStringExtra("intent")))));
        }
    }

    /**
     * A chat with more than two members gets its group name as the title and its member names as
     * the subtitle. A smaller chat named "Virtual SIM" (case-insensitive) has its first letter
     * capitalised, so "virtual sim" becomes "Virtual sim". Any other small chat shows the first
     * non-self member's display name, or the group name if there is none. Small chats also query
     * last-seen status and reset the unread count.
     */
    private void updateActionBar(GroupChat groupChat){
        if(groupChat != null && groupChat.group_members != null) {
            if (groupChat.group_members.size() > 2) {

                if (groupChat != null) {
                    getSupportActionBar().setTitle(groupChat.getGroupName());
                }

                if (groupChat.getMemberNames() != null) {
                    getSupportActionBar().setSubtitle(groupChat.getMemberNames());
                }
            } else {
                Log.d("ORIN","-----"+groupChat.getGroupName());
                if(groupChat.getGroupName().toLowerCase().equals("Virtual SIM".toLowerCase())) {
                    if(groupChat.getGroupName().length() > 1) {
                        getSupportActionBar().setTitle(groupChat.getGroupName().substring(0, 1).toUpperCase() + groupChat.getGroupName().substring(1));
                    }else {
                        getSupportActionBar().setTitle("");
                    }
                }else {
                    if(groupChat.getGroupMembersWithoutMe().size() > 0 && groupChat.getGroupMembersWithoutMe().get(0) != null) {
                        getSupportActionBar().setTitle(groupChat.getGroupMembersWithoutMe().get(0).getDisplayName());
                    }else {
                        getSupportActionBar().setTitle(groupChat.getGroupName());
                    }
                }
                Log.d("ORIN","-----"+getSupportActionBar().getTitle());
                // Uses GroupChat's own getOtherMember rather than this activity's method. The
                // last-seen request needs a member id, so members without one are skipped.
                GroupChatMember otherMember = this.groupChat.getOtherMember();
                if (otherMember != null) {
                    if (this.groupChat != null && this.groupChat.getOtherMember() != null && this.groupChat.getOtherMember().id != null) {
                        checkLastSeenOnline(otherMember);
                    }
                }

                // Keeps the in-memory chat consistent with the unread count already cleared in
                // onCreate, and persists it.
                this.groupChat.unread_messages_count = 0;
                this.groupChat.save();
            }
        }
    }

    /**
     * A failure is ignored and the subtitle is left unchanged. A success stores the status and
     * redraws the subtitle.
     */
    private void checkLastSeenOnline(GroupChatMember otherMember) {
        Api.getInstance().checkLastSeen(otherMember.id, new RequestListener<LastSeenOnline>() {
            @Override
            public void onRequestFailure(VolleyErrorPlus error) {
                if (isFinishing()) return;
            }

            @Override
            public void onRequestSuccess(LastSeenOnline lastSeenOnline) {
                if (isFinishing()) return;
                SingleGroupActivity.this.lastSeenOnline = lastSeenOnline;
                updateLastSeen();
            }
        });
    }

    /**
     * The subtitle becomes "Online" or the date text that DateHelper builds from last_time. It is
     * set to an empty string when there is no status, no other member with an id, or no formatted
     * date, and in that case it replaces any earlier subtitle.
     */
    private void updateLastSeen() {
        String lastSeenStr = "";
        if (groupChat != null && groupChat.getOtherMember() != null && groupChat.getOtherMember().id != null) {
            if (lastSeenOnline != null) {
                if (lastSeenOnline.online) {
                    lastSeenStr = "Online";
                } else if (lastSeenOnline.last_time != null) {
                    lastSeenStr = DateHelper.getLastSeen(lastSeenOnline.last_time);
                    if (lastSeenStr == null) {
                        lastSeenStr = "";
                    }
                }
            }
        }

        getSupportActionBar().setSubtitle(lastSeenStr);
    }

    /**
     * Passes the current groupChat to AddMembersActivity; the updated group comes back through
     * onActivityResult under ACTON_ADD_MEMBERS.
     */
    public void startAddMembersActivity() {
        Intent intent = new Intent(this, AddMembersActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("group", groupChat);
        intent.putExtras(bundle);
        startActivityForResult(intent, ACTON_ADD_MEMBERS);
    }

    /**
     * Delegates to BaseActivity's newOutgoingCall with the other member's number.
     */
    private void startOutgoingCallActivity(String phoneNumber) {
        if (this instanceof BaseActivity) {
            newOutgoingCall(phoneNumber);
        }
    }

    /**
     * Queries the MediaStore DATA column for the URI. loadInBackground runs synchronously on the
     * calling thread. Any exception, such as a null cursor or a missing column, is printed and the
     * initial empty path is returned.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        String path = "";

        CursorLoader cr = new CursorLoader(getApplicationContext(), contentUri, proj, null, null, null);
        Cursor cursor = cr.loadInBackground();
        try {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            path = cursor.getString(column_index);
            cursor.close();
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return path;
    }

}
