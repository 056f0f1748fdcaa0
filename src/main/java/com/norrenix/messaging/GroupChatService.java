/*
 * Fetches new group-chat messages for the signed-in account, stores them locally through
 * ActiveAndroid, refreshes group and member records from the server, and shows a notification with
 * an inline reply for the newest unread incoming message of the requested group. Work arrives
 * through enqueueWork with an optional "groupId" extra, which onHandleWork stores in the groupId
 * field; loadMessages, loadGroup, saveGroupChats and the notification code all read that field.
 * loadMessages saves messages and raises unread counts, then calls loadGroup directly or through
 * checkGroupAndMembers. loadGroup merges local unread counts and mute flags into the server's
 * groups and hands them to saveGroupChats, which rewrites members in one transaction and then
 * notifies. Both network calls run synchronously on the job thread through the request tickle.
 */
package com.norrenix.messaging;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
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
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.JobIntentService;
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
import com.google.gson.GsonBuilder;
import com.norrenix.App;
import com.norrenix.R;
import com.norrenix.activities.LinphoneActivity;
import com.norrenix.models.Message;
import com.norrenix.network.Api;
import com.norrenix.network.GsonRequest;
import com.norrenix.utils.ContactHelper;
import com.norrenix.utils.FileHelper;
import com.norrenix.utils.ImageHelper;
import com.norrenix.utils.NotificationHelper;
import com.norrenix.utils.PermissionHelper;
import com.norrenix.utils.StringHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.ByteArrayBuffer;

public class GroupChatService extends JobIntentService {

	/**
	 * JobIntentService expects the same job id on every enqueue for this class, and it must differ
	 * from the ids other services use.
	 */
	static final int JOB_ID = 1001; // GCMIntentService has 1000

	private NotificationManager	mNotificationManager;
	private NotificationCompat.Builder	mBuilder;
	/**
	 * Passed into the reply intent; it is 0 until sendNotification first runs, then 1.
	 */
	private int	mNotificationId;
	private int	mMessageId;
	private static final String TAG = "GROUP_CHAT_SERVICE";
	/**
	 * Reloaded at the start of every work item; supplies the save_gallery, sound and vibrate
	 * switches, each defaulting to true.
	 */
	private SharedPreferences	prefs;

	/**
	 * The RemoteInput key the reply actions are built with and getReplyMessage reads back; both
	 * sides must use this same key.
	 */
	private static String KEY_REPLY = "key_reply_message";
	public static String REPLY_ACTION = "com.example.notification.directreply.REPLY_ACTION";
	private GroupChatMessage lastMsgNotif;
	/**
	 * Per-work-item target: null means every group, so requests omit group_id and no notification
	 * is raised.
	 */
	private Long groupId;
	private GsonBuilder gsonBuilder = GsonRequest.defaultBuilder();
	/**
	 * Parses both the response lists and each message's msg_body JSON.
	 */
	private Gson gson = gsonBuilder.create();
	private NotificationHelper noti;

	/**
	 * Static entry point; the intent may carry a long "groupId" extra to limit the work to one
	 * group.
	 */
	public static void enqueueWork (Context context, Intent work) {
		enqueueWork(context, GroupChatService.class, JOB_ID, work);
	}

	/**
	 * Runs on the JobIntentService worker thread. Example: with no extra, getLongExtra returns -1,
	 * groupId becomes null and all groups are polled.
	 */
	@Override protected void onHandleWork (Intent intent) {
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		if (intent != null) {

			Log.i(TAG, "onHandleIntent: group : " + intent.getLongExtra("groupId", -1));
			groupId = intent.getLongExtra("groupId", -1);
			Log.i(TAG, "onHandleIntent: group : " + groupId);

			// -1 is the absent-extra default; mapping it to null is what makes later steps treat
			// the request as covering all groups.
			if (groupId == -1) groupId = null;

			// Nothing is fetched unless the account id is positive.
			if (App.getApp().getAccount() > 0) loadMessages();

		}

	}

