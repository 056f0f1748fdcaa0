/*
 * Lists the user's group conversations from the local database, with the newest activity first,
 * and sends taps on to a single-group screen or to the new-message flow. The lifecycle drives
 * loading. onCreate registers two local broadcast receivers, and onDestroy removes them.
 * onActivityCreated builds the list adapter. onResume either asks the background service for
 * messages or reloads from the database. Every reload goes through loadMessages, which shows a
 * loading state only until the first result arrives, as tracked by the shared firstLoad flag.
 * sendPhoto stores a message in the SENDING state, then uploads the file and marks the message
 * SENT or FAILED.
 */
package com.norrenix.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Select;
import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.norrenix.App;
import com.norrenix.R;
import com.norrenix.activities.BaseActivity;
import com.norrenix.activities.LinphoneActivity;
import com.norrenix.adapters.GroupListAdapter;
import com.norrenix.adapters.GroupSingleAdapter;
import com.norrenix.messaging.DatabaseHelper;
import com.norrenix.messaging.GroupChat;
import com.norrenix.messaging.GroupChatAttachment;
import com.norrenix.messaging.GroupChatMessage;
import com.norrenix.messaging.GroupChatMessageBody;
import com.norrenix.messaging.GroupChatService;
import com.norrenix.models.Alias;
import com.norrenix.network.Api;
import com.norrenix.network.RequestListener;
import com.norrenix.network.VolleyErrorPlus;
import com.norrenix.utils.FileHelper;
import com.norrenix.utils.MessageHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class GroupListFragment extends BaseFragment {

    final String TAG = "GROUPS";
    /**
     * Request code checked in onActivityResult; the result intent must carry the edited group
     * under the "group" extra.
     */
    private static final int CHANGE_GROUP_NAME = 666;

    private GroupListAdapter groupListAdapter;
    private RecyclerView list_view;
    private View empty;
    private LottieAnimationView msg_empy;
    private FloatingActionButton new_msg_fab;
    /**
     * Stays true until the first database load that returns a list. While it is true, loadMessages
     * puts the screen into the loading state, and the load callback reveals the content and clears
     * the flag. onActivityCreated resets it, so a recreated view shows the loading state again.
     */
    private boolean firstLoad = true;
    /**
     * Created in onCreate so it already exists when sendPhoto adds the saved message and when an
     * upload callback refreshes rows.
     */
    private GroupSingleAdapter groupSingleAdapter = null;

    /**
     * Id of the newest stored message as last seen by onResume. It starts at 0, so the first
     * resume that finds a stored message with an id triggers a reload.
     */
    private long lastMsgId = 0;


    public static GroupListFragment newInstance(Bundle arg) {
        GroupListFragment fr = new GroupListFragment();
        fr.setArguments(arg);
        return fr;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupSingleAdapter = new GroupSingleAdapter(getContext());
        // Registered in onCreate and removed in onDestroy, so broadcasts keep triggering reloads
        // while the fragment is stopped but not destroyed; each receiver checks isAdded before
        // touching views.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(messagesLoadedReceiver, new IntentFilter("com.virtualsimapp.messagereceived"));
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(quickResponse, new IntentFilter("com.virtualsimapp.quick.respond"));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_list, container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == CHANGE_GROUP_NAME) {
            // The extras are read only for an OK result with this request code, and the group
            // replaces its matching row in the adapter.
            GroupChat group = (GroupChat) data.getExtras().get("group");
            groupListAdapter.updateItem(group);
            groupListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView() returns the same view passed in, because onViewCreated runs after onCreateView
        // has returned it.
        empty = getView().findViewById(android.R.id.empty);
        msg_empy = getView().findViewById(R.id.msg_empy);
        // The empty-state animation starts paused; onResume plays it only while the adapter's list
        // is empty.
        msg_empy.pauseAnimation();
        empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNewMessage();
            }
        });

        new_msg_fab = (FloatingActionButton) view.findViewById(R.id.new_msg_fab);
        new_msg_fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNewMessage();
            }
        });
        list_view = view.findViewById(R.id.list_view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        firstLoad = true;
        // Runs after onViewCreated, so list_view is already bound here.
        list_view.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        groupListAdapter = new GroupListAdapter(getContext());
        groupListAdapter.setAdapterListener(new GroupListAdapter.AdapterListener() {
            @Override
            public void onGroupSelected(GroupChat messageItem) {
                Log.d("GROUP_DEBUG", "START GROUP");
                startSingleGroup(messageItem);
            }
        });
        list_view.setAdapter(groupListAdapter);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (msg_empy != null) {
            msg_empy.pauseAnimation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before the first load finishes, the adapter's list is empty, so the animation plays
        // until a load fills it and a later resume pauses it.
        if (groupListAdapter != null && groupListAdapter.getList().size() > 0) {
            msg_empy.pauseAnimation();
        } else {
            msg_empy.playAnimation();
        }
        // There are three cases, based on the newest stored message. If none is stored,
        // updateMessages queues a fetch. If its id differs from lastMsgId, the list reloads and
        // the id is remembered. Otherwise the progress holder is hidden. Example: with lastMsgId 0
        // and a newest id of 42, the list reloads and lastMsgId becomes 42; a later resume that
        // still finds 42 only hides the progress holder.
        if (getLastMessage() == null) {
            updateMessages();
        }  else if (getLastMessage() != null && getLastMessage().id != null && getLastMessage().id != lastMsgId) {
            loadMessages();
            lastMsgId = getLastMessage().id;
        }else {
            progress_holder.setVisibility(View.GONE);
        }
        // Reloads from the database on every resume, whichever case ran above.
        loadMessages();
    }

    private void updateMessages() {
        Intent i = new Intent(getActivity(), GroupChatService.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The flags are set on the work intent handed to the service queue.
        GroupChatService.enqueueWork(getActivity(), i); // a JobIntentService: startService does nothing on O+
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.messagesLoadedReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.quickResponse);
        super.onDestroy();
    }

    private final BroadcastReceiver messagesLoadedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            // Broadcasts can arrive after the fragment is detached, when getActivity() and the
            // views are no longer usable.
            if (!isAdded()) {
                return;
            }
            loadMessages();
        }
    };


    private final BroadcastReceiver quickResponse = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            if (!isAdded()) {
                return;
            }
            // Besides reloading, refreshes the unread-message badge through the host activity,
            // which must be the type cast to.
            loadMessages();
            ((LinphoneActivity) getActivity()).displayNewMessages(MessageHelper.getUnreadMessageCount());
        }
    };


    private void loadMessages() {
        // The content is hidden only before the first load completes; later reloads update the
        // list in place without a loading state.
        if (firstLoad) {
            showContent(false, false);
        }
        loadGroupsFromDatabase();
    }


    private void loadGroupsFromDatabase() {
        Log.d("GROUP_DEBUG", "loadGroupsFromDatabase: ");
        // The load is asynchronous; if the result is null, nothing on screen changes and firstLoad
        // stays true.
        DatabaseHelper.loadGroupChats(new DatabaseHelper.MessagingListener<List<GroupChat>>() {
            @Override
            public void onSuccess(final List<GroupChat> result) {
                if (!isAdded()) {
                    return;
                }
                if (result != null) {
                    // newest conversation first, by last message or by group creation time
                    Collections.sort(result, new Comparator<GroupChat>() {
                        @Override
                        public int compare(GroupChat o1, GroupChat o2) {
                            GroupChatMessage gm1 = null;
                            if (o1.messages != null && o1.messages.size() > 0) {
                                gm1 = o1.messages.get(o1.messages.size() - 1);
                            }
                            GroupChatMessage gm2 = null;
                            if (o2.messages != null && o2.messages.size() > 0) {
                                gm2 = o2.messages.get(o2.messages.size() - 1);
                            }

                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.US);
                            Date date0 = null;
                            Date date1 = null;
                            try {
                                date0 = gm1 != null ? gm1.created_at : o1.created_at;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                date1 = gm2 != null ? gm2.created_at : o2.created_at;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The operands are reversed relative to natural date order, so later
                            // dates come first (descending).
                            return date1.compareTo(date0);
                        }
                    });

                    if (groupListAdapter != null && result != null) {
                        // Groups with no messages are dropped after sorting, so every non-null row
                        // shown has at least one message. Iterator.remove lets entries be deleted
                        // during the walk without a ConcurrentModificationException.
                        Iterator<GroupChat> iter = result.iterator();
                        while (iter.hasNext()) {
                            GroupChat item = iter.next();
                            if (item != null && item.messages.size() < 1) {
                                iter.remove();
                            }
                        }
                        groupListAdapter.setList(result);
                    }

                    // Visibility follows the adapter's list after setList, so an all-empty result
                    // shows the tappable empty view.
                    if (groupListAdapter.getList().size() > 0) {
                        empty.setVisibility(View.GONE);
                    } else {
                        empty.setVisibility(View.VISIBLE);
                    }
                    if (firstLoad) {
                        showContent(true);
                        firstLoad = false;
                    }
                }
            }

            @Override
            public void onError(String message) {
                if (!isAdded()) {
                    return;
                }
                // Errors are only logged. The list keeps its previous contents, and on a first
                // load the screen stays in the loading state, because firstLoad is not cleared.
                Log.e(TAG, "onError: " + message);
            }
        });
    }


    private void showAliasesDialog() {
        // Works only when the host is LinphoneActivity. The picked alias's number is passed as the
        // sending identity to the message composer.
        if (getActivity() instanceof LinphoneActivity) {
            ((LinphoneActivity) getActivity()).showAliasesDialog(new BaseActivity.AliasDialogListener() {
                @Override
                public void onAliasSet(Alias alias) {
                    ((LinphoneActivity) getActivity()).startMessageSendActivity(null, null, alias.getNumber(), true);
                }
            }, false, false);
        }
    }

    private void startNewMessage() {
        // Nothing happens while the app has no alias list. Aliases whose number is "hide", in any
        // letter case, are ignored. If exactly one alias remains, the composer opens with it
        // directly; zero or several open the picker dialog. Example: [hide, A] opens the composer
        // with A.
        if (App.getApp().getAliases() != null) {
            List<Alias> aliases = new ArrayList<>();
            for (Alias a : App.getApp().getAliases()) {
                if (!"hide".equalsIgnoreCase(a.getNumber())) {
                    aliases.add(a);
                }
            }

            if (aliases.size() == 1) {
                Alias a1 = aliases.get(0);
                ((LinphoneActivity) getActivity()).startMessageSendActivity(null, null, a1.getNumber(), true);
            } else {
                showAliasesDialog();
            }
        }
    }

    private void startSingleGroup(GroupChat group) {
        // Taps are ignored unless the host is a BaseActivity.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).startSingleGroup(group);
        }
    }


    private GroupChat getGroupChatById(Long id) {
        // Looks up a group by its server group id; executeSingle returns the first match, or null
        // when no row matches.
        return new Select().from(GroupChat.class)
                .where("group_id = ?", id).executeSingle();
    }

    /*SEND SINGLE PHOTO*/
    public void sendPhoto(File file, Bitmap thumbnailBitmap, Bitmap croppedBitmap, GroupChat group) {
        // Builds an outgoing photo message in two steps: save it locally as SENDING, then upload
        // it. The file name is "p", the group id, "_", the current time in milliseconds, a dot and
        // the extension; for group 7 with extension jpg this gives p7_<millis>.jpg.
        Log.d("GROUP_DEBUG", "###sendPhoto");
        String ext = FileHelper.getExtension(file);
        String fileName = "p" + group.getGroupId() + "_" + System.currentTimeMillis() + "." + ext;
        GroupChatMessageBody m = new GroupChatMessageBody();
        m.attachments = new ArrayList<>();
        GroupChatAttachment a = new GroupChatAttachment();
        a.group_id = group.getGroupId();
        a.type = "image";
        a.filename = fileName;

        m.attachments.add(a);

        GroupChatMessage groupChatMessage = new GroupChatMessage();
        groupChatMessage.brand = "Virtual SIM";
        groupChatMessage.group_id = group.getGroupId();
        // The body is the JSON form of a single image attachment, and the message's file and
        // thumbnail URLs are derived from that attachment.
        groupChatMessage.msg_body = new Gson().toJson(m);
        groupChatMessage.message_app_type = GroupChatMessageBody.TYPE_PHOTO;
        groupChatMessage.message_app_status = GroupChatMessage.STATUS.SENDING;
        // The sender number is taken from the first entry of group_members, so the group must list
        // at least one member.
        groupChatMessage.from_no = group.group_members.get(0).user_no;
        groupChatMessage.from_user_id = App.getApp().getAccount();
        groupChatMessage.message_file = a.getDownloadUrl();
        groupChatMessage.message_thumb = a.getThumbUrl();
        groupChatMessage.type = 0L;
        groupChatMessage.setTimeNow();

        Log.d("GROUP_DEBUG", "###groupChatMessage" + groupChatMessage);

        // Once saved, the first returned row is added to the single-group adapter and then
        // uploaded. Both bitmaps are recycled after a save that returns rows, and also on error,
        // so callers must not use them after this call.
        DatabaseHelper.saveGroupMessage(groupChatMessage, new DatabaseHelper.MessagingListener<List<GroupChatMessage>>() {
            @Override
            public void onSuccess(List<GroupChatMessage> result) {
                if (!isAdded()) {
                    return;
                }
                if (result != null && result.size() > 0) {
                    if (groupSingleAdapter != null) {
                        groupSingleAdapter.addItem(result.get(0));
                    }

                    sendAttachement(file, result.get(0), false);
                    if (croppedBitmap != null) {
                        croppedBitmap.recycle();
                    }
                    if (thumbnailBitmap != null) {
                        thumbnailBitmap.recycle();
                    }
                }
            }

            @Override
            public void onError(String message) {
                if (croppedBitmap != null) {
                    croppedBitmap.recycle();
                }
                if (thumbnailBitmap != null) {
                    thumbnailBitmap.recycle();
                }
            }
        });
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d("GROUP_DEBUG", "GLF setUserVisibleHint " + isVisibleToUser);
        // Refreshes the rows whenever the fragment becomes visible, as long as the adapter has
        // been built.
        if (isVisibleToUser && groupListAdapter != null) {
            groupListAdapter.notifyDataSetChanged();
            Log.d("GROUP_DEBUG", "GLF setUserVisibleHint " + "this fragment is now visible");
        } else {
            // fragment is no longer visible
            Log.d("GROUP_DEBUG", "GLF setUserVisibleHint " + "this fragment is now invisible");
        }
    }

    private void sendAttachement(File file, final GroupChatMessage groupChatMessage, boolean b) {
        Log.d("GROUP_DEBUG", "###sendAttachement");
        // The screen is kept on for the duration of the upload; each upload callback turns this
        // off again.
        if (getView() != null) {
            getView().setKeepScreenOn(true);
        }

        Api.getInstance().sendAttachment(groupChatMessage.group_id, file.getAbsolutePath(), groupChatMessage, new RequestListener<GroupChatMessage>() {
            @Override
            public void onRequestFailure(VolleyErrorPlus error) {
                if (getView() != null)
                    getView().setKeepScreenOn(false);
                // The message is stored as FAILED, so the row keeps that status after a restart.
                groupChatMessage.message_app_status = GroupChatMessage.STATUS.FAILED;
                groupChatMessage.save();
                groupSingleAdapter.notifyDataSetChanged();

            }

            @Override
            public void onRequestSuccess(GroupChatMessage response) {
                if (!isAdded()) {
                    return;
                }
                Log.d("GROUP_DEBUG", "###onRequestSuccess");
                if (getView() != null)
                    getView().setKeepScreenOn(false);
                // A success with an empty response still counts as FAILED. A non-null response is
                // merged into the stored message before it is marked SENT.
                if (response != null) {
                    groupChatMessage.updateContent(response);
                    groupChatMessage.message_app_status = GroupChatMessage.STATUS.SENT;
                } else {
                    groupChatMessage.message_app_status = GroupChatMessage.STATUS.FAILED;
                }
                Log.d("GROUP_DEBUG", "###onRequestSuccess");
                // The status is saved before the rows are refreshed, so the adapter reads the
                // final state.
                groupChatMessage.save();
                groupSingleAdapter.notifyDataSetChanged();
            }
        });
    }

    private String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(getContext(), contentUri, proj, null, null, null);
        // loadInBackground runs the query synchronously on the calling thread. The path is read
        // from the DATA column of the first row, and the cursor is closed before returning.
        Cursor cursor = loader.loadInBackground();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String result = cursor.getString(column_index);
        cursor.close();
        return result;
    }


    private GroupChatMessage getLastMessage() {
        // Returns the stored message with the highest message_id, or null when none is stored;
        // onResume uses it to decide whether to fetch or reload.
        return new Select().from(GroupChatMessage.class)
                .orderBy("message_id DESC").limit(1)
                .executeSingle();
    }


}
