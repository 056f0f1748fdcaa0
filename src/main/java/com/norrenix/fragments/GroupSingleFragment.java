/*
 * Runs one conversation screen. onCreate reads the group id and listens for three local
 * broadcasts, and onViewCreated sets up the reversed list and the send button. Every reload goes
 * through loadMessages, which fills the adapter from DatabaseHelper and reports the newest message
 * from others as seen. Text, location and photo messages are built by newMessage and passed to
 * send. send stores the message first, shows it at the bottom, then calls the API and rewrites the
 * message's status and content from the reply. Photos are scaled and written to the cache on a
 * background thread, and the result is handed back to the main thread.
 */
package com.norrenix.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.norrenix.App;
import com.norrenix.R;
import com.norrenix.activities.BaseActivity;
import com.norrenix.activities.GalleryActivity;
import com.norrenix.activities.MapsActivity;
import com.norrenix.activities.SingleGroupActivity;
import com.norrenix.adapters.GroupSingleAdapter;
import com.norrenix.messaging.DatabaseHelper;
import com.norrenix.messaging.GroupChat;
import com.norrenix.messaging.GroupChatAttachment;
import com.norrenix.messaging.GroupChatLocation;
import com.norrenix.messaging.GroupChatMember;
import com.norrenix.messaging.GroupChatMessage;
import com.norrenix.messaging.GroupChatMessageBody;
import com.norrenix.network.Api;
import com.norrenix.network.RequestListener;
import com.norrenix.network.VolleyErrorPlus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The conversation in {@link SingleGroupActivity} (argument "groupId"): the group's messages from the local database,
 * newest at the bottom, reloaded when messages arrive or change; a box sends text, the menu sends a photo or a
 * location, calls (one-to-one chats) or opens the group options. Sent messages are saved first and updated with
 * the server's answer.
 */
public class GroupSingleFragment extends BaseFragment {

    /**
     * Request codes let onActivityResult tell the photo picker's result from the map picker's.
     */
    private static final int PICK_PHOTO = 101;
    private static final int PICK_LOCATION = 102;
    /**
     * Longest side, in pixels, that a sent photo may keep.
     */
    private static final int MAX_PHOTO_SIDE = 1280;

    private Long groupId;
    private GroupChat groupChat;
    /**
     * Supplies from_no for outgoing messages; stays null until setSenderMemeber is called.
     */
    private GroupChatMember senderMemeber;
    private GroupSingleAdapter adapter;
    private RecyclerView list_view;
    private EditText message_input;
    /**
     * Last message id reported as seen, so repeated reloads of the same list send no repeat
     * request.
     */
    private Long lastSeenId;