	/**
	 * Builds a GET to getmessages.php with the newest stored message id as cursor, blocks for the
	 * reply, and stores each returned message. Photo attachments are downloaded on this thread. It
	 * then broadcasts that messages arrived and refreshes groups when needed.
	 */
	private void loadMessages() {
		// on the job's own thread: the next work item waits, so groupId stays this one's

		String url = App.getApp().getApiUrl() + "getmessages.php";
		List<NameValuePair> params1 = new ArrayList<NameValuePair>();

		// With an empty table the cursor stays 0, so the server is asked for last_msg_id=0.
		Long lastMsgId = Long.valueOf(0);
		GroupChatMessage lastMsg = null;
		// A positive groupId scopes the cursor to that group; otherwise the newest stored message
		// of any group is used. Only rows with a message_id count.
		if (groupId != null && groupId > 0)
			lastMsg = new Select().from(GroupChatMessage.class)
					.where("message_id NOT NULL")
					.where("group_id = ?", groupId)
					.orderBy("id DESC")
					.executeSingle();
		else
			lastMsg = new Select().from(GroupChatMessage.class)
					.where("message_id NOT NULL")
					.orderBy("id DESC")
					.executeSingle();

		if (lastMsg != null && lastMsg.id != null)
			lastMsgId = lastMsg.id;

		// app_hash is the SHA-256 digest of the registration id, as computed by
		// StringHelper.getSha256.
		params1.add(new BasicNameValuePair("id", Long
				.toString(App.getApp().getAccount())));
		params1.add(new BasicNameValuePair("app_hash",
				StringHelper.getSha256(App.getApp().getRegId())));
		params1.add(new BasicNameValuePair("platform",
				App.getApp().getPlatform()));
		params1.add(new BasicNameValuePair("brand", "Virtual SIM"));
		params1.add(new BasicNameValuePair("last_msg_id", lastMsgId
				.toString()));
		if (groupId != null)
			params1.add(new BasicNameValuePair("group_id", groupId
					.toString()));

		// Pairs are URL-encoded in UTF-8 and joined with '&', e.g.
		// id=42&...&last_msg_id=0&group_id=5.
		url =
				url + "?" + URLEncodedUtils.format(params1, "UTF-8");
		Log.d("DEV_B", "1loadMessages: " + App.getApp().getApiUrl() + "getmessages.php");
		GsonRequest sr1 =
				new GsonRequest<GroupChatMessageList>(Request.Method.GET,
						url, GroupChatMessageList.class, null, null, null);
		// Caching is off so each poll reaches the server instead of reusing an earlier reply.
		sr1.setShouldCache(false);
		Api.getInstance().getmRequestTickle().add(sr1);

		// start() runs the queued request on this thread; the code treats its return value as the
		// finished response or null.
		NetworkResponse response =
				Api.getInstance().getmRequestTickle().start();

		// The status is tested by its text: 200 or 204 pass, 304 or 404 do not, and a null
		// response skips all the work.
		if (response != null && Integer.toString(response.statusCode).startsWith("2")) {

			try {
				String json =
						VolleyTickle.parseResponse(response);

				GroupChatMessageList messages =
						gson.fromJson(json, GroupChatMessageList.class);


				Log.d("DEV_A", "groupchatservice rsp:"+response);
				// Gson returns null for an empty body; in that case only the group list is
				// refreshed.
				if (messages != null) {


					// Group ids are kept unique; member ids are appended for every message, so
					// they can repeat.
					List<Long> groupsMessages = new ArrayList<>();
					List<Long> membersMessages = new ArrayList<>();

					for (GroupChatMessage message : messages) {

						Log.d("DEV_A", "---------message:"+message);

						// Looked up before anything is saved. For a group not yet stored this is
						// null, so its unread count is not raised and its members are not
						// gathered.
						GroupChat messageGroup = getGroupChatById(message.group_id);

						if (!groupsMessages.contains(message.group_id))
							groupsMessages.add(message.group_id);

						if (messageGroup != null
								&& messageGroup.group_members != null) {
							for (GroupChatMember member : messageGroup.group_members) {
								if (member.id != null) {
									membersMessages.add(member.id);
								}
							}
						}


						DatabaseHelper.getInstance()
								.prepareMessage(message);

						GroupChatMessage msgx = new Select()
								.from(GroupChatMessage.class)
								.where("id = ?", message.id)
								.orderBy("id DESC")
								.executeSingle();

						// The single & evaluates both sides, so the preference is read for every
						// message. Only the first attachment is downloaded and saved, under its
						// bare file name.
						if (message.isPhoto() & prefs.getBoolean("save_gallery", true)) {
							GroupChatMessageBody messageBody =
									gson.fromJson(message.msg_body, GroupChatMessageBody.class);
							Bitmap bm = ImageHelper.getBitmapFromURL(messageBody.attachments.get(0).getDownloadUrl(false));
							FileHelper.createDirectoryAndSaveFile(bm, attachmentFileName(messageBody.attachments.get(0).filename));

						}

						// Messages from another account are always stored and counted. Messages
						// with a null sender or from this account reach the else branch, where
						// only types 100 and 1 are stored and any other type is dropped.
						if (message.from_user_id != null && message.from_user_id != App
								.getApp()
								.getAccount()) {

							message.save();
							if (messageGroup != null) {
								messageGroup.unread_messages_count++;
								messageGroup.save();
							}

						} else {
							if (message.type == 100) {
								message.save();
								GroupChatMessage msg = new Select()
										.from(GroupChatMessage.class)
										.where("id = ?", message.id)
										.orderBy("id DESC")
										.executeSingle();

								GroupChatMessage lastMsgInGroup = new Select()
										.from(GroupChatMessage.class)
										.where("group_id = ?",
												message.group_id)
										.orderBy("id DESC")
										.executeSingle();


								if (messageGroup != null) {
									messageGroup.unread_messages_count++;
									messageGroup.save();
								}



							} else if (message.type == 1) {
								message.save();

								if (messageGroup != null) {
									messageGroup.unread_messages_count++;
									messageGroup.save();
								}
							}
						}

					}

					// The missing-group check needs READ_CONTACTS. Without that permission and
					// without a groupId, no group refresh happens after a non-empty reply.
					if (PermissionHelper
							.hasPermissions(getApplicationContext(),
									Manifest.permission.READ_CONTACTS)) {
						checkGroupAndMembers(groupsMessages,
								membersMessages);
					}
					// Listeners are told once all messages are stored, before the group refresh.
					sendMessagesLoadedBroadcast();

					// With a groupId, loadGroup runs here even if checkGroupAndMembers has just
					// called it.
					if(groupId != null){
						loadGroup();

					}

				} else {
					loadGroup();
				}

			} catch (Exception e) {
				// Any failure while parsing or storing stops the loop; messages saved before it
				// remain stored.
				Log.e(TAG, "Error:" + e);
			}

		}
	}

