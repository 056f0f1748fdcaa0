/*
 * Shows one row per conversation thread, each represented by a Message: the sender name, an
 * optional destination number, the avatar, a preview of the last message and its time. Unread
 * threads, where read is 0, have their name, preview and time in bold. setEditMode shows or hides
 * a remove button on every row; pressing it reports onThreadDeleted and drops the entry from the
 * adapter's list. Row taps and long presses are forwarded to the MessagesThreadListener. Every row
 * uses the same layout even though getItemViewType separates the user's own messages from the
 * rest.
 */
package com.norrenix.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.norrenix.R;
import com.norrenix.models.Message;
import com.norrenix.utils.ContactHelper;
import com.norrenix.utils.MessageHelper;
import com.norrenix.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

public class MessageThreadAdapter extends RecyclerView.Adapter<MessageThreadAdapter.ViewHolder> {


    /**
     * Caches the row's child views; contact_name is bound to the view with id number.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View itemView;
        public TextView contact_name;
        public TextView destination_name;
        public ImageView contact_avatar;
        public TextView last_message;
        public ImageButton remove_btn;
        public TextView timestamp;

        public ViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;

            contact_name = itemView.findViewById(R.id.number);
            destination_name = itemView.findViewById(R.id.destination);
            contact_avatar = itemView.findViewById(R.id.contact_avatar);
            last_message = itemView.findViewById(R.id.last_msg);
            timestamp = itemView.findViewById(R.id.timestamp);
            remove_btn = itemView.findViewById(R.id.remove_btn);
        }
    }


    private Context context;
    private List<Message> messages;
    private boolean editMode;
    private MessagesThreadListener messagesThreadListener;
    /**
     * Background color for the round letter avatars, taken from primary_dark.
     */
    private int blueColor;
    private int blackColor;
    private int textColor;
    private int avatarSize;
    private String sent_you_location;
    private String you_sent_location;
    /**
     * Shown as the contact name when the display name is "0" or "+0".
     */
    private String appName;

    /**
     * Callbacks for a row tap, a row long press and a press on the row's remove button.
     */
    public interface MessagesThreadListener {
        void onThreadSelected(Message message);
        void onThreadLongPress(Message message);
        void onThreadDeleted(Message message);
    }

    public MessageThreadAdapter(Context ctx) {
        context = ctx;

        // The adapter owns this list; setList copies the given elements into it.
        messages = new ArrayList<>();

        appName = ctx.getString(R.string.app_name);
        blueColor = ctx.getResources().getColor(R.color.primary_dark);
        blackColor = ctx.getResources().getColor(R.color.solid_black);
        textColor = ctx.getResources().getColor(R.color.text_color);
        avatarSize = ctx.getResources().getDimensionPixelSize(R.dimen.contact_size);

        sent_you_location = ctx.getString(R.string.sent_location);
        you_sent_location = ctx.getString(R.string.you_sent_location);

    }

