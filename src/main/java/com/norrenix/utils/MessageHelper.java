/*
 * Stores, queries and syncs chat data. One-to-one messages and threads are written and read
 * through ActiveAndroid Select, Delete and Update queries. Group chat messages and groups are
 * fetched with blocking Volley requests inside a background runnable and saved locally.
 * loadMessages stores messages newer than the last stored id, raises group unread counts,
 * broadcasts the arrival and, for a given group, calls loadGroup. loadGroup refreshes groups and
 * members in one transaction and, when that group is not open, posts a notification with an inline
 * reply action. The notification builder and manager are static fields, and every sendNotification
 * call overwrites them.
 */
package com.norrenix.utils;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.InputFilter;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.toolbox.VolleyTickle;
import com.google.gson.Gson;
import com.norrenix.App;
import com.norrenix.R;
import com.norrenix.activities.LinphoneActivity;
import com.norrenix.activities.NewMessagePopup;
import com.norrenix.messaging.DatabaseHelper;
import com.norrenix.messaging.GroupChat;
import com.norrenix.messaging.GroupChatList;
import com.norrenix.messaging.GroupChatMember;
import com.norrenix.messaging.GroupChatMessage;
import com.norrenix.messaging.GroupChatMessageBody;
import com.norrenix.messaging.GroupChatMessageList;
import com.norrenix.messaging.NotificationBroadcastReceiver;
import com.norrenix.models.Message;
import com.norrenix.models.MessageList;
import com.norrenix.models.MessageThread;
import com.norrenix.network.Api;
import com.norrenix.network.GsonRequest;
import com.norrenix.network.RequestListener;
import com.norrenix.network.VolleyErrorPlus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class MessageHelper
{
	/**
	 * Rebuilt from scratch on every sendNotification call, so only the most recently built
	 * notification is held here.
	 */
	private static NotificationCompat.Builder mBuilder;
	/**
	 * Fetched again from the context on every sendNotification call.
	 */
	private static NotificationManager mNotificationManager;
	public static String REPLY_ACTION = "com.norrenix.notification.directreply.REPLY_ACTION";
	/**
	 * RemoteInput key: the reply action stores typed text under it and getReplyMessage reads it
	 * back, so both sides must use this same key.
	 */
	private static String KEY_REPLY = "key_reply_message";
	private MessageListener messageListener;

	/**
	 * Normalises the numbers, resolves a thread, sets flags and the date, then saves the message
	 * and its thread row. The body must be non-null, because it is tested with startsWith.
	 */
	public static void insertMessage(Message message)
	{
		long thread_id;
		// Address and destination are trimmed, all spaces are removed and one leading plus is
		// dropped, so " +44 7 123" becomes "447123" and lookups by address match.
		if (message.address != null) {
			message.address = message.address.trim();
			message.address = message.address.replace(" ","");
			if (message.address.startsWith("+")) {
				message.address = message.address.substring(1);
			}
		}
		if (message.destination != null) {
			message.destination = message.destination.trim();
			message.destination = message.destination.replace(" ","");
			if (message.destination.startsWith("+")) {
				message.destination = message.destination.substring(1);
			}
		}
		// A non-zero thread id on the message is kept as it is. Otherwise the thread of an earlier
		// message with the same address and destination is used, with 0 meaning none was found.
		thread_id = message.thread_id != 0 ? message.thread_id :
				getThreadIdFromAddress(message.address, message.destination);
		// With no matching earlier message a new thread id is taken: the highest thread row id
		// plus one, for example 8 when the highest is 7, or 1 for an empty table.
		if (thread_id == 0) {
			thread_id = MessageHelper.getLastThreadId();
		}
		message.thread_id = thread_id;
		message.protocol = "";
		// A message that carries a remote_id is stored as unread; one without it is stored as
		// read.
		if (message.remote_id != null) {
			message.read = 0;
		} else {
			message.read = 1;
		}
		// Bodies starting with "VS_FILE" get is_file and is_thumb set, which the photo and video
		// queries below filter on through is_thumb = 1.
		if (message.body.startsWith("VS_FILE")) {
			message.is_file = 1;
			message.is_thumb = 1;
		}
		// The date is always overwritten with the current time, and the thread and message lists
		// are ordered by this value.
		message.date = new Date().getTime();
		message.save();
		// The thread row with the message's thread id is saved, or a new row when none has that
		// id.
		MessageThread messageThread = getThreadyById(message.thread_id);
		if (messageThread == null)
		{
			messageThread = new MessageThread();
		}
		messageThread.save();
	}

	/**
	 * Returns the thread_id of the first stored message with this address, and also this
	 * destination when the destination is non-null. Returns 0 when nothing matches.
	 */
	private static long getThreadIdFromAddress(String address, String destination)
	{
		Message msg;
		if (destination != null) {
			msg = new Select().from(Message.class).where("address = ?", address)
					.where("destination = ?", destination).executeSingle();
		} else {
			msg = new Select().from(Message.class).where("address = ?", address).executeSingle();
		}
		if (msg == null)
		{
			return 0;
		}
		return msg.thread_id;
	}

	/**
	 * Highest MessageThread id plus one; an empty table gives 1.
	 */
	public static long getLastThreadId()
	{
		MessageThread messageThread = new Select().from(MessageThread.class).orderBy("id DESC").executeSingle();
		return (messageThread != null ? messageThread.getId() : 0) + 1;
	}

	public static Message getLastMessage()
	{
		return new Select().from(Message.class).orderBy("date DESC").executeSingle();
	}

	public static List<Message> listAllThreads()
	{
		// Groups the messages by thread_id so each thread appears once, newest date first.
		return new Select().from(Message.class).groupBy("thread_id").orderBy("date DESC").execute();
	}

	public static MessageThread getThreadyById(long id)
	{
		return new Select().from(MessageThread.class).where("id = ?",id).executeSingle();
	}

	public static Message getMessageById(long id)
	{
		return new Select().from(Message.class).where("id = ?",id).executeSingle();
	}

	public static GroupChatMessage getGroupChatMessageById(long id)
	{
		// Matches the server's message_id column, not the local row id.
		return new Select().from(GroupChatMessage.class).where("message_id = ?",id).executeSingle();
	}

	public static List<Message> getMessagesFromThread(long thread_id)
	{
		return new Select().from(Message.class).where("thread_id = ?", thread_id).orderBy("date DESC").execute();
	}

	/**
	 * When no message matches, thread id 0 is queried. insertMessage never stores 0, so the result
	 * is empty for its rows.
	 */
	public static List<Message> getMessagesFromAddress(String address, String destination)
	{
		return getMessagesFromThread(getThreadIdFromAddress(address, destination));
	}

	public static List<Message> getPhotoMessagesFromThread(long thread_id)
	{
		// Photos and videos are told apart by the body. In LIKE an underscore matches any single
		// character, so "VS_FILE:v12" counts as a video, while a thumb body without "_FILE:v",
		// such as "VS_FILE:abc", counts as a photo.
		return new Select().from(Message.class).where("thread_id = ?", thread_id).where("is_thumb = 1").where("body NOT LIKE '%_FILE:v%'").orderBy("date DESC").execute();
	}

	public static List<Message> getVideoMessagesFromAddress(String address, String destination)
	{
		return getVideoMessagesFromThread(getThreadIdFromAddress(address, destination));
	}

	public static List<Message> getVideoMessagesFromThread(long thread_id)
	{
		return new Select().from(Message.class).where("thread_id = ?", thread_id).where("is_thumb = 1").where("body LIKE '%_FILE:v%'").orderBy("date DESC").execute();
	}

	public static List<Message> getPhotoMessagesFromAddress(String address, String destination)
	{
		return getPhotoMessagesFromThread(getThreadIdFromAddress(address, destination));
	}

	/**
	 * All messages of the thread are deleted first, then the thread row with the same id.
	 */
	public static void deleteThread(long id)
	{
		new Delete().from(Message.class).where("thread_id = ?", id).execute();
		MessageThread.delete(MessageThread.class, id);
	}

	public static void deleteMessage(long id)
	{
		new Delete().from(Message.class).where("id = ?", id).execute();
	}

	/**
	 * Called after every fetched message has been inserted and before the message-received
	 * broadcast is sent.
	 */
	public static interface MessageListener
	{
		public void onMessagesReceived();
	}

	public static void loadMessagesFromNetwork(final Context context)
	{
		loadMessagesFromNetwork(context, null);
	}

	/**
	 * On failure only the message-received broadcast is sent, so receivers refresh either way. On
	 * success each message goes through insertMessage in list order, then the listener runs, then
	 * the broadcast is sent.
	 */
	public static void loadMessagesFromNetwork(final Context context, final MessageListener listener)
	{
		Api.getInstance().getMessages(new RequestListener<MessageList>()
		{
			@Override
			public void onRequestFailure(VolleyErrorPlus error)
			{
				Intent intent = new Intent("com.virtualsimapp.messagereceived");
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			}

			@Override
			public void onRequestSuccess(MessageList messages)
			{
				if (messages != null)
				{
					for (Message message : messages)
					{
						MessageHelper.insertMessage(message);
					}
				}

				if (listener != null)
				{
					listener.onMessagesReceived();
				}

				Intent intent = new Intent("com.virtualsimapp.messagereceived");
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			}
		});
	}

	/**
	 * Returns a suffix such as " - " followed by the sent label for status 16. Messages with a
	 * remote_id, and any status code not listed, give an empty string.
	 */
	public static String getMessageStatus(Context context, Message msg)
	{
		if (msg.remote_id != null)
		{
			return "";
		}
		switch(msg.status) {
			case 64:
				return " - " + context.getString(R.string.failed);
			case 16:
				return " - " + context.getString(R.string.sent);
			case 2:
				return " - " + context.getString(R.string.seen);
			case 0:
			case 1:
			case 3:
				return " - " + context.getString(R.string.delivered);
			case 32:
				return " - " + context.getString(R.string.sending);
			default:
				return "";
		}
	}

	public static String getThumbUrl(Message message)
	{
		return getMessageFile(message, true);
	}

	public static String getMessageImage(Message message)
	{
		return getMessageFile(message, false);
	}

	private static String getMessageFile(Message message, boolean thumb)
	{
		if (message.body != null)
		{
			if (message.body.contains("VSL_FILE"))
			{
				return "file://" + message.body.replace("VSL_FILE:", "");
			}
			String url = App.getApp().getApiUrl() + "getfile.php";
			String file_id = message.body.replace("VS_FILE:", "");
			String thumb_str = (thumb ? "1" : "0");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", Long.toString(App.getApp().getAccount())));
			params.add(new BasicNameValuePair("app_hash", StringHelper.getSha256(App.getApp().getRegId())));
			params.add(new BasicNameValuePair("platform", App.getApp().getPlatform()));
			params.add(new BasicNameValuePair("file", file_id));
			params.add(new BasicNameValuePair("thumb", thumb_str));
			String paramString = URLEncodedUtils.format(params, "UTF-8");
			url += "?" + paramString;

			return url;
		}
		return null;
	}

	/**
	 * Sums unread_messages_count over the group chats whose count is above zero. Rows in the
	 * one-to-one Message table are not counted.
	 */
	public static int getUnreadMessageCount()
	{
		List<GroupChat> groupChats = new Select().from(GroupChat.class).where("unread_messages_count > ?", "0").execute();
		int unreadMessageCount = 0;
		if (groupChats != null) {
			for (GroupChat groupChat : groupChats) {
				unreadMessageCount += groupChat.unread_messages_count;
			}
		}
		return (groupChats != null) ? unreadMessageCount : 0;
	}

	public static void deleteAllThreads()
	{
		new Delete().from(MessageThread.class).execute();
	}

	public static void deleteAllMessages()
	{
		new Delete().from(Message.class).execute();
	}

	/**
	 * Uses the app name as the clip label. Any exception, for example a missing clipboard service,
	 * gives false instead of propagating.
	 */
	public static boolean copyToClipboard(Context context, String string)
	{
		try {
			ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText(context.getString(R.string.app_name), string);
			clipboard.setPrimaryClip(clip);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static void formatMessage(String string, TextView textView, boolean isInbox)
	{
		if (isInbox)
		{
			String foramttedString = string.replace("vsim://numbers", "<a href=\"vsim://numbers\">numbers</a>")
					.replace("vsim://register", "<a href=\"vsim://register\">register</a>")
					.replace("vsim://buynumber", "<a href=\"vsim://buynumber\">buynumber</a>")
					.replace("vsim://buycredit", "<a href=\"vsim://buycredit\">buycredit</a>")
					.replace("vsim://regnumber", "<a href=\"vsim://regnumber\">regnumber</a>");
			textView.setText(Html.fromHtml(foramttedString));
			textView.setMovementMethod(LinkMovementMethod.getInstance());
			textView.setLinksClickable(true);
		} else {
			String foramttedString = string.replace("vsim://numbers", "<b>numbers</b>")
					.replace("vsim://register", "<b>register</b>")
					.replace("vsim://buynumber", "<b>buynumber</b>")
					.replace("vsim://buycredit", "<b>buycredit</b>")
					.replace("vsim://regnumber", "<b>regnumber</b>");
			textView.setText(Html.fromHtml(foramttedString));
		}
	}

	/**
	 * If a LengthFilter already exists, it is replaced inside the array returned by getFilters and
	 * the method returns without calling setFilters. Otherwise the array is copied one slot longer
	 * with the new filter last, so two filters become three.
	 */
	public static void setMaxLength(EditText editText, int length)
	{
		InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(length);
		InputFilter[] filterArray = editText.getFilters();
		if (filterArray != null) {
			for (int i = 0; i < filterArray.length; i++) {
				if (filterArray[i] instanceof InputFilter.LengthFilter) {
					filterArray[i] = lengthFilter;
					return;
				}
			}
			InputFilter[] newFilterArray = new InputFilter[filterArray.length + 1];
			System.arraycopy(filterArray, 0, newFilterArray, 0, filterArray.length);
			newFilterArray[newFilterArray.length - 1] = lengthFilter;
			editText.setFilters(newFilterArray);
		} else {
			// A null filter array is replaced with a single-element array holding only the length
			// filter.
			editText.setFilters(new InputFilter[]{lengthFilter});
		}
	}

	private static GroupChat getGroupChatById(Long groupId)
	{
		// Looks up by the group_id column, not the ActiveAndroid row id.
		return new Select().from(GroupChat.class).where("group_id = ?", groupId).executeSingle();
	}

	/**
	 * All work runs in a runnable on AsyncTask's executor, because the requests below block until
	 * the server answers. A non-null groupId also triggers loadGroup for that group once the
	 * messages are saved.
	 */
	public static void loadMessages(final Long groupId, final Context c)
	{
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		final Gson gson = GsonRequest.defaultBuilder().create();
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				Long lastMessageId = 0L;
				GroupChatMessage lastMessage;
				// A null or non-positive groupId searches the latest stored message across all
				// groups. Note that groupId 0 is still sent as group_id further down.
				if (groupId != null && groupId > 0)
				{
					lastMessage = new Select().from(GroupChatMessage.class)
							.where("message_id NOT NULL")
							.where("group_id = ?", groupId)
							.orderBy("id DESC")
							.executeSingle();
				} else {
					lastMessage = new Select().from(GroupChatMessage.class)
							.where("message_id NOT NULL")
							.orderBy("id DESC")
							.executeSingle();
				}

				// The local id of the newest stored message that has a message_id is sent as
				// last_msg_id; with none stored, 0 is sent.
				if (lastMessage != null && lastMessage.id != null)
				{
					lastMessageId = lastMessage.id;
				}

				String url = App.getApp().getApiUrl() + "getmessages.php";

				Log.e("MSG_LOG", "MSG HELPER setplatform google  " + App.getApp().getPlatform());
				// Without a known platform, assume Google when a registration id exists
				if (App.getApp().getPlatform() == null) {
					if (App.getApp().getRegId() != null) {
						Log.e("MSG_LOG", "MSG HELPER setplatform google");
						App.getApp().setPlatform("GOOGLE");
					} else {
						Log.e("MSG_LOG", "MSG HELPER setplatform HUAWEI  " + App.getApp().getRegId());
						App.getApp().setPlatform("HUAWEI");
					}
				}

				List<NameValuePair> params = new ArrayList<>();
				params.add(new BasicNameValuePair("id", Long.toString(App.getApp().getAccount())));
				params.add(new BasicNameValuePair("app_hash", StringHelper.getSha256(App.getApp().getRegId())));
				params.add(new BasicNameValuePair("platform", App.getApp().getPlatform()));
				params.add(new BasicNameValuePair("brand", "Virtual SIM"));
				params.add(new BasicNameValuePair("last_msg_id", lastMessageId.toString()));
				if (groupId != null) {
					params.add(new BasicNameValuePair("group_id", groupId.toString()));
				}
				String paramString = URLEncodedUtils.format(params, "UTF-8");
				url += "?" + paramString;
				// Only the part before '?' is logged, so the query parameters stay out of the log.
				Log.d("MSG_LOG", "URL 4" + url.split("\\?")[0]);

				GsonRequest<GroupChatMessageList> request = new GsonRequest<>(Request.Method.GET,
						url, GroupChatMessageList.class, null, null, null);
				request.setShouldCache(false);

				Api.getInstance().getmRequestTickle().add(request);

				// start() runs the queued request and returns its response directly. A null
				// response, or a status not starting with "2" (204 passes, 304 does not), skips
				// all processing without a broadcast.
				NetworkResponse rsp = Api.getInstance().getmRequestTickle().start();
				if (rsp != null && Integer.toString(rsp.statusCode).startsWith("2")) {
					try {
						GroupChatMessageList messages = gson.fromJson(VolleyTickle.parseResponse(rsp), GroupChatMessageList.class);
						if (messages != null) {
							Log.d("MSG_DEBUG", "MessageHelper rsp:" + rsp);
							List<Long> loadedGroups = new ArrayList<>();
							List<Long> loadedMembers = new ArrayList<>();
							for (GroupChatMessage message : messages) {
								Log.d("MSG_DEBUG", "---------message:" + message);
								// The group row is read before the message is saved, so the unread
								// counter increments below act on this copy.
								GroupChat group = getGroupChatById(message.group_id);
								if (!loadedGroups.contains(message.group_id)) {
									loadedGroups.add(message.group_id);
								}
								if (group != null && group.group_members != null) {
									for (GroupChatMember groupChatMember : group.group_members) {
										if (groupChatMember.id != null) {
											loadedMembers.add(groupChatMember.id);
										}
									}
								}
								DatabaseHelper.getInstance().prepareMessage(message);
								// The single & also reads the preference when the message is not a
								// photo; "save_gallery" defaults to true. The first attachment is
								// downloaded synchronously and saved under its bare file name. An
								// exception here, such as an empty attachment list, lands in the
								// outer catch and ends the whole batch, including the broadcast.
								if (message.isPhoto() & prefs.getBoolean("save_gallery", true)) {
									GroupChatMessageBody body = gson.fromJson(message.msg_body, GroupChatMessageBody.class);
									String attachmentName = getAttachmentFileName(body.attachments.get(0).filename);
									if (attachmentName != null) {
										Bitmap fileBitmap = ImageHelper.getBitmapFromURL(body.attachments.get(0).getDownloadUrl(false));
										FileHelper.createDirectoryAndSaveFile(fileBitmap, attachmentName);
									}
								}


								// A message is stored only when it is from another user, or has
								// type 100, or has type 1. Own messages of other types are
								// dropped. Every stored message raises its group's unread count by
								// one.
								if (message.from_user_id != null && message.from_user_id != App.getApp().getAccount()) {
									message.save();
									if (group != null) {
										group.unread_messages_count++;
										group.save();
									}

								} else if (message.type == 100) {
									message.save();
									if (group != null) {
										group.unread_messages_count++;
										group.save();
									}
								} else if (message.type == 1) {
									message.save();
									if (group != null) {
										group.unread_messages_count++;
										group.save();
									}
								}
							}

							// The broadcast carries the groupId, which may be null, and the
							// notification posted under id 1011 is then cleared.
							sendMessagesLoadedBroadcast(groupId, c);
							NotificationManager manager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
							manager.cancel(1011);

							if (groupId != null) {
								loadGroup(groupId, c);
							}
						} else {
							// When the parsed list is null, loadGroup still runs. With a null
							// groupId it omits group_id and so requests every group.
							loadGroup(groupId, c);
						}
					} catch (Exception e) {
						Log.e("MSG_LOG", "Error:" + e);
					}
				}
			}
		});
	}

	/**
	 * Keeps only the text after the last '/' or '\', so "a/b\c.jpg" gives "c.jpg". Null, an empty
	 * result (as from "dir/"), "." and ".." all give null, and the caller then skips the download.
	 */
	private static String getAttachmentFileName(String filename)
	{
		if (filename == null) {
			return null;
		}
		String name = filename.substring(Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\')) + 1);
		if (name.isEmpty() || name.equals(".") || name.equals("..")) {
			return null;
		}
		return name;
	}

	/**
	 * start() returns the response directly, so this blocks its caller. It is only called from the
	 * background runnable in loadMessages. A null grp omits group_id from the request.
	 */
	private static void loadGroup(final Long grp, final Context context)
	{
		Gson gson = GsonRequest.defaultBuilder().create();

		String urlString = App.getApp().getApiUrl() + "getgroups.php";

		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("id", Long.toString(App.getApp().getAccount())));
		params.add(new BasicNameValuePair("app_hash", StringHelper.getSha256(App.getApp().getRegId())));
		params.add(new BasicNameValuePair("platform", App.getApp().getPlatform()));
		params.add(new BasicNameValuePair("app_name", "Virtual SIM"));
		if (grp != null) {
			params.add(new BasicNameValuePair("group_id", grp.toString()));
		}
		String paramString = URLEncodedUtils.format(params, "UTF-8");
		urlString += "?" + paramString;

		Log.i("MSG_LOG", "loadGroup: " + urlString.split("\\?")[0]);

		GsonRequest<GroupChatList> request = new GsonRequest<>(Request.Method.GET, urlString, GroupChatList.class,
				null, null, null);
		request.setShouldCache(false);

		Api.getInstance().getmRequestTickle().add(request);

		NetworkResponse rsp = Api.getInstance().getmRequestTickle().start();

		if (rsp == null) {
			Log.e("MSG_LOG", "loadGroup: ERRROR RESPONSE null");
		} else {
			if (Integer.toString(rsp.statusCode).startsWith("2")) {
				try {
					GroupChatList groups = gson.fromJson(VolleyTickle.parseResponse(rsp), GroupChatList.class);
					for (GroupChat group : groups) {

						GroupChat oldGroup = null;
						try {
							oldGroup = getGroupChatById(group.id);
						} catch (Exception ignore) {
						}
						// A group already stored keeps its local unread count and mute flag, so
						// saveGroupChats does not overwrite them with the fetched values.
						if (oldGroup != null) {
							group.unread_messages_count = oldGroup.unread_messages_count;
							group.isMuted = oldGroup.isMuted;
						} else { // a new group: its messages from others, stored above, are unread
							group.unread_messages_count = new Select().from(GroupChatMessage.class)
									.where("group_id = ?", group.id).and("from_user_id != ?", App.getApp().getAccount()).execute().size();
						}
					}
					if (groups != null) {
						saveGroupChats(groups, grp, context);
					}
				} catch (Exception e) {
					Log.e("MSG_LOG", "loadGroup: ERRROR PARSE GROUP " + e.getMessage());

				}
			} else {
				Log.e("MSG_LOG", "loadGroup: ERRROR RESPONSE " + rsp.statusCode);

			}
		}
	}

	/**
	 * All groups and members are written in one transaction. Any exception is printed and
	 * endTransaction runs without the success flag, so the whole batch rolls back. The
	 * notification step after the transaction runs either way.
	 */
	private static void saveGroupChats(List<GroupChat> groups, Long grp, Context context)
	{
		ActiveAndroid.beginTransaction();
		try {
			for (GroupChat grpChat : groups) {
				grpChat.save();
				// The stored members are read before they are deleted, so a fetched member with
				// the same id can be matched to its old row.
				List<GroupChatMember> memberList = new Select().from(GroupChatMember.class).where("group_id = ?", grpChat.id).execute();
				new Delete().from(GroupChatMember.class).where("group_id = ?", grpChat.id).execute();
				for (GroupChatMember member : grpChat.group_members) {
					GroupChatMember privMemb = null;
					if (memberList != null) {
						for (GroupChatMember mb : memberList) {
							if (mb != null && member != null && mb.id != null && member.id != null
									&& mb != null && mb.id.equals(member.id)) {
								privMemb = mb;
							}
						}
					}
					member.group_id = grpChat.id;
					// With both contact permissions granted, a member whose number is in the
					// contacts gets the contact's display name. In a two-member group the group
					// name also becomes that name, and the last such member processed wins.
					if (PermissionHelper.hasPermissions(context, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS)) {
						if (ContactHelper.getContactIDFromNumber(member.user_no, context) != ContactHelper.NO_CONTACT_ID) {
							String contactName = ContactHelper.getContactDisplayName(context, member.user_no);
							member.setDisplayName(contactName);
							if (grpChat.group_members.size() == 2) {
								grpChat.group_name = contactName;
							}
						}
					}

					// The matched old row is saved again after the bulk delete, and then the
					// fetched member is saved.
					if (privMemb != null) {
						privMemb.save();
					}
					member.save();
				}
				grpChat.save();

				// The member with the highest last_seen_message_id sets the read line. With 120,
				// every stored message of the group with a message_id up to 120 becomes READ.
				GroupChatMember member = new Select().from(GroupChatMember.class).where("group_id = ?", grpChat.id).orderBy("last_seen_message_id DESC").executeSingle();

				if (member != null && member.last_seen_message_id != null) {
					new Update(GroupChatMessage.class).set("message_app_status = ?", GroupChatMessage.STATUS.READ)
							.where("message_id NOT NULL")
							.where("group_id = ?", grpChat.id)
							.where("message_id <= ?", member.last_seen_message_id)
							.execute();
				}
			}
			ActiveAndroid.setTransactionSuccessful();
			Log.i("MSG_LOG", "ActiveAndroid.setTransactionSuccessful()");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Log.i("MSG_LOG", "finally");
			ActiveAndroid.endTransaction();
		}

		// Notifications are only considered for an explicitly loaded group that is not the thread
		// currently open, and only when that group is not muted.
		if (grp != null && !grp.equals(App.getApp().getCurrMessageThread())) {
			GroupChat grpChat = new Select().from(GroupChat.class).where("group_id = ?", grp).executeSingle();
			if (grpChat != null) {

				if (!grpChat.isMuted) {
					// Newest message in the group that is not from this account, including
					// messages with no sender. The account is compared in its string form.
					GroupChatMessage lastMessage = new Select().from(GroupChatMessage.class)
							.where("group_id = ?", grp)
							.and("(from_user_id != ? OR from_user_id is null)", Long.toString(App.getApp().getAccount())).orderBy("id DESC")
							.executeSingle();

					GroupChatMessage currentMessage = new Select().from(GroupChatMessage.class)
							.where("group_id = ?", grp)
							.orderBy("id DESC")
							.executeSingle();

					if (lastMessage != null) {
						String messageText;
						String senderName;
						GroupChatMember member;
						// A sender id is looked up among members of any group; a message without a
						// sender maps to this group's member that has no user_id.
						if (lastMessage.from_user_id != null) {
							member = new Select().from(GroupChatMember.class).where("user_id = ?", lastMessage.from_user_id).executeSingle();
						} else {
							member = new Select().from(GroupChatMember.class).where("group_id = ?", grp).and("user_id is null").executeSingle();
						}


						if (member != null) {
							senderName = member.getDisplayNameShort();
							// With more than two members the title becomes "short name@group
							// name".
							if (grpChat != null && grpChat.group_members != null && grpChat.group_members.size() > 2) {
								senderName = member.getDisplayNameShort() + "@" + grpChat.getGroupName();
							}

							// Checked in order: file, photo, video, GIF, and only otherwise the
							// message text itself.
							messageText = lastMessage.isFile() ? "Sent a file" : ((lastMessage.isPhoto()) ? "Sent a photo" : (lastMessage.isVideo()) ? "Sent a video" : (lastMessage.isGIF()) ? "Sent a GIF" : lastMessage.message_text);
							Bundle extras = new Bundle();
							extras.putLong("groupId", grp);
							extras.putParcelable("group", grpChat);
							extras.putParcelable("message", lastMessage);
							extras.putParcelable("member", member);
							extras.putInt("ThreadActivity", LinphoneActivity.MESSAGE_ACTIVITY);

							// Messages already marked READ, for example by the last-seen update
							// above, post no notification. The popup opens only when the app is in
							// the background.
							if (lastMessage.message_app_status < GroupChatMessage.STATUS.READ && App.getApp().getCurrMessageThread() != grp)
							{
								// Messages without a sender are marked as read right away
								if (lastMessage.from_user_id == null) {
									new Update(GroupChatMessage.class).set("message_app_status = ?", GroupChatMessage.STATUS.READ)
											.where("message_id = ?", lastMessage.id)
											.execute();
								}
								sendNotification(senderName, messageText, LinphoneActivity.class, extras, grp, context);
								if (!App.getApp().isInForeground()) {
									showPopupMessage(extras, context);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Shown only when "pref_new_message_popup" is on, which is its default. FLAG_ACTIVITY_NEW_TASK
	 * is needed because the context here need not be an Activity.
	 */
	private static void showPopupMessage(Bundle extras, Context context) {
		if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_new_message_popup", true)) {
			Intent i = new Intent(context, NewMessagePopup.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (extras != null) {
				i.putExtras(extras);
			}
			context.startActivity(i);
		}
	}

	/**
	 * extras must be non-null and must hold a "member" parcelable, since both are dereferenced
	 * without checks. The notification id is the group id as an int, so each group keeps one
	 * notification that later calls replace.
	 */
	private static void sendNotification(String title, String msg, Class<?> cls, Bundle extras, Long id, Context context)
	{
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(context, cls);
		if (extras != null) {
			notificationIntent.putExtras(extras);
		}
		GroupChatMember sender = extras.getParcelable("member");
		// Every content intent uses request code 0 and the same target class, so
		// FLAG_UPDATE_CURRENT gives all of them the extras of the newest call.
		PendingIntent pi = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		String replyLabel = context.getString(R.string.send_message);

		// API 26 and up needs the message channel and gets the inline reply action. API 24 and 25
		// get the reply action without a channel. Older versions get no reply action.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationHelper.createMessageChannel(context);
			RemoteInput remoteInput = new RemoteInput.Builder(KEY_REPLY)
					.setLabel(replyLabel)
					.build();
			NotificationCompat.Action actionNew =
					new NotificationCompat.Action.Builder(R.drawable.logo_intro, replyLabel,
							getReplyPendingIntent(extras.getLong("groupId"), context))
							.addRemoteInput(remoteInput).setAllowGeneratedReplies(true).build();
			mBuilder = new NotificationCompat.Builder(context, context.getString(R.string.message_channel_id))
					.setSmallIcon(R.drawable.ic_stat_app).setContentTitle(title).setPriority(NotificationCompat.PRIORITY_HIGH)
					.setWhen(System.currentTimeMillis()).setLights(0xFF0089D0, 1000, 1000)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).setContentText(msg)
					.addAction(actionNew);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			RemoteInput remoteInput = new RemoteInput.Builder(KEY_REPLY)
					.setLabel(replyLabel)
					.build();
			NotificationCompat.Action actionNew =
					new NotificationCompat.Action.Builder(R.drawable.logo_intro, replyLabel,
							getReplyPendingIntent(extras.getLong("groupId"), context))
							.addRemoteInput(remoteInput).setAllowGeneratedReplies(true).build();
			mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_stat_app).setContentTitle(title)
					.setPriority(NotificationCompat.PRIORITY_HIGH).setWhen(System.currentTimeMillis())
					.setLights(0xFF0089D0, 1000, 1000).setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
					.setContentText(msg).addAction(actionNew);
		} else {
			mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_stat_app).setContentTitle(title)
					.setPriority(NotificationCompat.PRIORITY_HIGH).setWhen(System.currentTimeMillis())
					.setLights(0xFF0089D0, 1000, 1000).setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
					.setContentText(msg);
		}
		Bitmap bitmap = null;

		// The sender's image bytes are decoded and cropped to a circle; without bytes the launcher
		// icon is used. If decoding returns null, getCircleBitmap throws, the exception is
		// swallowed and no large icon is set.
		byte[] image = sender.image;
		try {
			if (image != null) {
				bitmap = BitmapFactory.decodeByteArray(sender.image, 0, sender.image.length);
				bitmap = getCircleBitmap(bitmap);
			} else {
				bitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.ic_launcher);
			}
		} catch (Exception ignore) {

		}

		if (bitmap != null) {
			mBuilder.setLargeIcon(bitmap);
		}
		mBuilder.setContentIntent(pi);

		Notification notification = mBuilder.build();
		// Auto-cancel removes the notification once it is tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		mNotificationManager.notify(id.intValue(), notification);

	}

	/**
	 * Draws an oval filling the bitmap's bounds, which is a circle for a square image and an
	 * ellipse otherwise. The input bitmap is recycled, so callers must not use it afterwards.
	 */
	private static Bitmap getCircleBitmap(Bitmap bitmap) {
		final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(output);

		final int color = Color.RED;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		// The output starts fully transparent, so everything outside the oval stays transparent.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawOval(rectF, paint);

		// Keep only the part of the source bitmap that lies inside the oval
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		bitmap.recycle();

		return output;
	}

	/**
	 * The group id is the request code, so each group gets its own reply PendingIntent rather than
	 * sharing one.
	 */
	private static PendingIntent getReplyPendingIntent(Long id, Context context) {
		Intent intent = NotificationBroadcastReceiver.getReplyMessageIntent(context, 1, id);
		return PendingIntent.getBroadcast(context, id.intValue(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE); // mutable: the reply text is added
	}

	/**
	 * Returns the text typed into the reply action, or null when the intent carries no RemoteInput
	 * results.
	 */
	public static CharSequence getReplyMessage(Intent intent) {
		Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
		if (remoteInput != null) {
			return remoteInput.getCharSequence(KEY_REPLY);
		}
		return null;
	}

	/**
	 * Uses the same action as loadMessagesFromNetwork, but adds the groupId extra, which may be
	 * null.
	 */
	private static void sendMessagesLoadedBroadcast(Long groupId, Context c) {
		Intent intent = new Intent("com.virtualsimapp.messagereceived");
		intent.putExtra("groupId", groupId);
		LocalBroadcastManager.getInstance(c).sendBroadcast(intent);
	}
}