	/**
	 * Strips directories so the attachment is saved under its last path part, e.g. "uploads/a.jpg"
	 * gives "a.jpg"; null is passed through.
	 */
	private static String attachmentFileName(String filename) {
		if (filename == null) return null;
		return new File(filename).getName();
	}

	/**
	 * True only for a non-null id that already has a stored group row.
	 */
	private boolean checkGroup(Long group_id) {

		if (group_id != null) {
			return new Select().from(GroupChat.class)
					.where("group_id = ?", group_id).exists();
		}

		return false;
	}

	/**
	 * Writes the count with a direct SQL update, without loading the model.
	 */
	private void updateGroupUnreadMessageCount(Long group_id, int count) {
		new Update(GroupChat.class)
				.set("unread_messages_count = ?", count)
				.where("group_id = ?", group_id).execute();

	}

	/**
	 * Matches on the group_id column and returns the first row or null.
	 */
	private GroupChat getGroupChatById(Long groupId) {
		return new Select().from(GroupChat.class)
				.where("group_id = ?", groupId)
				.executeSingle();
	}

	private Message getMsgById(Long msgId) {
		return new Select().from(Message.class)
				.where("id = ?", msgId)
				.executeSingle();
	}

	/**
	 * Decides whether a server refresh is needed: one missing group, or one gathered member id
	 * with no member row in the listed groups, is enough to call loadGroup. Example: groups [5, 7]
	 * with 7 not stored triggers the refresh at once, and member checks are skipped.
	 */
	private void checkGroupAndMembers(List<Long> groups,
									  List<Long> membersMessages) {

		boolean shouldLoadGroups = false;

		if (groups != null) {

			for (Long id : groups) {
				boolean groupIsHere = new Select()
						.from(GroupChat.class)
						.where("group_id = ?", id).exists();

				if (!groupIsHere) {
					shouldLoadGroups = true;
					break;
				}

			}
		}

		if (!shouldLoadGroups && membersMessages != null) {

			if (!membersMessages.isEmpty() && membersMessages != null) {
				for (Long member_id : membersMessages) {
					if (member_id != null) {

						boolean memberForDownload = false;
						memberForDownload = new Select()
								.from(GroupChatMember.class)
								.where("user_id = ?", member_id)
								.where("group_id IN(?)", TextUtils.join(",", groups))
								.exists();

						if (!memberForDownload) {
							shouldLoadGroups = true;
							break;
						}
					}
				}
			}
		}

		Log.i(TAG, "shoulLoadGroups: +" + shouldLoadGroups);

		if (shouldLoadGroups) loadGroup();

	}

