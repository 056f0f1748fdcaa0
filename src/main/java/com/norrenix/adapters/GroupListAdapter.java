/*
 * Binds a list of group chats to RecyclerView rows. Each row shows either a group title or the
 * other member of a one-to-one chat, plus an unread counter, a mute flag, a SIM tint taken from
 * the user's own aliases, and the preview and relative time of the first stored message. setList
 * copies chats into the adapter's own list, onBindViewHolder reads them by position, and
 * updateItem merges fresh data into matching entries and saves them. Row taps go to the
 * AdapterListener, and setEditMode shows or hides each row's remove button by rebinding every row.
 */
package com.norrenix.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrenix.App;
import com.norrenix.R;
import com.norrenix.messaging.GroupChat;
import com.norrenix.messaging.GroupChatMember;
import com.norrenix.messaging.GroupChatMessage;
import com.norrenix.messaging.GroupChatMessageBody;
import com.norrenix.models.Alias;
import com.norrenix.models.AliasList;
import com.norrenix.ui.CircularTextView;
import com.norrenix.utils.ContactHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GroupListAdapter extends RecyclerView.Adapter<GroupListAdapter.ItemHolder> {

	/**
	 * Callback for row taps; it receives the GroupChat that was bound to the tapped row.
	 */
	public static interface AdapterListener {
		void onGroupSelected(GroupChat contact);
	}

	/**
	 * Owned list: setList copies into it rather than keeping the caller's list, and getList hands
	 * out this same instance.
	 */
	private List<GroupChat> groupChatList;
	private boolean editMode;
	private AdapterListener adapterListener;


	private Context context;

	/**
	 * Pixel sizes are read once from dimension resources and passed to ContactHelper when loading
	 * the main avatar and the last-sender avatar.
	 */
	private int avatarSize;
	private int lastMessageAvatarSize;
	private boolean load=false;
	/**
	 * Aliases are fetched once at construction and used to tint the SIM icon by matching member
	 * numbers against each alias's number.
	 */
	public final AliasList aliasList;

	public GroupListAdapter(Context context) {

		aliasList=App.getApp().getAliases();
		this.context = context;
		avatarSize = context.getResources().getDimensionPixelSize(R.dimen.contact_size);
		lastMessageAvatarSize = context.getResources().getDimensionPixelSize(R.dimen.contact_message_size);

		groupChatList = new ArrayList<>();
	}

	@Override
	public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.group_list_item_new, null, false));
	}

	@Override
	public void onBindViewHolder(ItemHolder holder, int position) {

		// Rows are recycled, so each view below is reset or set on every bind; leaving one out
		// would show values from a previously bound chat.
		final GroupChat groupChat = groupChatList.get(position);

		String color = context.getResources().getString(R.color.primary);

		holder.message_counter.setStrokeWidth(1);
		holder.message_counter.setStrokeColor(color);
		holder.message_counter.setSolidColor(color);

		// Cleared here and refilled only when the last message's sender is found among the
		// members.
		holder.number.setText("");

		holder.icon_sms.setVisibility(View.GONE);

		if (groupChat.isMuted)
			holder.icon_mute.setVisibility(View.VISIBLE);
		else
			holder.icon_mute.setVisibility(View.GONE);

		if (groupChat != null){
			// The counter shows the raw count, e.g. 3 unread gives "3"; zero or below hides it.
			if (groupChat.unread_messages_count>0){
				holder.message_counter.setText(groupChat.unread_messages_count+"");
				holder.message_counter.setVisibility(View.VISIBLE);
			}
			else
				holder.message_counter.setVisibility(View.GONE);

		} else
			holder.message_counter.setVisibility(View.GONE);

		holder.group_name.setVisibility(View.GONE);

		holder.last_message_avatar.setVisibility(View.GONE);

		// More than two members is treated as a group; two or fewer, or a null member list, is
		// shown as a one-to-one chat.
		if (groupChat.group_members!=null && groupChat.group_members.size()>2){

			holder.contact_avatar.setImageResource(R.drawable.avatar_group);

			holder.group_name.setText(groupChat.group_name);


			// my sim color

			if (aliasList != null) {

				// Nested scan: every member's number is compared with every alias, and the last
				// match with a non-null color wins. For example, if members A and B both match
				// colored aliases, B's color is kept; with no match the initial value is applied
				// as the filter.
				int color2=1;
				for (GroupChatMember cm : groupChat.group_members) {



					for (Alias contact : aliasList) {

						if (contact.getNumber().equals(cm.user_no)) {

							if (contact.getColor() != null)
								color2 = Color.parseColor(contact.getColor());
						}

					}



				}
				holder.icon_sim_card.setColorFilter(color2);

			} 


			// display group name

			if (groupChat.getGroupName() != null) {
				// A non-null getGroupName replaces the group_name set above; otherwise the literal
				// "Group" is shown.
				holder.group_name.setText(groupChat.getGroupName());
			}
			else
				holder.group_name.setText("Group");



			holder.group_name.setVisibility(View.VISIBLE);

		} else {

			holder.group_name.setVisibility(View.VISIBLE);

			// Starts from getOtherMember and falls back to the first member; the loop below may
			// still replace this choice.
			GroupChatMember groupChatMember = groupChat.getOtherMember();

			if (groupChatMember == null && groupChat.group_members != null && !groupChat.group_members.isEmpty()) {
				groupChatMember = groupChat.group_members.get(0);
			}

			// A chosen member with no id gets the SMS icon.
			if (groupChatMember!=null && groupChatMember.id==null)
				holder.icon_sms.setVisibility(View.VISIBLE);

			// Each member with a null id, or with an id other than the account's, overwrites the
			// choice, so the last such member in list order wins. A member whose id equals the
			// account only tints the SIM icon from its matching alias.
			if (groupChat.group_members != null)
			for (GroupChatMember cm : groupChat.group_members){

				if (cm.id==null)
					groupChatMember=cm;



				if (cm.id!=null){
					if (App.getApp().getAccount() == cm.id){


						// my sim color

						if (aliasList != null && cm.user_no!=null) {

							int color2=1;

							for (Alias contact : aliasList) {

								if (contact.getNumber().equals(cm.user_no)) {

									if (contact.getColor() != null)
										color2 = Color.parseColor(contact.getColor());
								}

							}


							holder.icon_sim_card.setColorFilter(color2);

						}



					} else
						groupChatMember=cm;
				}
			}



			// Writes the chosen member's display name back into the model, so later reads of
			// group_name on this chat see it.
			if (groupChatMember!=null && groupChatMember.getDisplayName()!=null)

				groupChat.group_name=groupChatMember.getDisplayName();

			if (groupChatMember!=null)
				holder.group_name.setText(groupChatMember.getDisplayName());


			// display other member

			if (groupChatMember!=null){

				// A non-empty url_image hands loading to ContactHelper. Otherwise a number equal
				// to "virtual sim" in any case gets the launcher icon and a title with its first
				// letter upper-cased, e.g. "virtual SIM" becomes "Virtual SIM".
				if (groupChatMember.url_image != null && !groupChatMember.url_image.equals("")) {

					if (holder.contact_avatar != null)
						ContactHelper.setContactPhoto(context, groupChatMember, holder.contact_avatar, avatarSize);

				} else {

					if (groupChatMember!=null && groupChatMember.user_no!=null && groupChatMember.user_no.toLowerCase().equals("Virtual SIM".toLowerCase())) {

						holder.contact_avatar.setBackgroundColor(Color.WHITE);
						holder.contact_avatar.setImageResource(R.drawable.ic_launcher);
						holder.group_name.setText(groupChatMember.user_no.substring(0, 1).toUpperCase() + groupChatMember.user_no.substring(1));

					} else
						holder.contact_avatar.setImageResource(R.drawable.empty_contact_avatar);

				}

			} else
				holder.contact_avatar.setImageResource(R.drawable.empty_contact_avatar);

		}

		// Only the first entry of messages feeds the preview, so the list's order decides which
		// message shows.
		String source_date_str = "";

		if (groupChat.messages!=null && groupChat.messages.size()>0){


			GroupChatMessage message=groupChat.messages.get(0);

			// If getShortTime is null the string stays empty, parsing throws, date stays 0 and the
			// timestamp is blanked.
			if (message.getShortTime() != null) {
				source_date_str = message.getUtcDiffTimeAndDate();
			}

			// Parsed in the device's default time zone; any string not matching this pattern is
			// caught and leaves date at 0.
			DateFormat source_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			long date = 0;
			try {
				Date d = source_format.parse(source_date_str);
				date = d.getTime();

			} catch (Exception e) {
				e.printStackTrace();
			}
			if (date > 0) {
				holder.timestamp.setText(DateUtils.getRelativeTimeSpanString(date, System.currentTimeMillis(), 262144L));


			} else
				holder.timestamp.setText("");


			// Media types get a fixed caption, prefixed with "You" when isUserSender is true; all
			// other types render message_text as HTML, with null becoming empty text.
			if (message.message_app_type==GroupChatMessageBody.TYPE_LOCATION){
				holder.destination.setText(isUserSender(message) ? "You sent location" : "sent location");
			}
			else
			if (message.message_app_type==GroupChatMessageBody.TYPE_PHOTO){
				holder.destination.setText(isUserSender(message) ? "You sent photo" : "sent photo");
			}
			else
			if (message.message_app_type==GroupChatMessageBody.TYPE_VIDEO){
				holder.destination.setText(isUserSender(message) ? "You sent video" : "sent video");
			}
			else
			if (message.message_app_type==GroupChatMessageBody.TYPE_FILE){
				holder.destination.setText(isUserSender(message) ? "You sent file" : "sent file");
			}
			else
				if (message.message_app_type==GroupChatMessageBody.TYPE_GIF){
					holder.destination.setText(isUserSender(message) ? "You sent GIF" : "sent GIF");
				}

			else {

				String text="";
				if (message.message_text!=null)
					text=message.message_text;

				holder.destination.setText(Html.fromHtml(text));


			}

			// Reset before the member scan, so a sender not found among the members leaves the
			// placeholder avatar and an empty name.
			holder.last_message_avatar.setImageResource(R.drawable.empty_contact_avatar);
			holder.number.setText("");

			if (groupChat.group_members != null)
			for (GroupChatMember cm : groupChat.group_members) {

				if (cm.id!=null&&message.from_user_id!=null && cm.id.equals(message.from_user_id)) {
					if (holder.last_message_avatar != null)
						ContactHelper.setContactPhoto(context, cm, holder.last_message_avatar, lastMessageAvatarSize);

					if (cm!=null && cm.getDisplayName()!=null)
						holder.number.setText(cm.getDisplayName());

				}
			}

			holder.last_message_avatar.setVisibility(View.VISIBLE);

		}
		else {
			holder.destination.setText("No messages");

			if (groupChat.getShortTime() != null) {
				source_date_str = groupChat.getUtcDiffTimeAndDate();
			}

			DateFormat source_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			// created_at, when set, overrides the string from getUtcDiffTimeAndDate. Formatting it
			// and parsing it back drops milliseconds, e.g. 12:00:00.750 becomes 12:00:00.
			if (groupChat.created_at!=null){
				source_date_str = source_format.format(groupChat.created_at);
			}

			long date = 0;
			try {
				Date d = source_format.parse(source_date_str);
				date = d.getTime();

			} catch (Exception e) {
				e.printStackTrace();
			}
			if (date > 0) {
				holder.timestamp.setText(DateUtils.getRelativeTimeSpanString(date, System.currentTimeMillis(), 262144L));


			} else
				holder.timestamp.setText("");


		}

	// setEditMode rebinds all rows, so this visibility follows the flag.
	if (editMode)
		holder.remove_btn.setVisibility(View.VISIBLE);
	else
		holder.remove_btn.setVisibility(View.GONE);



	// A new listener is set on every bind and captures the chat for this position, so a recycled
	// row reports the chat it now shows.
	holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(adapterListener != null) {
					adapterListener.onGroupSelected( groupChat);
				}
			}
		});
	}


	/**
	 * Updates every entry whose id equals the given chat's id through updateContent, then saves
	 * it; a null argument does nothing, and this method does not notify the adapter.
	 */
	public void updateItem(GroupChat groupChat){

		if (groupChat!=null){

			for (GroupChat g:groupChatList){

				// g.id is dereferenced, so every listed chat needs a non-null id.
				if (g.id.equals(groupChat.id)){

					groupChatList.get(groupChatList.indexOf(g)).updateContent(groupChat);
					groupChatList.get(groupChatList.indexOf(g)).save();

				}

			}

		}



	}

	@Override
	public int getItemCount() {
		return groupChatList.size();
	}

	/**
	 * True only when the sender id is present and its long value equals the current account; a
	 * null message or null sender counts as not sent by the user.
	 */
	private boolean isUserSender(GroupChatMessage message) {
		return (message!=null && message.from_user_id!=null && App.getApp().getAccount()==message.from_user_id.longValue());

	}

	/**
	 * Copies the given items into the owned list, and null just empties it; the full rebind
	 * follows either way.
	 */
	public void setList(List<GroupChat> groupChatList) {
		this.groupChatList.clear();
		if(groupChatList != null) {
			this.groupChatList.addAll(groupChatList);
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns the live internal list, so changes made through it are not announced to the
	 * RecyclerView.
	 */
	public List<GroupChat> getList() {
		return this.groupChatList;
	}



	public boolean isEditMode() {
		return editMode;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		notifyDataSetChanged();
	}

	public void setAdapterListener(AdapterListener adapterListener) {
		this.adapterListener = adapterListener;
	}

	/**
	 * Looks up the row's views once per inflation so that each bind can skip repeated lookups.
	 */
	public static class ItemHolder extends RecyclerView.ViewHolder {

		public final ImageView contact_avatar;
		public final TextView number;
		public final TextView destination;
		public final TextView timestamp;
		public final TextView last_msg;
		public final View remove_btn;
		public final ImageView last_message_avatar;
		public final TextView group_name;
		public final CircularTextView message_counter;

		public final ImageView icon_mute;

		public final ImageView icon_sms;
		public final ImageView icon_sim_card;

		public ItemHolder(View itemView) {
			super(itemView);
			contact_avatar = (ImageView)itemView.findViewById(R.id.contact_avatar);
			number = (TextView)itemView.findViewById(R.id.number);
			destination = (TextView)itemView.findViewById(R.id.destination);
			last_msg = (TextView)itemView.findViewById(R.id.last_msg);
			timestamp = (TextView)itemView.findViewById(R.id.timestamp);
			remove_btn = itemView.findViewById(R.id.remove_btn);
			last_message_avatar = (ImageView)itemView.findViewById(R.id.last_message_avatar);
			group_name = (TextView)itemView.findViewById(R.id.group_name);
			message_counter = (CircularTextView)itemView.findViewById(R.id.message_counter);
			icon_mute = (ImageView)itemView.findViewById(R.id.icon_mute);
			icon_sms = (ImageView)itemView.findViewById(R.id.icon_sms);
			icon_sim_card = (ImageView)itemView.findViewById(R.id.icon_sim_card);

		}
	}


	/**
	 * Decodes a member's image bytes off the main thread, then sets the bitmap on the given view
	 * in onPostExecute, which runs on the main thread.
	 */
	private class LongOperation extends AsyncTask<Void, Void, Void> {


		ImageView im = null;
		Bitmap bm = null;
		GroupChatMember contact = null;

		public LongOperation(ImageView im, Bitmap bm, GroupChatMember contact) {
			this.im = im;
			this.bm = bm;
			this.contact = contact;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Replaces any bitmap passed to the constructor; contact.image must be non-null.
			bm = BitmapFactory.decodeByteArray(contact.image, 0, contact.image.length);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			im.setImageBitmap(bm);

		}

	}



}
