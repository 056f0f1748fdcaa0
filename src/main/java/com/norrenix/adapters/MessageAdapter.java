/*
 * Binds chat messages to a RecyclerView, using the right-hand layout for messages without a
 * remote_id and the left-hand layout for the rest. Each bind fills the avatar, a timestamp
 * followed by status text from MessageHelper, and either the message body or a location or file
 * label. Photo and video messages that have a thumbnail URL get the thumbnail loaded through Glide
 * in place of the text. addMessage inserts at index 0, so the newest message sits at the front of
 * the list. Taps and long presses go to the MessagesListener, and every bind sets or clears each
 * listener because holders are recycled between messages of different kinds.
 */
package com.norrenix.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.android.volley.ui.NetworkImageViewPlus;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.nineoldandroids.view.ViewHelper;
import com.norrenix.App;
import com.norrenix.R;
import com.norrenix.models.Message;
import com.norrenix.utils.ContactHelper;
import com.norrenix.utils.ImageHelper;
import com.norrenix.utils.MessageHelper;
import com.norrenix.utils.StringHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {

    /**
     * View type values returned by getItemViewType and mapped to a layout in onCreateViewHolder:
     * MESSAGE_TYPE_ME selects message_right, anything else message_left.
     */
    private static final int MESSAGE_TYPE_USER = 0;
    private static final int MESSAGE_TYPE_ME = 1;

    /**
     * Callbacks for a long press on any message, a tap on a photo or video thumbnail, and a tap on
     * a location message.
     */
    public interface MessagesListener {
        void onMessageLongPress(Message message);
        void onImageClicked(Message message);
        void onLocationClicked(Message message);
    }


    /**
     * Holds the child views of either message layout; both layouts are read with the same ids, so
     * one holder class serves both view types.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final View itemView;
        public final ImageView contact_avatar;
        public final TextView message_text;
        public ImageButton remove_btn;
        public final TextView timestamp;
        public final NetworkImageViewPlus message_img;
        public final View message_img_holder;
        public final View message_progress;
        public final View video_indicator;

        public ViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;

            contact_avatar = (ImageView)itemView.findViewById(R.id.contact_avatar);
            message_text = (TextView)itemView.findViewById(R.id.message_text);
            remove_btn = (ImageButton)itemView.findViewById(R.id.remove_btn);
            timestamp = (TextView)itemView.findViewById(R.id.message_time);
            message_img = (NetworkImageViewPlus) itemView.findViewById(R.id.message_img);
            message_img_holder = itemView.findViewById(R.id.message_img_holder);
            message_progress = itemView.findViewById(R.id.message_progress);
            video_indicator = itemView.findViewById(R.id.video_indicator);
        }
    }


    private Context context;
    private List<Message> messages;
    /**
     * Read only when binding, to show or hide remove_btn on each row.
     */
    private boolean editMode;
    /**
     * Background color for the round letter avatars, taken from primary_dark.
     */
    private int blueColor;
    private MessagesListener messagesListener;
    private int avatarSize;
    /**
     * Labels shown instead of the body for location messages, one for incoming and one for
     * outgoing, resolved once from string resources at construction.
     */
    private String sent_you_location;
    private String you_sent_location;

    public MessageAdapter(Context ctx) {
        context = ctx;

        messages = new ArrayList<>();
        blueColor = ctx.getResources().getColor(R.color.primary_dark);
        avatarSize = ctx.getResources().getDimensionPixelSize(R.dimen.contact_size);

        sent_you_location = ctx.getString(R.string.sent_location);
        you_sent_location = ctx.getString(R.string.you_sent_location);

    }

    /**
     * Clears and then copies the given elements, so the adapter never holds the caller's list, and
     * rebinds every row.
     */
    public void setList(List<Message> list) {
        messages.clear();
        messages.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Inserts at the front and notifies only position 0, so existing rows shift down by one
     * without a full rebind.
     */
    public void addMessage(Message message) {
        messages.add(0, message);
        notifyItemInserted(0);
    }

    /**
     * Matches by id through Objects.equals, so a null id matches a message whose id is also null.
     * The removal happens after the loop ends, so the list is not changed while it is being
     * iterated, and notifyItemRemoved updates only that row; when no id matches nothing changes.
     */
    public void removeMessage(Message message) {
        int foundIndex = -1;
        for (Message m : messages) {
            if (Objects.equals(m.getId(), message.getId())) {
                foundIndex = messages.indexOf(m);
                break;
            }
        }
        if (foundIndex >= 0) {
            messages.remove(foundIndex);
            notifyItemRemoved(foundIndex);
        }
    }

    /**
     * Sets the status on the first message whose id equals mid and then rebinds every row so the
     * new status text is shown; an unknown id changes nothing and triggers no refresh.
     */
    public void updateMessageStatus(long mid, int status) {
        boolean found = false;
        for (Message m : messages) {
            if (m.getId() == mid) {
                m.status = status;
                found = true;
                break;
            }
        }
        if (found) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {

        // The view type is decided only by whether remote_id is null; the rest of the message
        // plays no part.
        Message message = messages.get(position);

        if (message.remote_id == null) {
            //My Message
            return MESSAGE_TYPE_ME;
        }

        return MESSAGE_TYPE_USER;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Starts from message_left for incoming messages; inflating with the parent and
        // attachToRoot false gives the row the RecyclerView's layout params without attaching it.
        int resLayout = R.layout.message_left;
        if (viewType == MESSAGE_TYPE_ME) {
            resLayout = R.layout.message_right;
        }

        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(resLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final Message message = messages.get(position);

        // Outgoing rows use the profile avatar: the remote profile photo first, then a round
        // letter drawable from the full name, then the placeholder image, which is also used when
        // there is no profile data.
        if (getItemViewType(position) == MESSAGE_TYPE_ME) {

            if (App.getApp().getProfileData() != null) {

                if(App.getApp().getProfileData().url_image != null) {

                    // ImageHelper receives the avatar view wrapped in a WeakReference together
                    // with the profile image URL and the avatar size.
                    ImageHelper.loadRemotePhoto(context, new WeakReference<ImageView>(holder.contact_avatar),
                            App.getApp().getProfileData().url_image, avatarSize);

                }else if(App.getApp().getProfileData().getFullName() != null
                        && ContactHelper.isValidContactName(App.getApp().getProfileData().getFullName())) {
                    // The letter is the first character of the upper-cased full name; for example,
                    // a full name of "jo doe" gives a round "J" on the primary_dark color.
                    TextDrawable drawable = TextDrawable.builder()
                            .beginConfig()
                            .width(avatarSize)
                            .height(avatarSize)
                            .endConfig()
                            .buildRound(App.getApp().getProfileData().getFullName().toUpperCase().substring(0, 1), blueColor);
                    holder.contact_avatar.setImageDrawable(drawable);
                } else {
                    holder.contact_avatar.setImageResource(R.drawable.empty_contact_avatar);
                }
            } else {
                holder.contact_avatar.setImageResource(R.drawable.empty_contact_avatar);
            }

        } else {

            // Incoming rows follow the same order with the sender's data: the message's avatar
            // URI, then a letter drawable when ContactHelper accepts the display name, then the
            // placeholder.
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

        }

        // The status text is joined straight after the time with no separator; when the time is
        // null the whole timestamp view is hidden, so the status is not shown either.
        String time = StringHelper.formatMessageTime(message.date);
        String status = MessageHelper.getMessageStatus(context, message);
        if (time != null) {
            holder.timestamp.setText(time+status);
            holder.timestamp.setVisibility(View.VISIBLE);
        } else {
            holder.timestamp.setText("");
            holder.timestamp.setVisibility(View.GONE);
        }

        // Clears the row click listener before the branches below, so after recycling only
        // location rows end up with a row-level tap handler.
        holder.itemView.setOnClickListener(null);
        if (message.body != null) {

            if (message.isLocation()) {

                // The outgoing or incoming label is chosen by the same view type test that chose
                // the layout.
                holder.message_text.setText(
                        (getItemViewType(position) == MESSAGE_TYPE_ME) ? you_sent_location : sent_you_location
                );
                // Location rows show the ic_action_room icon at the end of the text, and tapping
                // anywhere on the row reports the location.
                holder.message_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_room, 0);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (messagesListener != null) {
                            messagesListener.onLocationClicked(message);
                        }
                    }
                });

            }else if(message.isFile()) {
                // File messages show a fixed sent_file label instead of their body.
                holder.message_text.setText(context.getString(R.string.sent_file));
            }else{
                // Plain text: the raw body is set first, then MessageHelper.formatMessage
                // processes it for this view; the end drawable is cleared because a recycled
                // location row may still carry the room icon.
                holder.message_text.setText(message.body);
                MessageHelper.formatMessage(message.body, holder.message_text, true);
                holder.message_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

        } else {
            // A null body leaves an empty text view with no drawable, so nothing from a recycled
            // row shows through.
            holder.message_text.setText("");
            holder.message_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // The image branch needs both a photo type and a thumbnail URL; a photo without a
        // thumbnail URL falls through to the plain text branch at the end.
        if (message.isPhoto() && MessageHelper.getThumbUrl(message) != null) {

            Log.i("VSIM", "LOAD IMAGE "+MessageHelper.getThumbUrl(message));
            // Glide is given the application's base context, so the request is bound to the
            // application rather than to an activity; thumbnail(0.1f) first shows a copy at a
            // tenth of the size, and DiskCacheStrategy.RESOURCE stores the decoded, transformed
            // image on disk.
            Glide.with(App.getApp().getBaseContext())
                    .load(MessageHelper.getThumbUrl(message))
                    .thumbnail(0.1f)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .centerCrop()
                    .into(new DrawableImageViewTarget(holder.message_img) {
                        @Override
                        public void onResourceReady(Drawable resource,
                                                    Transition<? super Drawable> transition) {
                            super.onResourceReady(resource, transition);

                        }
                    });

            // The image area is shown and its tap reports the message through onImageClicked.
            holder.message_img_holder.setVisibility(View.VISIBLE);

            holder.message_img_holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (messagesListener != null) {
                        messagesListener.onImageClicked(message);
                    }
                }
            });

            // The thumbnail takes the place of the text, and the video badge stays hidden for
            // photos.
            holder.message_text.setVisibility(View.GONE);
            holder.video_indicator.setVisibility(View.GONE);

            // When the status equals 32 the progress view is shown and the thumbnail is drawn at
            // half opacity; any other status hides the progress view and restores full opacity.
            if (message.status == 32) {
                holder.message_progress.setVisibility(View.VISIBLE);
                ViewHelper.setAlpha(holder.message_img, 0.5f);
            } else {
                holder.message_progress.setVisibility(View.GONE);
                ViewHelper.setAlpha(holder.message_img, 1.0f);
            }


        } else if (message.isVideo() && MessageHelper.getThumbUrl(message) != null)  {

            Glide.with(App.getApp().getBaseContext())
                    .load(MessageHelper.getThumbUrl(message))
                    .thumbnail(0.1f)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .centerCrop()
                    .into(new DrawableImageViewTarget(holder.message_img) {
                        @Override
                        public void onResourceReady(Drawable resource,
                                                    Transition<? super Drawable> transition) {
                            super.onResourceReady(resource, transition);

                        }
                    });

            holder.message_img_holder.setVisibility(View.VISIBLE);

            holder.message_img_holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (messagesListener != null) {
                        messagesListener.onImageClicked(message);
                    }
                }
            });

            holder.message_text.setVisibility(View.GONE);

            // For videos the progress view and the video badge are never visible together: status
            // 32 shows the progress view, and any other status shows the badge.
            if (message.status == 32) {
                holder.message_progress.setVisibility(View.VISIBLE);
                ViewHelper.setAlpha(holder.message_img, 0.5f);
                holder.video_indicator.setVisibility(View.GONE);
            } else {
                holder.message_progress.setVisibility(View.GONE);
                holder.video_indicator.setVisibility(View.VISIBLE);
                ViewHelper.setAlpha(holder.message_img, 1.0f);
            }


        } else {
            // Messages without a displayable thumbnail hide the image area, drop its tap listener
            // and badge, and show the text again.
            holder.message_img_holder.setVisibility(View.GONE);
            holder.message_img_holder.setOnClickListener(null);
            holder.video_indicator.setVisibility(View.GONE);
            holder.message_text.setVisibility(View.VISIBLE);
        }

        // Photo and video messages take long presses on the image area, other messages on the
        // whole row; the other target is cleared each time so a recycled row carries only one
        // long-press handler.
        if (message.isPhoto() || message.isVideo()) {
            holder.message_img_holder.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (messagesListener != null) {
                        messagesListener.onMessageLongPress(message);
                    }
                    // Returning true consumes the long press, so no normal click is delivered
                    // after it.
                    return true;
                }
            });
            holder.itemView.setOnLongClickListener(null);
        } else {
            holder.message_img_holder.setOnLongClickListener(null);
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (messagesListener != null) {
                        messagesListener.onMessageLongPress(message);
                    }
                    return true;
                }
            });
        }

        // Edit mode is applied to every row during binding.
        if (editMode) {
            holder.remove_btn.setVisibility(View.VISIBLE);
        } else {
            holder.remove_btn.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public void setMessagesListener(MessageAdapter.MessagesListener messagesListener) {
        this.messagesListener = messagesListener;
    }
}