	/**
	 * Requests getgroups.php, scoped to one group when groupId is set, and keeps the locally held
	 * unread count and mute flag before saving.
	 */
	private void loadGroup() {
		String url = App.getApp().getApiUrl() + "getgroups.php";
		GsonRequest sr;


		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", Long
				.toString(App.getApp().getAccount())));
		params.add(new BasicNameValuePair("app_hash",
				StringHelper.getSha256(App.getApp().getRegId())));
		params.add(new BasicNameValuePair("platform",
				App.getApp().getPlatform()));
		params.add(new BasicNameValuePair("app_name", "Virtual SIM"));


		if (groupId != null) {

			GroupChat groupChat = getGroupChatById(groupId);

			params.add(new BasicNameValuePair("group_id", groupId
					.toString()));
		}

		url = url + "?" + URLEncodedUtils.format(params, "UTF-8");

		Log.i(TAG, "loadGroup: " + App.getApp().getApiUrl() + "getgroups.php");
		sr = new GsonRequest<GroupChatList>(Request.Method.GET, url, GroupChatList.class, null, null, null);
		sr.setShouldCache(false);
		Api.getInstance().getmRequestTickle().add(sr);
		NetworkResponse response1 = Api.getInstance().getmRequestTickle().start();

		if (response1 != null && Integer.toString(response1.statusCode).startsWith("2")) {
			try {

				String json = VolleyTickle.parseResponse(response1);

				GroupChatList obj = gson.fromJson(json, GroupChatList.class);

				for (GroupChat group : obj) {

					GroupChat tempGoup = null;

					// A failed lookup is ignored and the group is treated as new.
					try {
						tempGoup = getGroupChatById(group.id);
					} catch (Exception e) {

					}

					// Local-only state is carried over so that saving the server's group stores
					// these values rather than the response's.
					if (tempGoup != null) {
						group.unread_messages_count = tempGoup.unread_messages_count;
						group.isMuted = tempGoup.isMuted;
					} else { // a new group: its messages from others, stored above, are unread
						group.unread_messages_count = new Select().from(GroupChatMessage.class)
								.where("group_id = ?", group.id).and("from_user_id != ?", App.getApp().getAccount()).execute().size();
					}
				}

				if (obj != null) {
					saveGroupChats(obj);
				}

			} catch (Exception e) {
				Log.e(TAG, "loadGroup: ERRROR PARSE GROUP " + e.getMessage());
			}
		} else {

			// Logs the status code, or null when no response arrived.
			Log.e(TAG, "loadGroup: ERRROR RESPONSE " + (response1 != null ? response1.statusCode : null));

		}
	}

	/**
	 * Reads the whole response body one byte at a time into a buffer that starts at 500 bytes and
	 * grows. Any exception yields null.
	 */
	private byte[] getLogoImage(String url) {
		try {
			URL imageUrl = new URL(url);
			URLConnection ucon = imageUrl.openConnection();
			InputStream is = ucon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);

			ByteArrayBuffer baf = new ByteArrayBuffer(500);

			int current = 0;
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}

			return baf.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Inside one transaction, saves each group, replaces its members, names two-member groups
	 * after the matching contact, and marks messages read up to the furthest seen id. After the
	 * transaction it raises a notification for groupId when that chat is not open and not muted.
	 */
	private void saveGroupChats(List<GroupChat> obj) {

		ActiveAndroid.beginTransaction();
		try {

			for (GroupChat group : obj) {

				group.save();

				// Existing rows are read before the delete so that a row whose id matches an
				// incoming member can be saved again below.
				List<GroupChatMember> oldMembers =
						new Select().from(GroupChatMember.class)
								.where("group_id = ?", group.id).execute();

				new Delete().from(GroupChatMember.class)
						.where("group_id = ?", group.id).execute();
				// add group members from json
				for (GroupChatMember grpm : group.group_members) {
					GroupChatMember oldMember = null;

					if (oldMembers != null) {
						// When several old rows share an id, the last match wins.
						for (GroupChatMember member : oldMembers) {
							if (member != null && grpm != null
									&& member.id != null && grpm.id != null) {
								if (member != null && member.id.equals(grpm.id)) {
									oldMember = member;

								}
							}
						}
					}

					// Ties each member row to its group so the group-scoped queries below find it.
					grpm.group_id = group.id;

					// The contact name is used only with both contacts permissions and when the
					// member's number resolves to a contact.
					if (PermissionHelper.hasPermissions(GroupChatService.this,
							Manifest.permission.WRITE_CONTACTS,
							Manifest.permission.READ_CONTACTS)
							&& ContactHelper.getContactIDFromNumber(grpm.user_no,
									getApplicationContext()) != ContactHelper.NO_CONTACT_ID) {

						String contactName = ContactHelper
								.getContactDisplayName(
										getApplicationContext(),
										grpm.user_no);

						grpm.setDisplayName(contactName);

						// With exactly two members the group takes the contact's name; if both
						// members resolve, the later one in the list wins.
						if (group.group_members.size() == 2) {
							group.group_name = contactName;
						}
					}

					if (oldMember != null) {
						oldMember.save();
					}

					grpm.save();
				}

				// Saved again because group_name may have changed in the member loop.
				group.save();

				// DESC puts the highest seen id first, and SQLite sorts nulls last in that order.
				// Example: a highest value of 120 marks every message with message_id up to 120 as
				// READ.
				GroupChatMember lastSeenMember =
						new Select().from(GroupChatMember.class)
								.where("group_id = ?", group.id)
								.orderBy("last_seen_message_id DESC")
								.executeSingle();

				if (lastSeenMember != null && lastSeenMember.last_seen_message_id != null) {
					new Update(GroupChatMessage.class)
							.set("message_app_status = ?", GroupChatMessage.STATUS.READ)
							.where("message_id NOT NULL")
							.where("group_id = ?", group.id)
							.where("message_id <= ?", lastSeenMember.last_seen_message_id)
							.execute();
				}

			}

			// If anything above throws, this is skipped and endTransaction rolls back every group
			// in the batch.
			ActiveAndroid.setTransactionSuccessful();
			Log.i(TAG, "ActiveAndroid.setTransactionSuccessful()");

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Log.i(TAG, "finally");
			ActiveAndroid.endTransaction();
		}

		// Notifies only for a requested group that is not the thread currently open.
		if (groupId != null && !groupId.equals(App.getApp().getCurrMessageThread())) {
			GroupChat group = new Select().from(GroupChat.class).where("group_id = ?", groupId)
					.executeSingle();

			if (group != null && !group.isMuted) {

				// Newest message sent by someone else or with no sender; the account id is
				// compared as a string.
				GroupChatMessage lastMsg =
						new Select().from(GroupChatMessage.class)
								.where("group_id = ?", groupId)
								.and("(from_user_id != ? OR from_user_id is null)",
										Long.toString(App.getApp()
												.getAccount()))
								.orderBy("id DESC").executeSingle();




				GroupChatMessage theLastMsg = new Select().from(GroupChatMessage.class).where("group_id = ?", groupId).orderBy("id DESC").executeSingle();

				if (lastMsg != null) {
					GroupChatMember member = null;
					// A known sender is matched by user_id alone; a null sender maps to this
					// group's member row with a null user_id.
					if (lastMsg.from_user_id != null) member = new Select().from(GroupChatMember.class).where("user_id = ?", lastMsg.from_user_id).executeSingle();
					else
						member = new Select().from(GroupChatMember.class).where("group_id = ?", groupId)
								.and("user_id is null").executeSingle();

					if (member != null) {

						String from = member.getDisplayNameShort();
						// In groups larger than two, the title reads "name@group".
						if (group != null && group.group_members != null && group.group_members.size() > 2)
							from = member.getDisplayNameShort() + "@" + group.getGroupName();

						// Media messages get a fixed label, and any other message shows its text.
						String text="";
						if (lastMsg.isFile())
							text = "Sent a file";
						else if (lastMsg.isPhoto())
							text = "Sent a photo";
						else if (lastMsg.isVideo())
							text = "Sent a video";
						else if (lastMsg.isGIF())
							text = "Sent a GIF";
						else
							text = lastMsg.message_text;

						Bundle bundle = new Bundle();
						bundle.putLong("groupId", groupId);
						bundle.putParcelable("group", group);
						bundle.putParcelable("message", lastMsg);
						bundle.putParcelable("member", member);
						bundle.putInt("ThreadActivity", LinphoneActivity.MESSAGE_ACTIVITY);

						// Only messages below READ notify, so those marked READ by the last-seen
						// update above stay silent.
						if (lastMsg != null && lastMsg.message_app_status < GroupChatMessage.STATUS.READ && App.getApp().getCurrMessageThread() != groupId) {

							// A message with no sender is marked READ at once, so a later run does
							// not notify it again.
							if (lastMsg.from_user_id == null)
								new Update(GroupChatMessage.class)
										.set("message_app_status = ?", GroupChatMessage.STATUS.READ)
										.where("message_id = ?", lastMsg.id).execute();

							// On Android O and later the framework builder and framework
							// RemoteInput are used; older versions go through sendNotification
							// with the compat classes.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
								Log.d("DEV_B", "NOTIF O " + from + text);
								noti = new NotificationHelper(this);
								Notification.Builder nb = noti.getNotification1(from, text);
								if (nb != null) {
									String replyLabel = getString(R.string.send_message);

									nb.addAction(new Notification.Action.Builder(android.graphics.drawable.Icon.createWithResource(this, R.drawable.logo_intro), replyLabel,
											getReplyPendingIntent(bundle.getLong("groupId")))
											.addRemoteInput(new android.app.RemoteInput.Builder(KEY_REPLY).setLabel(replyLabel).build()).build());
									// Reply intents and notifications share groupId as their key,
									// so each group keeps a single notification that newer
									// messages replace.
									noti.notify(groupId.intValue(), nb); // the id the reply receiver updates and the chat screen cancels
								}
							} else {
								Log.d("DEV_B", "NOTIF ELSE " + from + text);
								sendNotification(from, text, LinphoneActivity.class, bundle);
							}
						}
					}

				}
			}
		}

	}

    /**
     * Builds and posts the message notification through the compat builder. It creates a channel
     * on O and later, adds an inline reply on N and later, uses the member's avatar as a round
     * large icon, and applies the sound and vibrate preferences.
     */
    private void sendNotification(String title, String messageBody, Class<?> intentClass, Bundle xtra) {

        mNotificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "myChannelId";
            String CHANNEL_NAME = "Nordwave";

            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription(CHANNEL_NAME);
            AudioAttributes att = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build();
            notificationChannel.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.msg), att);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        Intent intent = new Intent(this, intentClass);
        if (xtra != null) {
            intent.putExtras(xtra);
        }
		GroupChatMember member = xtra.getParcelable("member");

        // Request code 0 with FLAG_UPDATE_CURRENT means every content intent shares one
        // PendingIntent, so the latest extras replace earlier ones.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent,   PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String replyLabel = getString(R.string.send_message);

        mNotificationId = 1;
        mMessageId = 123;

        // RemoteInput reply actions need API 24 (N); earlier versions only open the chat on tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            RemoteInput remoteInput = new RemoteInput.Builder(KEY_REPLY).setLabel(replyLabel).build();

            NotificationCompat.Action action =
                new NotificationCompat.Action.Builder(R.drawable.logo_intro, replyLabel,
                    getReplyPendingIntent(xtra.getLong("groupId")))
                    .addRemoteInput(remoteInput)
                    .setAllowGeneratedReplies(true)
                    .build();

            mBuilder =
                new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_stat_app)
                    .setContentTitle(title)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setWhen(System.currentTimeMillis())
                    .setLights(0xff0089d0, 1000, 1000)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                    .setContentText(messageBody)
                    .addAction(action);
        } else {
            mBuilder =
                new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_stat_app)
                    .setContentTitle(title)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setWhen(System.currentTimeMillis())
                    .setLights(0xff0089d0, 1000, 1000)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                    .setContentText(messageBody);
        }

		// member avatar as a round large icon, app icon otherwise
		Bitmap bm = null;
		// A decode failure or any exception leaves bm null, and then no large icon is set.
		byte[] im = member.image;
		try {
			if (im != null) {
				bm = BitmapFactory.decodeByteArray(member.image, 0, member.image.length);
				bm = getCircleBitmap(bm);
			} else
				bm = BitmapFactory.decodeResource(this.getResources(),R.drawable.ic_launcher);
		} catch (Exception e) {

		}
		if(bm!=null) mBuilder.setLargeIcon(bm);

        mBuilder.setContentIntent(pIntent);
        Notification notification = mBuilder.build();
        // The notification is dismissed once it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // On O and later the channel's sound governs playback, so this field only affects older
        // versions.
        if(prefs.getBoolean("pref_notification_sound", true)) {
            // override sound with our own
            notification.sound =
                Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.msg);
        }

        if(prefs.getBoolean("pref_notification_vibrate", true)) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }
        // Keyed by groupId, so a newer message in the same group replaces the earlier
        // notification.
        mNotificationManager.notify(groupId.intValue(), notification);
    }

	/**
	 * Posts a plain notification that opens LinphoneActivity. Its fixed id 0 means each call
	 * replaces the previous one.
	 */
	public void createNotification(String ntfTitle,
								   String aMessage) {
		final int NOTIFY_ID = 0; // ID of notification
		String id = "10001";
		CharSequence name = "NOTIFICATION_CHANNEL_NAME";

		Intent intent;
		PendingIntent pendingIntent;

		intent = new Intent(this, LinphoneActivity.class);

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		pendingIntent =
				PendingIntent.getActivity(this, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// Build notification

		mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setSmallIcon(R.mipmap.ic_launcher);
		mBuilder.setContentTitle(ntfTitle)
				.setContentText(aMessage).setAutoCancel(false)
				.setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
				.setContentIntent(pendingIntent);
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			int importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel mChannel =
					new NotificationChannel(id, name, importance);
			// Configure the notification channel.
			mChannel.enableLights(true);
			mChannel.setLightColor(Color.RED);
			mChannel.enableVibration(true);
			// The pattern alternates off and on durations in milliseconds, starting with a 100 ms
			// pause.
			mChannel.setVibrationPattern(new long[] {
					100L, 200L, 300L, 400L, 500L, 400L, 300L, 200L, 400L
			});
			// Creating a channel that already exists leaves its user-set behaviour unchanged.
			mNotificationManager.createNotificationChannel(mChannel);
		}

		mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
	}

	/**
	 * Uses the group id as request code so each group gets its own broadcast PendingIntent.
	 * Example: groups 5 and 7 never overwrite each other's reply intent.
	 */
	private PendingIntent getReplyPendingIntent(Long groupId) {

		Intent intent = NotificationBroadcastReceiver.getReplyMessageIntent(this,
			mNotificationId, groupId);
		return PendingIntent.getBroadcast(getApplicationContext(), groupId.intValue(), intent,
			PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE); // mutable: the reply text is added
	}

	/**
	 * Returns the text typed into the inline reply, or null when the intent carries no RemoteInput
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
	 * groupId is put as a Long object, so a null groupId is sent as a null extra instead of being
	 * unboxed.
	 */
	private void sendMessagesLoadedBroadcast() {
		Intent intent = new Intent("com.virtualsimapp.messagereceived");

		intent.putExtra("groupId", groupId);

		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * Draws an oval filling the bitmap's bounds, then SRC_IN keeps the source pixels only where
	 * the oval is opaque. A 96x96 avatar becomes a 96-pixel circle, and a non-square one becomes
	 * an ellipse. The input bitmap is recycled, so callers must not use it afterwards.
	 */
	private Bitmap getCircleBitmap(Bitmap bitmap) {
		final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(output);

		final int color = Color.RED;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		// Clears the output to fully transparent so the corners outside the oval stay see-through.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawOval(rectF, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		bitmap.recycle();

		return output;
	}


}