    public void setList(List<Message> list) {
        messages.clear();
        messages.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {


        Message message = messages.get(position);

        // The user's own messages get type 1, and the rest get the default type of
        // RecyclerView.Adapter, which is 0; onCreateViewHolder ignores the type, so it only splits
        // holders into separate recycling pools.
        if (message.remote_id == null) {
            //My Message
            return 1;
        }

        return super.getItemViewType(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating with the parent and attachToRoot false gives the row the RecyclerView's layout
        // params without attaching it.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_thread_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final Message message = messages.get(position);

        // When the display name is null the name view is not updated and keeps its current text.
        if (message.getDisplayName() != null) {

            String text = "";
            // Compared ignoring case, a display name of "0" or "+0" is replaced by the app name;
            // for example "+0" shows the app name, while "Ana" shows "Ana".
            if (!"0".equalsIgnoreCase(message.getDisplayName()) && !"+0".equalsIgnoreCase(message.getDisplayName())) {
                text += message.getDisplayName();
            } else {
                text += appName;
            }
            holder.contact_name.setText(text);
        }

        if (message.destination != null) {

            String text = "";
            // Every destination except "hide" (in any case) gets a leading plus sign: "123" is
            // shown as "+123", and "hide" is shown as is.
            if (!"hide".equalsIgnoreCase(message.destination)) {
                text += "+";
            }
            text += message.destination;
            holder.destination_name.setText(text);
            holder.destination_name.setVisibility(View.VISIBLE);
        } else {
            holder.destination_name.setVisibility(View.GONE);
        }

        // Avatar order: the message's avatar URI, then a round letter from the upper-cased display
        // name when ContactHelper accepts it, then the placeholder image.
        if (message.getAvatarUri() != null) {
            holder.contact_avatar.setImageURI(message.getAvatarUri());
        } else if (ContactHelper.isValidContactName(message.getDisplayName())) {

            TextDrawable drawable = TextDrawable.builder()
                    .beginConfig()
                    .width(avatarSize)
                    .height(avatarSize)
                    .endConfig()
                    .buildRound(message.getDisplayName().toUpperCase().substring(0, 1), blueColor);
            holder.contact_avatar.setImageDrawable(drawable);
        } else {
            holder.contact_avatar.setImageResource(R.drawable.empty_contact_avatar);
        }

        // The preview uses fixed labels for location, video and photo messages; plain text is
        // written only through MessageHelper.formatMessage, with false where MessageAdapter passes
        // true. A null body leaves the preview unchanged.
        if (message.body != null) {

            if (message.isLocation()) {
                // messages.get(position) is the same element as message, so this is the
                // own-versus-incoming test on remote_id.
                holder.last_message.setText(
                        (messages.get(position).remote_id == null) ? you_sent_location : sent_you_location
                );
            } else if(message.isVideo()){
                holder.last_message.setText(context.getString(R.string.video_message));
            } else if(message.isPhoto()){
                holder.last_message.setText(context.getString(R.string.photo_message));
            } else {

                MessageHelper.formatMessage(message.body, holder.last_message, false);

            }
        }

        // When the time cannot be formatted the timestamp is cleared and hidden, so a recycled row
        // shows no old time.
        String time = StringHelper.formatMessageTime(message.date);
        if (time != null) {
            holder.timestamp.setText(time);
            holder.timestamp.setVisibility(View.VISIBLE);
        } else {
            holder.timestamp.setText("");
            holder.timestamp.setVisibility(View.GONE);
        }

        // Both branches set all three text views, so a recycled row never keeps bold text from an
        // unread thread; any read value other than 0 counts as read.
        if (message.read == 0) {
            holder.last_message.setTypeface(null, Typeface.BOLD);
            holder.timestamp.setTypeface(null, Typeface.BOLD);
            holder.contact_name.setTypeface(null, Typeface.BOLD);
        } else {
            holder.last_message.setTypeface(null, Typeface.NORMAL);
            holder.timestamp.setTypeface(null, Typeface.NORMAL);
            holder.contact_name.setTypeface(null, Typeface.NORMAL);
        }

        if (editMode) {
            holder.remove_btn.setVisibility(View.VISIBLE);
        } else {
            holder.remove_btn.setVisibility(View.GONE);
        }

        // The listener is told first, then the entry at the position captured when this row was
        // bound is removed, and every row is rebound.
        holder.remove_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messagesThreadListener != null) {
                    messagesThreadListener.onThreadDeleted(message);
                }
                messages.remove(position);
                notifyDataSetChanged();
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messagesThreadListener != null) {
                    messagesThreadListener.onThreadSelected(message);
                }
            }
        });

        // Returning true consumes the long press, so no row tap follows it.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (messagesThreadListener != null) {
                    messagesThreadListener.onThreadLongPress(message);
                }
                return true;
            }
        });

    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public void setMessagesThreadListener(MessageThreadAdapter.MessagesThreadListener messagesThreadListener) {
        this.messagesThreadListener = messagesThreadListener;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Rebinds all rows so each visible row's remove button follows the new mode at once.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }
}
