/*
 * Shows one conversation in a RecyclerView from its own copy of the messages, where index 0 is the
 * newest. getItemViewType compares each sender with the signed-in account and picks the right or
 * left row layout. onBindViewHolder fills in the text, time, send status, star and picture, and
 * passes taps and long presses to the MessageListener. setGroupChat supplies the members used to
 * find each sender's photo, and setList and addItem change the messages.
 */
package com.norrenix.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.norrenix.App;
import com.norrenix.R;
import com.norrenix.messaging.GroupChat;
import com.norrenix.messaging.GroupChatMessage;
import com.norrenix.utils.ContactHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of one conversation, newest first (for a reversed LinearLayoutManager): mine on the right with
 * their send status, the others' on the left with the sender's photo.
 */
public class GroupSingleAdapter extends RecyclerView.Adapter<GroupSingleAdapter.ViewHolder> {

    /**
     * Receives taps and long presses on whole message rows; each callback gets the message bound
     * to that row.
     */
    public interface MessageListener {
        void onMessageClicked(GroupChatMessage message);

        void onMessageLongPress(GroupChatMessage message);
    }

    /**
     * The view type chooses the row layout, and onBindViewHolder repeats the same sender check.
     */
    private static final int TYPE_OTHER = 0;
    private static final int TYPE_ME = 1;

    private final Context context;
    /**
     * Filled only by setList and addItem; index 0 is the newest message.
     */
    private final List<GroupChatMessage> messages = new ArrayList<>();
    private final int avatarSize;
    /**
     * May be null; then no member is looked up and the photo helper receives null.
     */
    private GroupChat groupChat;
    private MessageListener messageListener;

    public GroupSingleAdapter(Context context) {
        this.context = context;
        // Pixel size for contact photos, read once from resources.
        avatarSize = context.getResources().getDimensionPixelSize(R.dimen.contact_size);
    }

    public void setGroupChat(GroupChat groupChat) {
        this.groupChat = groupChat;
        notifyDataSetChanged();
    }

    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    /** @param list newest first */
    public void setList(List<GroupChatMessage> list) {
        // Copies the entries, so later changes to the caller's list only show after another
        // setList; null leaves the list empty.
        messages.clear();
        if (list != null) {
            messages.addAll(list);
        }
        notifyDataSetChanged();
    }

    /** Adds a new (newest) message. */
    public void addItem(GroupChatMessage message) {
        // Index 0 is the newest, so inserting there places the message at the bottom of a reversed
        // list.
        messages.add(0, message);
        notifyItemInserted(0);
    }

    /**
     * Returns the live internal list, not a copy, so changes made through it need a matching
     * notify call.
     */
    public List<GroupChatMessage> getList() {
        return messages;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A message without a sender id counts as someone else's.
        Long from = messages.get(position).from_user_id;
        return from != null && from == App.getApp().getAccount() ? TYPE_ME : TYPE_OTHER;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_ME ? R.layout.message_right : R.layout.message_left;
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final GroupChatMessage message = messages.get(position);
        // Same sender check as the view type, so the content matches the layout that was inflated.
        boolean mine = getItemViewType(position) == TYPE_ME;

        if (mine) {
            holder.contact_avatar.setVisibility(View.GONE);
        } else {
            holder.contact_avatar.setVisibility(View.VISIBLE);
            // Looks the sender up among the group's members; with no group loaded the helper gets
            // null.
            ContactHelper.setContactPhoto(context, groupChat != null ? groupChat.getMemberById(message.from_user_id) : null,
                    holder.contact_avatar, avatarSize);
        }

        String text;
        // Locations and files show fixed strings, photos, videos and GIFs show only their picture,
        // and anything else shows its own text.
        if (message.isLocation()) {
            text = context.getString(mine ? R.string.you_sent_location : R.string.sent_location);
        } else if (message.isFile()) {
            text = context.getString(R.string.sent_file);
        } else if (message.isPhoto() || message.isVideo() || message.isGIF()) {
            text = null;
        } else {
            text = message.message_text;
        }
        holder.message_text.setText(text);
        // Empty text hides the text view, as for picture messages.
        holder.message_text.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);

        // For my own starred message this builds, for example, "10:42 - Sent ★"; other people's
        // messages get the time and the star only.
        String time = message.getShortTime() != null ? message.getShortTime() : "";
        if (mine) {
            time += " - " + context.getString(statusText(message.message_app_status));
        }
        if (message.is_starred != null && message.is_starred) {
            time += " \u2605";
        }
        holder.message_time.setText(time);

        // The picture area appears only for media that has a thumbnail. Otherwise any earlier
        // Glide load on this recycled view is cleared, so a previous row's picture cannot
        // reappear.
        if ((message.isPhoto() || message.isVideo() || message.isGIF()) && !TextUtils.isEmpty(message.message_thumb)) {
            holder.message_img_holder.setVisibility(View.VISIBLE);
            Glide.with(context).load(message.message_thumb).centerCrop().into(holder.message_img);
            holder.video_indicator.setVisibility(message.isVideo() ? View.VISIBLE : View.GONE);
            // The spinner shows while the message is still in the SENDING status.
            holder.message_progress.setVisibility(message.message_app_status == GroupChatMessage.STATUS.SENDING ? View.VISIBLE : View.GONE);
        } else {
            Glide.with(context).clear(holder.message_img);
            holder.message_img_holder.setVisibility(View.GONE);
        }
        // The remove button is hidden for every row.
        holder.remove_btn.setVisibility(View.GONE);

        // Listeners are set again on each bind so they carry the message now in this row.
        // messageListener is read at tap time, so it may be set after binding.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messageListener != null) {
                    messageListener.onMessageClicked(message);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (messageListener != null) {
                    messageListener.onMessageLongPress(message);
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    /**
     * Maps a send status to its label; any value other than the four listed cases shows as seen.
     */
    private static int statusText(int status) {
        switch (status) {
            case GroupChatMessage.STATUS.FAILED:
                return R.string.failed;
            case GroupChatMessage.STATUS.SENDING:
                return R.string.sending;
            case GroupChatMessage.STATUS.SENT:
                return R.string.sent;
            case GroupChatMessage.STATUS.DELIVERED:
                return R.string.delivered;
            default:
                return R.string.seen;
        }
    }

    /**
     * onBindViewHolder touches most of these fields for both kinds of row, so both row layouts
     * need these ids.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView contact_avatar;
        final TextView message_text;
        final TextView message_time;
        final View remove_btn;
        final ImageView message_img;
        final View message_img_holder;
        final View message_progress;
        final View video_indicator;

        ViewHolder(View itemView) {
            super(itemView);
            contact_avatar = itemView.findViewById(R.id.contact_avatar);
            message_text = itemView.findViewById(R.id.message_text);
            message_time = itemView.findViewById(R.id.message_time);
            remove_btn = itemView.findViewById(R.id.remove_btn);
            message_img = itemView.findViewById(R.id.message_img);
            message_img_holder = itemView.findViewById(R.id.message_img_holder);
            message_progress = itemView.findViewById(R.id.message_progress);
            video_indicator = itemView.findViewById(R.id.video_indicator);
        }
    }
}
