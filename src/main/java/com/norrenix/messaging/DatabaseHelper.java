/*
 * Stores and reads group chats, their members, their messages and call log rows through
 * ActiveAndroid queries, mostly on AsyncTask threads. Each public static entry point builds one
 * task and starts it on AsyncTask.THREAD_POOL_EXECUTOR, so several tasks can run at once and
 * finish in any order. The query work happens in doInBackground, and onPostExecute hands the
 * result to the caller's listener on the main thread. The tasks that touch several tables for one
 * chat wrap their work in an ActiveAndroid transaction, so a thrown exception rolls all of its
 * writes back. A few helpers (muting, call log image updates, logout cleanup) run their queries
 * directly on the calling thread, and prepareMessage uses one Gson, set up in the constructor, to
 * decode message bodies.
 */
package com.norrenix.messaging;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.norrenix.App;
import com.norrenix.models.CallDbLog;
import com.norrenix.network.GsonRequest;

import java.lang.ref.WeakReference;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DatabaseHelper {

    /**
     * Created on the first getInstance call and reused after that; only prepareMessage and
     * leaveGroup need an instance at all.
     */
    private static DatabaseHelper instance;
    /**
     * Used only by prepareMessage to turn the msg_body JSON into a GroupChatMessageBody.
     */
    private Gson gson;

    public static DatabaseHelper getInstance() {
        if (instance == null) {
            instance = new DatabaseHelper();
        }
        return instance;
    }

    public DatabaseHelper() {
        GsonBuilder gsonBuilder = GsonRequest.defaultBuilder();
        // Sets the excluded modifiers to final, transient and static, so fields with any of these
        // are neither filled nor written by this Gson.
        gsonBuilder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
        gson = gsonBuilder.create();
    }

    //Task for saving group chat
    static class CreateGroupChatTask extends AsyncTask<Void, Void, GroupChat> {

        private GroupChat groupChat;
        private MessagingListener<GroupChat> ml;

        public CreateGroupChatTask(GroupChat groupChat, MessagingListener<GroupChat> ml) {
            this.groupChat = groupChat;
            this.ml = ml;
        }

        @Override
        protected GroupChat doInBackground(Void... params) {
            // All writes below share one transaction; if an exception skips
            // setTransactionSuccessful, endTransaction in the finally block rolls back the chat
            // and member rows together.
            ActiveAndroid.beginTransaction();
            try {
                groupChat.save();

                if (groupChat.group_members != null) {
                    // Old member rows for this group are removed first, so the stored set matches
                    // the incoming list; when group_members is null this step is skipped and the
                    // existing rows stay.
                    new Delete().from(GroupChatMember.class).where("group_id = ?", groupChat.id).execute();
                    for (GroupChatMember groupChatMember : groupChat.group_members) {
                        Log.d("VESA","--GroupChatMember--"+groupChatMember);
                        // Each member is tied to this chat's id before saving, so a member
                        // arriving with a different or missing group_id is still stored under this
                        // group.
                        groupChatMember.group_id = groupChat.id;
                        groupChatMember.save();
                    }
                }

                Log.d("VESA","--GroupChatMember NAME-------"+ App.getApp().getAccount());
                // For a two-member chat, the other member's display name becomes group_name; this
                // is set on the returned object after the rows were saved.
                if(groupChat.getOtherMember() != null && groupChat.group_members.size() == 2 ){
                   if(groupChat.getOtherMemberSingle() != null){
                      groupChat.group_name = groupChat.getOtherMemberSingle().getDisplayName();

                    }
                }

                ActiveAndroid.setTransactionSuccessful();
                return groupChat;

            } catch (Exception e) {
                // Any failure is logged and control falls through to return null, which
                // onPostExecute reports through onError.
                Log.d("VESA","--GroupChatMember NAME--"+e+"#");
            } finally {
                Log.d("VESA","--GroupChatMember NAME--"+"WAHT");
                ActiveAndroid.endTransaction();
            }
            return null;
        }

        @Override
        protected void onPostExecute(GroupChat groupChat) {
            super.onPostExecute(groupChat);
            // A null result means the save failed; the listener, if one was given, gets onSuccess
            // or onError on the main thread.
            if(groupChat != null){
                if(ml != null)
                    ml.onSuccess(groupChat);
            }else {
                if(ml != null)
                    ml.onError("Error saving group" + groupChat + "#");
            }
        }
    }

    //Task for loading group
    static class LoadGroupChatTask extends AsyncTask<Void, Void, GroupChat> {

        private Long groupId;
        private MessagingListener<GroupChat> ml;

        public LoadGroupChatTask(Long groupId, MessagingListener<GroupChat> ml) {
            this.groupId = groupId;
            this.ml = ml;
        }

        @Override
        protected GroupChat doInBackground(Void... params) {
            GroupChat groupChat = null;
            ActiveAndroid.beginTransaction();
            try {
                // Reads the chat row for groupId and, only if one exists, attaches its member
                // rows; nothing is caught here, so a failing query propagates after endTransaction
                // runs without the success mark.
                groupChat = new Select().from(GroupChat.class).where("group_id = ?", groupId).executeSingle();
                if (groupChat != null) {
                    groupChat.group_members = new Select().from(GroupChatMember.class).where("group_id = ?", groupId).execute();
                }
                Log.i("VESA","@@@@@@@@" +groupChat);
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
            return groupChat;
        }

        @Override
        protected void onPostExecute(GroupChat gc) {
            super.onPostExecute(gc);
            // No matching chat row leaves gc null, which is reported as onError.
            if(gc != null){
                if(ml != null)
                    ml.onSuccess(gc);
            }else {
                if(ml != null)
                    ml.onError("Error loading group");
            }
        }
    }


    //Task for loading groups
    static class LoadGroupChatsTask extends AsyncTask<Void, Void, List<GroupChat>> {

        private MessagingListener<List<GroupChat>> ml;
        /**
         * Left null by the one-argument constructor, which makes doInBackground load every chat.
         */
        private List<String> groupIds;

        public LoadGroupChatsTask(List<String> groupIds, MessagingListener<List<GroupChat>> ml) {
            this.ml = ml;
            this.groupIds = groupIds;
        }

        public LoadGroupChatsTask(MessagingListener<List<GroupChat>> ml) {
            this.ml = ml;
        }

        @Override
        protected List<GroupChat> doInBackground(Void... params) {
            List<GroupChat> groupChats = null;
            ActiveAndroid.beginTransaction();
            try {
                // A null or empty id list falls to the else branch and loads all chats; for ids 7,
                // 9 and 12 the clause becomes group_id IN (?,?,?) with those three strings as
                // arguments.
                if (groupIds != null && groupIds.size() > 0)
                    // one placeholder per id, so each id is bound on its own
                    groupChats = new Select().from(GroupChat.class).where("group_id IN (" + TextUtils.join(",", Collections.nCopies(groupIds.size(), "?")) + ")", groupIds.toArray()).execute();
                else
                    groupChats = new Select().from(GroupChat.class).execute();

                //group members and messages
                if (groupChats != null) {
                    // For each chat, the member rows are attached and messages is filled with at
                    // most its newest non-deleted message.
                    for (GroupChat groupChat : groupChats) {
                        groupChat.group_members = new Select().from(GroupChatMember.class).where("group_id = ?", groupChat.id).execute();
                        // Calls LoadMessagesTask.doInBackground directly on this background
                        // thread, inside the same transaction, with type -1 (any type), lastId 0,
                        // id DESC and limit 1; its null listener is never used because
                        // onPostExecute is not reached this way.
                        groupChat.messages = new LoadMessagesTask(groupChat.id, -1, 0, "id DESC", 1, false, false, false, null).doInBackground();
                    }
                }

                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
            return groupChats;
        }

        @Override
        protected void onPostExecute(List<GroupChat> groupChats) {
            super.onPostExecute(groupChats);
            // Success is always reported, even for a null list; there is no onError path here.
            if(ml != null)
                ml.onSuccess(groupChats);
        }
    }

    //Task for updating group
    static class UpdateGroupChatsTask extends AsyncTask<Void, Void, GroupChat> {

        private MessagingListener<GroupChat> ml;
        private GroupChat groupChat;

        public UpdateGroupChatsTask(GroupChat groupChat, MessagingListener<GroupChat> ml) {
            this.groupChat = groupChat;
            this.ml = ml;
        }

        @Override
        protected GroupChat doInBackground(Void... params) {
            // Saves the chat and then each member as they are, without clearing old member rows or
            // setting group_id, unlike CreateGroupChatTask; an exception rolls back the
            // transaction and propagates.
            ActiveAndroid.beginTransaction();
            try {
                groupChat.save();
                //group members
                for (GroupChatMember groupChatMember : groupChat.group_members) {
                    Log.i("VESA", "--- SNimanje"+groupChatMember);
                    groupChatMember.save();
                }
                ActiveAndroid.setTransactionSuccessful();
                return groupChat;
            } finally {
                ActiveAndroid.endTransaction();
            }
        }

        @Override
        protected void onPostExecute(GroupChat groupChats) {
            super.onPostExecute(groupChats);
            if(groupChats != null){
                    if(ml != null)
                        ml.onSuccess(groupChats);
            }else{
                if(ml != null)
                    ml.onError("Error loading groups "+ groupChats+ "#");

            }
        }
    }

    //Task for saving group chat message
    static class SaveChatMessageTask extends AsyncTask<Void, Void, List<GroupChatMessage>> {

        private List<GroupChatMessage> groupChatMessages;
        private MessagingListener<List<GroupChatMessage>> ml;

        public SaveChatMessageTask(List<GroupChatMessage> groupChatMessages, MessagingListener<List<GroupChatMessage>> ml) {
            this.groupChatMessages = groupChatMessages;
            Log.i("VESA","----DB:" + groupChatMessages );
            this.ml = ml;
        }

        @Override
        protected List<GroupChatMessage> doInBackground(Void... params) {
            // Each message is saved separately with no transaction, so a failure midway leaves the
            // earlier messages stored.
            for (GroupChatMessage groupChatMessage : groupChatMessages){
                groupChatMessage.save();
                Log.i("VESA","----DB:" + groupChatMessage );
            }


            // Returns the same list that was passed in, now holding whatever save() set on each
            // message.
            return groupChatMessages;
        }




        @Override
        protected void onPostExecute(List<GroupChatMessage> groupChatMessages) {
            super.onPostExecute(groupChatMessages);

            if (isCancelled())
                return;

            if (groupChatMessages != null) {
                if(ml != null)
                    ml.onSuccess(groupChatMessages);
            } else {
                if(ml != null)
                    ml.onError("Error saving message");
            }
        }
    }

    static class LoadCallTask extends AsyncTask<Void, Void, List<CallDbLog>> {

        private CallLogListener<List<CallDbLog>> listener;
        private String  call_id;


        public LoadCallTask(String call_id, CallLogListener<List<CallDbLog>> listener) {
            Log.d("VESA", "loadLastCallLog:" );
            this.call_id = call_id;
            this.listener  = listener;

        }

        @Override
        protected List<CallDbLog> doInBackground(Void... params) {
            Log.d("VESA", "loadLastCallLog: doInBackground");
            // A null call_id skips the query and returns null, which onPostExecute reports as
            // onError.
            if (call_id != null) {
                // limit(1) makes the result a list with at most one row for this call_id.
                From from = new Select().from(CallDbLog.class).where("call_id = ?",call_id).limit(1);
                Log.d("VESA", "loadLastCallLog: "+from.execute());
                return from.execute();
            }
            Log.d("VESA", "loadLastCallLog: null" );
            return null;
        }

        @Override
        protected void onPostExecute(List<CallDbLog> result) {
            super.onPostExecute(result);
            Log.d("VESA", "loadLastCallLog: doInBackground");
            if (result != null) {
                if (listener != null)
                    listener.onSuccess(result);
            } else {
                if (listener != null)
                    listener.onError("Error loading messages");
            }
        }
    }

    //Task for loading group chat message
    static class LoadMessagesTask extends AsyncTask<Void, Void, List<GroupChatMessage>> {

        private Long groupId;
        /**
         * Only messages with an id above this value are returned when it is positive; 0 turns the
         * filter off.
         */
        private long lastId;
        /**
         * A message_app_type value to match; any negative value, such as the -1 passed by most
         * public helpers, turns the filter off.
         */
        private int type;
        private String orderBy;
        /**
         * Row cap; 0 or less adds no LIMIT clause.
         */
        private int limit;
        private boolean withDeleted;
        /**
         * When true, messages sent from the current account are left out.
         */
        private boolean excludeUser;
        private MessagingListener<List<GroupChatMessage>> listener;
        private boolean starred;

        public LoadMessagesTask(Long groupId, int type, long lastId, String orderBy, int limit, boolean withDeleted, boolean excludeUser, boolean starred, MessagingListener<List<GroupChatMessage>> listener) {
            this.lastId = lastId;
            this.groupId = groupId;
            this.orderBy = orderBy;
            this.type = type;
            this.limit = limit;
            this.withDeleted = withDeleted;
            this.excludeUser = excludeUser;
            this.listener = listener;
            this.starred = starred;
        }

        @Override
        protected List<GroupChatMessage> doInBackground(Void... params) {
            // Starting from the always-true 1 = 1 lets each optional filter below be attached with
            // and(), in any combination.
            From from = new Select().from(GroupChatMessage.class).where("1 = 1");
            if (groupId != null)
                from = from.and("group_id = ?", groupId);

            if (!withDeleted)
                from = from.and("deleted = 0"); //hide deleted messages

            // The current account id is bound as a string and compared with from_user_id.
            if (excludeUser)
                from = from.and("from_user_id != ?", Long.toString(App.getApp().getAccount()));

            // For example, lastId 120 returns only rows with id 121 and higher.
            if (lastId > 0)
                from = from.and("id > ?", lastId);

            if (type >= 0)
                from.and("message_app_type = ?", type);

            if (starred)
                from.and("is_starred = ?", true);

            // Example: loadLastMessageFromOthers(5) builds group_id = 5, deleted = 0, from_user_id
            // != account, ORDER BY id DESC, LIMIT 1, so it returns the latest message another user
            // sent in group 5.
            if (orderBy != null)
                from = from.orderBy(orderBy);
            if (limit > 0)
                from = from.limit(limit);
            return from.execute();
        }

        @Override
        protected void onPostExecute(List<GroupChatMessage> result) {
            super.onPostExecute(result);

            // The query result goes straight to onSuccess; onError runs only for a null result.
            if (result != null) {
                if (listener != null)
                    listener.onSuccess(result);
            } else {
                if (listener != null)
                    listener.onError("Error loading messages");
            }
        }
    }

    static class DeleteGroupTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Held weakly, so a listener that nothing else references can be collected, and then no
         * callback is made.
         */
        private WeakReference<MessagingListener<Boolean>> listenerWeakReference;
        private Long groupId;

        public DeleteGroupTask(Long groupId, MessagingListener<Boolean> listener) {
            this.groupId = groupId;
            this.listenerWeakReference = new WeakReference<>(listener);

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Messages and members are deleted before the chat row; the three deletes are not
                // in a transaction, so a failure partway can leave only some of them done.
                new Delete().from(GroupChatMessage.class).where("group_id = ?", groupId).execute();
                new Delete().from(GroupChatMember.class).where("group_id = ?", groupId).execute();
                new Delete().from(GroupChat.class).where("group_id = ?", groupId).execute();
                Log.i("VESA", "DELETEEEEEE");
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any exception gives false, which onPostExecute reports as onError "Delete fail".
            return false;
        }

        @Override
        protected void onPostExecute(Boolean deleted) {
            super.onPostExecute(deleted);
            if (listenerWeakReference != null && listenerWeakReference.get() != null) {
                if (deleted) {
                    listenerWeakReference.get().onSuccess(true);
                } else
                    listenerWeakReference.get().onError("Delete fail");
            }
        }
    }

    //DB operations
    public static void createGroupChat(GroupChat groupChat, MessagingListener<GroupChat> ml) {
        CreateGroupChatTask myTask = new CreateGroupChatTask(groupChat, ml);
        // Runs on the shared thread pool, so this save can overlap with loads started elsewhere in
        // this class and finish in any order relative to them.
        myTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void loadGroupChat(Long groupId, MessagingListener<GroupChat> ml) {
        LoadGroupChatTask myTask = new LoadGroupChatTask(groupId, ml);
        myTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void muteGroupChatById(Long groupId, Long muted) {
        // Runs synchronously on the caller's thread and stores muted as given into is_muted for
        // the matching group.
        new Update(GroupChat.class).set("is_muted = ?", muted).where("group_id = ?", groupId).execute();
    }

    public static void updateCallLog(String call_id, String address) {
        // Runs synchronously and writes address into the image column of every call log row with
        // this call_id.
        new Update(CallDbLog.class).set("image = ?", address).where("call_id = ?", call_id).execute();
    }

    public static void loadGroupChats(MessagingListener<List<GroupChat>> ml) {
        // No id list is given, so every stored chat is loaded with its members and latest message.
        LoadGroupChatsTask myTask = new LoadGroupChatsTask(ml);
        myTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void loadGroupChats(List<String> groupIds, MessagingListener<List<GroupChat>> ml) {
        LoadGroupChatsTask myTask = new LoadGroupChatsTask(groupIds, ml);
        myTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void updateGroupChat(GroupChat groupChat, MessagingListener<GroupChat> ml) {
        UpdateGroupChatsTask myTask = new UpdateGroupChatsTask(groupChat, ml);
        myTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void saveGroupMessage(GroupChatMessage groupChatMessage, MessagingListener<List<GroupChatMessage>> ml) {
        // Wraps the single message in a list so that both save methods share one task type and one
        // listener type.
        List<GroupChatMessage> groupChatMessages = new ArrayList<GroupChatMessage>();
        groupChatMessages.add(groupChatMessage);
        SaveChatMessageTask saveChatMessageTask = new SaveChatMessageTask(groupChatMessages, ml);
        saveChatMessageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void saveGroupMessages(List<GroupChatMessage> groupChatMessages, MessagingListener<List<GroupChatMessage>> ml) {
        SaveChatMessageTask saveChatMessageTask = new SaveChatMessageTask(groupChatMessages, ml);
        saveChatMessageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void loadMessages(Long groupId, long lastId, MessagingListener<List<GroupChatMessage>> ml) {
        // Filters only by group and lastId, with no type filter and no limit, newest first.
        LoadMessagesTask myTask = new LoadMessagesTask(groupId, -1, lastId, "id DESC", 0, false, false ,false,ml);
        myTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void loadFavouriteMessages(Long groupId, MessagingListener<List<GroupChatMessage>> ml) {
        // Only starred, non-deleted messages of the group, newest first.
        LoadMessagesTask myTask = new LoadMessagesTask(groupId, -1, 0, "id DESC", 0, false, false ,true, ml);
        myTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void loadPhotoMessage(Long groupId, MessagingListener<List<GroupChatMessage>> ml) {
        // Only photo messages of the group, newest first, with no limit.
        LoadMessagesTask myTask = new LoadMessagesTask(groupId, GroupChatMessageBody.TYPE_PHOTO, 0, "id DESC", 0, false, false ,false, ml);
        myTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void loadLastMessage(Long groupId, MessagingListener<List<GroupChatMessage>> ml) {
        // At most one row: the newest non-deleted message in the group from any sender.
        LoadMessagesTask myTask = new LoadMessagesTask(groupId, -1, 0, "id DESC", 1, false, false, false, ml);
        myTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void loadLastMessageFromOthers(Long groupId, MessagingListener<List<GroupChatMessage>> ml) {
        // Same as loadLastMessage but skips messages from the current account.
        LoadMessagesTask myTask = new LoadMessagesTask(groupId, -1, 0, "id DESC", 1, false, true, false, ml);
        myTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void loadVideoMessage(Long groupId, MessagingListener<List<GroupChatMessage>> ml) {
        // Only video messages of the group, newest first, with no limit.
        LoadMessagesTask myTask = new LoadMessagesTask(groupId, GroupChatMessageBody.TYPE_VIDEO, 0, "id DESC", 0, false, false ,false, ml);
        myTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void loadLastCallLog(String call_id, CallLogListener<List<CallDbLog>> listener) {
        Log.d("VESA", "loadLastCallLog: usao");
        // A null call_id is passed through as is; the task then reports onError.
        LoadCallTask myTask = new LoadCallTask(call_id, listener);
        myTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    public static void logoutUser() {
        // Runs synchronously and clears members, messages and chats for every group, outside any
        // transaction; call log rows are left as they are.
        new Delete().from(GroupChatMember.class).execute();
        new Delete().from(GroupChatMessage.class).execute();
        new Delete().from(GroupChat.class).execute();
    }

    /**
     * Task callbacks arrive on the main thread from onPostExecute; onError receives only a short
     * text, not the exception.
     */
    public interface MessagingListener<RESULT> {
        void onSuccess(RESULT result);

        void onError(String s);
    }


    public static void deleteMessage(GroupChatMessage groupChatMessage, MessagingListener<GroupChatMessage> listener) {
        DeleteMessageTask myTask = new DeleteMessageTask(groupChatMessage, listener);
        myTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    static class DeleteMessageTask extends AsyncTask<Void, Void, GroupChatMessage> {

        private WeakReference<MessagingListener<GroupChatMessage>> listenerWeakReference;
        private GroupChatMessage groupChatMessage;

        public DeleteMessageTask(GroupChatMessage groupChatMessage, MessagingListener<GroupChatMessage> listener) {
            this.groupChatMessage = groupChatMessage;
            this.listenerWeakReference = new WeakReference<>(listener);
        }

        @Override
        protected GroupChatMessage doInBackground(Void... params) {
            // A soft delete: the row stays with deleted = 1, which LoadMessagesTask hides unless
            // withDeleted is set.
            groupChatMessage.deleted = 1;
            groupChatMessage.save();
            return groupChatMessage;
        }

        @Override
        protected void onPostExecute(GroupChatMessage groupChatMessage) {
            super.onPostExecute(groupChatMessage);
            // There is no error path; an exception from save() is not caught in this task.
            if (listenerWeakReference != null && listenerWeakReference.get() != null)
                listenerWeakReference.get().onSuccess(groupChatMessage);
        }
    }

    /**
     * Same shape as MessagingListener, used only by the call log lookup.
     */
    public interface CallLogListener<RESULT> {
        void onSuccess(RESULT result);

        void onError(String s);
    }

    public void prepareMessage(GroupChatMessage message) {
        // A null msg_body skips decoding, and only the status at the end is set.
        if (message.msg_body != null) {
            // Malformed JSON makes Gson throw, and that exception is not caught here.
            GroupChatMessageBody body = gson.fromJson(message.msg_body, GroupChatMessageBody.class);
            if (body != null) {
                message.message_app_type = body.getMessageType();
                // A location message needs a location object; lat 45.25 and lng 19.84 give
                // "45.25,19.84", while a location message without one falls to the final else and
                // keeps its text.
                if (message.message_app_type == GroupChatMessageBody.TYPE_LOCATION && body.location != null) {
                    message.message_geo = body.location.lat + "," + body.location.lng;
                } else if ((message.message_app_type == GroupChatMessageBody.TYPE_PHOTO
                        || message.message_app_type == GroupChatMessageBody.TYPE_VIDEO
                        || message.message_app_type == GroupChatMessageBody.TYPE_FILE)
                        && body.attachments != null && body.attachments.size() > 0) {
                    // Only the first attachment is used, for both its thumbnail URL and its
                    // download URL.
                    message.message_thumb = body.attachments.get(0).getThumbUrl();
                    message.message_file = body.attachments.get(0).getDownloadUrl();
                } else {
                    // For GIFs the text holds the image reference and goes to message_thumb; any
                    // other type, including photo, video or file messages without attachments,
                    // stores it as message_text.
                    if (message.message_app_type == GroupChatMessageBody.TYPE_GIF)
                        message.message_thumb = body.text;
                    else
                        message.message_text = body.text;
                }
            } else {
                // When Gson yields no body, the raw msg_body is treated as plain text.
                message.message_text = message.msg_body; //simple message
                message.message_app_type = GroupChatMessageBody.TYPE_TEXT;
            }

        }
        // Set on every call, even when msg_body is null.
        message.message_app_status = GroupChatMessage.STATUS.DELIVERED;
    }

    public void leaveGroup(Long groupId, MessagingListener<Boolean> messagingListener) {
        // Does the same work as DeleteGroupTask; as an instance method it needs getInstance(),
        // though it uses no instance state.
        DeleteGroupTask task = new DeleteGroupTask(groupId, messagingListener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }



}