    public static GroupSingleFragment newInstance(Bundle arg) {
        GroupSingleFragment fragment = new GroupSingleFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments or a missing key give -1.
        groupId = getArguments() != null ? getArguments().getLong("groupId", -1) : -1;
        setHasOptionsMenu(true);
        // Registered in onCreate and removed in onDestroy, so broadcasts can arrive while no view
        // exists; the isAdded and adapter checks cover that case.
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(requireContext());
        manager.registerReceiver(messagesChangedReceiver, new IntentFilter("com.virtualsimapp.messagereceived"));
        manager.registerReceiver(messagesChangedReceiver, new IntentFilter("com.virtualsimapp.messageupdated"));
        manager.registerReceiver(messagesChangedReceiver, new IntentFilter("com.virtualsimapp.quick.respond"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_single, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new GroupSingleAdapter(getContext());
        // groupChat may still be null here; a later setGroupChat passes it on to the adapter.
        adapter.setGroupChat(groupChat);
        adapter.setMessageListener(new GroupSingleAdapter.MessageListener() {
            @Override
            public void onMessageClicked(GroupChatMessage message) {
                openMessage(message);
            }

            @Override
            public void onMessageLongPress(GroupChatMessage message) {
                showMessageOptions(message);
            }
        });
        list_view = view.findViewById(R.id.list_view);
        // reverseLayout puts position 0, the newest message, at the bottom, and the list opens
        // there.
        list_view.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, true));
        list_view.setAdapter(adapter);

        message_input = view.findViewById(R.id.message_input);
        view.findViewById(R.id.send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made while the screen was hidden appear.
        loadMessages();
    }

    @Override
    public void onDestroy() {
        // A single unregister removes the receiver for all three filters.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(messagesChangedReceiver);
        super.onDestroy();
    }

    private final BroadcastReceiver messagesChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without a group id counts for every group. For example, a broadcast with
            // groupId 7 reloads only the fragment whose groupId is 7.
            long id = intent.getLongExtra("groupId", -1);
            if (isAdded() && (id == -1 || id == groupId)) {
                loadMessages();
            }
        }
    };

    public void setSenderMemeber(GroupChatMember senderMemeber) {
        this.senderMemeber = senderMemeber;
    }

    public void setGroupChat(GroupChat groupChat, boolean reload) {
        this.groupChat = groupChat;
        // Before onViewCreated there is no adapter, and onViewCreated hands it the stored chat
        // instead.
        if (adapter != null) {
            adapter.setGroupChat(groupChat);
        }
        if (reload) {
            loadMessages();
        }
    }

    public void updateUI() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void loadMessages() {
        // Without a view there is nothing to fill, so early calls from broadcasts or setGroupChat
        // are skipped; onResume loads the list later.
        if (adapter == null) {
            return;
        }
        DatabaseHelper.loadMessages(groupId, 0, new DatabaseHelper.MessagingListener<List<GroupChatMessage>>() {
            @Override
            public void onSuccess(List<GroupChatMessage> messages) {
                // The database answer may arrive after the fragment has been removed.
                if (!isAdded()) {
                    return;
                }
                adapter.setList(messages);
                markSeen(messages);
            }

            // Errors are ignored, and the list keeps its previous content.
            @Override
            public void onError(String s) {
            }
        });
    }

    /** Tells the server the newest message from the others has been seen. */
    private void markSeen(List<GroupChatMessage> messages) {
        // Walks the list newest first and stops at the first message that has an id and comes from
        // someone else, whether or not a request goes out. For example, [mine id 9, other id 8,
        // other id 7] reports 8, and the same list reloaded sends nothing.
        for (GroupChatMessage message : messages) {
            // Messages with no sender count as others'; messages with no id yet are skipped.
            if (message.id != null && (message.from_user_id == null || message.from_user_id != App.getApp().getAccount())) {
                if (!message.id.equals(lastSeenId)) {
                    // lastSeenId is set before the request, so a failed request for this id is not
                    // tried again.
                    lastSeenId = message.id;
                    Api.getInstance().seenMessage(message.id, new RequestListener<Integer>() {
                        @Override
                        public void onRequestSuccess(Integer result) {
                        }

                        @Override
                        public void onRequestFailure(VolleyErrorPlus error) {
                        }
                    });
                }
                return;
            }
        }
    }

    // Sending

    private GroupChatMessage newMessage(GroupChatMessageBody body) {
        GroupChatMessage message = new GroupChatMessage();
        message.group_id = groupId;
        // The body is stored as JSON, and its type and the SENDING status make the adapter show
        // the right content and spinner at once.
        message.msg_body = new Gson().toJson(body);
        message.message_app_type = body.getMessageType();
        message.message_app_status = GroupChatMessage.STATUS.SENDING;
        message.from_user_id = App.getApp().getAccount();
        message.from_no = senderMemeber != null ? senderMemeber.user_no : null;
        message.type = 0L;
        message.setTimeNow();
        return message;
    }

    private void sendText() {
        // Whitespace-only input is ignored and left in the box.
        String text = message_input.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        // The box is cleared before sending, so a second tap finds it empty and sends nothing.
        message_input.setText("");
        GroupChatMessageBody body = new GroupChatMessageBody();
        body.text = text;
        GroupChatMessage message = newMessage(body);
        // The text is also copied into message_text, since that field is what the adapter shows.
        message.message_text = text;
        send(message, null);
    }

    private void sendLocation(double latitude, double longitude) {
        GroupChatMessageBody body = new GroupChatMessageBody();
        body.location = new GroupChatLocation();
        body.location.lat = latitude;
        body.location.lng = longitude;
        GroupChatMessage message = newMessage(body);
        // Stored as "lat,lng", for example "59.3,18.0".
        message.message_geo = latitude + "," + longitude;
        send(message, null);
    }

    /** Saves the message, shows it, then sends it (with the attachment, if any) and saves the server's version. */
    private void send(final GroupChatMessage message, final File attachment) {
        // The row is only shown and sent after the database save succeeds; if the save fails,
        // nothing is shown or sent.
        DatabaseHelper.saveGroupMessage(message, new DatabaseHelper.MessagingListener<List<GroupChatMessage>>() {
            @Override
            public void onSuccess(List<GroupChatMessage> saved) {
                // The request is still made when the fragment has gone; only the list update is
                // skipped.
                if (isAdded()) {
                    adapter.addItem(message);
                    list_view.scrollToPosition(0);
                }
                RequestListener<GroupChatMessage> listener = new RequestListener<GroupChatMessage>() {
                    @Override
                    public void onRequestSuccess(GroupChatMessage response) {
                        // A null reply counts as a failure, the same as a network error.
                        if (response != null) {
                            message.updateContent(response);
                            message.message_app_status = GroupChatMessage.STATUS.SENT;
                        } else {
                            message.message_app_status = GroupChatMessage.STATUS.FAILED;
                        }
                        message.save();
                        // Both outcomes save the new status and redraw; updateUI does nothing when
                        // no adapter exists.
                        updateUI();
                    }

                    @Override
                    public void onRequestFailure(VolleyErrorPlus error) {
                        message.message_app_status = GroupChatMessage.STATUS.FAILED;
                        message.save();
                        updateUI();
                    }
                };
                // Text and location messages send only msg_body, while photos upload the file
                // together with the whole message.
                if (attachment == null) {
                    Api.getInstance().sendMessage(groupId, message.msg_body, null, listener);
                } else {
                    Api.getInstance().sendAttachment(groupId, attachment.getAbsolutePath(), message, listener);
                }
            }

            @Override
            public void onError(String s) {
            }
        });
    }

    /** Sends the picture, scaled down to at most {@value #MAX_PHOTO_SIDE} px as a JPEG. */
    public void startCropImage(File file) {
        // A null or missing file sends nothing.
        if (file != null && file.exists()) {
            sendPhoto(Uri.fromFile(file));
        }
    }

    private void sendPhoto(final Uri uri) {
        // The application context is used on the worker thread, which can outlive the fragment.
        final Context context = requireContext().getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Decoding and writing run off the main thread, and the result is posted back to
                // the main thread.
                final File scaled = scaledCopy(context, uri);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Null means scaling failed; the photo is also dropped if the fragment
                        // left in the meantime.
                        if (scaled == null || !isAdded()) {
                            return;
                        }
                        GroupChatAttachment attachment = new GroupChatAttachment();
                        attachment.group_id = groupId;
                        attachment.type = "image";
                        // A name such as "p7_<millis>.jpg", built from the group id and the
                        // current time.
                        attachment.filename = "p" + groupId + "_" + System.currentTimeMillis() + ".jpg";
                        GroupChatMessageBody body = new GroupChatMessageBody();
                        body.attachments = new ArrayList<>();
                        body.attachments.add(attachment);
                        GroupChatMessage message = newMessage(body);
                        message.message_file = attachment.getDownloadUrl();
                        // The thumbnail points at the local scaled file, so the adapter can show
                        // it before the upload ends.
                        message.message_thumb = Uri.fromFile(scaled).toString();
                        send(message, scaled);
                    }
                });
            }
        }).start();
    }

    private static File scaledCopy(Context context, Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size and allocates no pixels.
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int side = Math.max(options.outWidth, options.outHeight);
            // A size of zero or less means the data could not be read as an image.
            if (side <= 0) {
                return null;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Doubles the sample size while the side would stay at or above 1280 after one more
            // halving. For example, side 5000: 5000/2=2500 qualifies, 5000/4=1250 does not, so the
            // sample size is 2.
            while (side / (options.inSampleSize * 2) >= MAX_PHOTO_SIDE) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                return null;
            }
            // The scale is capped at 1 so small images are never enlarged. For example, a
            // 2500x1875 decode gets 1280/2500=0.512, giving 1280x960.
            float scale = Math.min(1f, (float) MAX_PHOTO_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            if (scale < 1f) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                        Math.round(bitmap.getHeight() * scale), true);
            }
            File file = new File(context.getCacheDir(), "send_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                // Written as JPEG at quality 85.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            }
            return file;
        } catch (Exception e) {
            // Any read, decode or write failure gives null, which sendPhoto treats as nothing to
            // send.
            return null;
        }
    }

    // Menu and message actions

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.group_single, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_photo) {
            // The chosen image comes back through onActivityResult with PICK_PHOTO.
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PHOTO);
        } else if (id == R.id.action_location) {
            // Opens the map in picking mode; its result carries "latitude" and "longitude" extras.
            startActivityForResult(new Intent(getContext(), MapsActivity.class).putExtra("pickLocation", true), PICK_LOCATION);
        } else if (id == R.id.action_call && getActivity() instanceof SingleGroupActivity) {
            ((SingleGroupActivity) getActivity()).toggleCallOptions();
        } else if (id == R.id.action_options && getActivity() instanceof SingleGroupActivity) {
            ((SingleGroupActivity) getActivity()).toggleOptions();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers and empty results are ignored.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == PICK_PHOTO && data.getData() != null) {
            sendPhoto(data.getData());
        } else if (requestCode == PICK_LOCATION) {
            // Missing extras default to 0, so a result without coordinates sends 0,0.
            sendLocation(data.getDoubleExtra("latitude", 0), data.getDoubleExtra("longitude", 0));
        }
    }

    private void openMessage(GroupChatMessage message) {
        // Locations open on the map, photos that have a server id open in the gallery at that
        // message, and videos or files go to any app that can view their URL.
        if (message.isLocation()) {
            startActivity(new Intent(getContext(), MapsActivity.class)
                    .putExtra("latitude", message.getLocationLatitude())
                    .putExtra("longitude", message.getLocationLongitude()));
        } else if (message.isPhoto() && message.id != null) {
            startActivity(new Intent(getContext(), GalleryActivity.class)
                    .putExtra("groupId", groupId)
                    .putExtra("group", groupChat)
                    .putExtra("currId", message.id));
        } else if ((message.isVideo() || message.isFile()) && message.message_file != null) {
            try {
                // A RuntimeException, such as no app being able to handle the URL, is caught and
                // nothing happens.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(message.message_file)));
            } catch (RuntimeException e) {
                // no app opens it
            }
        }
    }

    private void showMessageOptions(final GroupChatMessage message) {
        // A null star counts as not starred.
        final boolean starred = message.is_starred != null && message.is_starred;
        String[] items = {getString(starred ? R.string.unstar_message : R.string.star_message), getString(R.string.delete_message)};
        new AlertDialog.Builder(requireContext())
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 toggles the star, saves it and redraws. Item 1 deletes through
                        // the host activity, only when that is a BaseActivity, and reloads the
                        // list once the delete succeeds.
                        if (which == 0) {
                            message.is_starred = !starred;
                            message.save();
                            updateUI();
                        } else if (getActivity() instanceof BaseActivity) {
                            ((BaseActivity) getActivity()).deleteMessage(message, new BaseActivity.MessageDeleteListener() {
                                @Override
                                public void onMessageDeleteSuccess() {
                                    loadMessages();
                                }

                                @Override
                                public void onMessageDeleteFail() {
                                }
                            });
                        }
                    }
                })
                .show();
    }
}
