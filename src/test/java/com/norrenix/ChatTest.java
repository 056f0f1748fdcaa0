/*
 * Tests messaging between two accounts on a BackendStandIn, Ana and Bob, sharing one Robolectric
 * device with trial numbers. State is built through Api, DatabaseHelper and the ActiveAndroid
 * tables GroupChat, GroupChatMember and GroupChatMessage. Screens are driven through an AppHost
 * whose current activity the typing and clicking helpers act on. Results are read back from stored
 * rows or from the server's view of the other account. App.setAccount changes which user the Api
 * speaks for, and useDeviceOf also empties the local chat tables. The nested Phonebook and Gallery
 * providers answer the contact and media queries the screens make.
 */
package com.norrenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.norrenix.activities.AddMembersActivity;
import com.norrenix.activities.ContactDetailActivty;
import com.norrenix.activities.GalleryActivity;
import com.norrenix.activities.InCallActivity;
import com.norrenix.activities.LinphoneActivity;
import com.norrenix.activities.MapsActivity;
import com.norrenix.activities.MessageSendActivity;
import com.norrenix.activities.NewGroupActivity;
import com.norrenix.activities.ShareActivity;
import com.norrenix.activities.SingleGroupActivity;
import com.norrenix.messaging.DatabaseHelper;
import com.norrenix.messaging.GroupChat;
import com.norrenix.messaging.GroupChatList;
import com.norrenix.messaging.GroupChatMember;
import com.norrenix.messaging.GroupChatMessage;
import com.norrenix.messaging.GroupChatMessageList;
import com.norrenix.messaging.GroupChatService;
import com.norrenix.models.AliasResponse;
import com.norrenix.network.Api;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendStandIn;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Chat between two users of the backend stand-in, Ana (this device) and Bob. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private static final String CID = "381641112233"; // a phonebook number of no account

    private BackendStandIn backend;
    /**
     * Server ids of the two accounts, passed to App.setAccount to act as either one.
     */
    private long ana, bob;
    private String anaNumber, bobNumber;
    private AppHost host;

    /** Ana, then Bob register with e-mail on this device and take the trial number; Ana is signed in, as the login screens store it. */
    @Before
    public void logIn() throws Exception {
        backend = BackendStandIn.start(0);
        // Grants contact access before login so the screens can query the Phonebook provider.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        AppHost.logIn(backend, "ana@example.com", "02:00:00:00:00:01", "Ana");
        ana = App.getApp().getAccount();
        anaNumber = AppHost.trial("02:00:00:00:00:01");
        // Bob's id is the auth_id of his register response, parsed to a long. App's account
        // remains Ana's.
        bob = Long.parseLong(AppHost.register("bob@example.com", "02:00:00:00:00:02").auth_id);
        bobNumber = AppHost.trial("02:00:00:00:00:02");
        App app = App.getApp();
        Object[] aliases = new Object[2];
        Api.getInstance().getAliases(AppTest.<AliasResponse>into(aliases));
        // Slot 0 of the awaited array holds the AliasResponse for Ana, and its aliases are stored
        // on App.
        app.setAliases(((AliasResponse) AppTest.await(aliases)[0]).getAliases());
    }

    @After
    public void stop() {
        AppHost.stop(backend);
    }

    /** Runs the app until the condition holds (or fails after 10 s). */
    private void until(Callable<Boolean> condition) throws Exception {
        // Up to 500 passes. Each pass runs the host for 20 ms, or, before any host exists, idles
        // the main looper and sleeps 20 ms. The condition is checked once more afterwards, so a
        // timeout fails with "timed out".
        for (int i = 0; i < 500 && !condition.call(); i++) {
            if (host != null) host.run(20);
            else {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        }
        assertTrue("timed out", condition.call());
    }

    private static GroupChatMessage stored(String where, Object... args) {
        // Ordered by id DESC, so when several rows match, the newest stored one is returned; with
        // no match the result is null.
        return new Select().from(GroupChatMessage.class).where(where, args).orderBy("id DESC").executeSingle();
    }

    private static String title(Activity screen) {
        // String.valueOf turns a missing title into "null", and the cast fails if the screen is
        // not a chat.
        return String.valueOf(((SingleGroupActivity) screen).getSupportActionBar().getTitle());
    }

    private static String subtitle(Activity screen) {
        return String.valueOf(((SingleGroupActivity) screen).getSupportActionBar().getSubtitle());
    }

    private void type(int id, String text) {
        ((EditText) host.current.findViewById(id)).setText(text);
    }

    private void click(int id) {
        host.current.findViewById(id).performClick();
    }

    /** The device changes hands: the other user's own (empty) database. */
    private static void useDeviceOf(long account) {
        // Empties messages and members before their chats, then switches the account, so the other
        // user starts with no local conversations.
        new Delete().from(GroupChatMessage.class).execute();
        new Delete().from(GroupChatMember.class).execute();
        new Delete().from(GroupChat.class).execute();
        App.getApp().setAccount(account);
    }

    /** Runs the work the Messages tab hands to GroupChatService, as the system's job scheduler would. */
    private static void runGroupChatService() throws Exception {
        // Builds and creates the service, then calls its protected onHandleWork by reflection with
        // an empty intent, running the work on the test thread.
        GroupChatService service = Robolectric.buildService(GroupChatService.class).create().get();
        Method work = GroupChatService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(service, new Intent());
    }

    /** A one-to-one conversation of Ana's with Bob, created on the server and stored as the new-message screen does. */
    private GroupChat storedConversation() throws Exception {
        Object[] result = new Object[2];
        // A group sent from Ana's number, named "Bob", with Bob's number as its only member.
        Api.getInstance().createGroup(anaNumber, "Bob", Arrays.asList(bobNumber), AppTest.<GroupChat>into(result));
        Object[] saved = new Object[1];
        // Stores the server's group locally. onError does nothing, so a failed save shows only as
        // until timing out.
        DatabaseHelper.createGroupChat((GroupChat) AppTest.await(result)[0], new DatabaseHelper.MessagingListener<GroupChat>() {
            public void onSuccess(GroupChat chat) { saved[0] = chat; }
            public void onError(String message) { }
        });
        until(() -> saved[0] != null);
        return (GroupChat) saved[0];
    }

    private SingleGroupActivity open(GroupChat chat) throws Exception {
        // The chat id goes in as a long "groupId" extra.
        host = new AppHost().start(SingleGroupActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SingleGroupActivity.class).putExtra("groupId", chat.id.longValue()));
        host.run(300);
        return (SingleGroupActivity) host.current;
    }

    @Test
    public void newConversationByTypedNumberReachesTheOtherUserWhoAnswers() throws Exception {
        // The home screen is built directly rather than started through the host, so host.current
        // is set by hand.
        LinphoneActivity home = Robolectric.buildActivity(LinphoneActivity.class).setup().get();
        host = new AppHost();
        host.current = home;
        ((ViewPager) home.getPager()).setCurrentItem(1, false);
        host.run(300);
        // The empty-list text doubles as the button. Clicking android.R.id.empty opens the
        // new-message screen.
        assertTrue(host.texts().toString(), host.texts().contains("No conversations yet. Tap here to write one."));
        click(android.R.id.empty);
        host.runUntil(MessageSendActivity.class, 3000).run(300);
        // A typed number with a plus that matches no contact is offered as the empty_contact row.
        type(R.id.search_input, "+" + bobNumber);
        host.run(300);
        click(R.id.empty_contact);
        host.runUntil(SingleGroupActivity.class, 5000).run(500);
        Activity chat = host.current;
        // The conversation is titled with Bob's number without the plus.
        assertEquals(bobNumber, title(chat));
        type(R.id.message_input, "Hello Bob");
        click(R.id.send_btn);
        // SENT status means the server took the message, and the stored row then carries an id.
        until(() -> stored("message_app_status = ?", GroupChatMessage.STATUS.SENT) != null);
        GroupChatMessage sent = stored("message_app_status = ?", GroupChatMessage.STATUS.SENT);
        assertEquals("Hello Bob", sent.message_text);
        assertNotNull(sent.id);
        assertTrue(host.texts().contains("Hello Bob"));

        // Bob's Messages tab refreshes from the server: the conversation is named after Ana, with one unread message
        useDeviceOf(bob);
        LinphoneActivity bobsHome = Robolectric.buildActivity(LinphoneActivity.class).setup().get();
        host = new AppHost();
        host.current = bobsHome;
        bobsHome.getPager().setCurrentItem(1, false);
        host.run(300);
        // Runs the refresh that fills Bob's emptied tables from the server.
        runGroupChatService();
        RecyclerView list = bobsHome.findViewById(R.id.list_view);
        until(() -> list.getAdapter().getItemCount() == 1 && host.texts().contains("Hello Bob"));
        GroupChat received = new Select().from(GroupChat.class).executeSingle();
        assertEquals(1, received.unread_messages_count);
        // Members are loaded from their own table before getOtherMember, which returns Ana.
        received.group_members = new Select().from(GroupChatMember.class).execute();
        assertEquals(Long.valueOf(ana), received.getOtherMember().id);
        // The row shows Ana's number, the last message and the unread count "1".
        assertTrue(host.texts().containsAll(Arrays.asList(anaNumber, "Hello Bob", "1")));

        // Bob opens it: read (seenmessage.php), titled after Ana, with her last seen; he answers
        list.getChildAt(0).performClick();
        host.runUntil(SingleGroupActivity.class, 3000);
        Activity bobsChat = host.current;
        // Opening the conversation shows Ana as "Online" and sets the stored unread count back to
        // 0.
        until(() -> "Online".equals(subtitle(bobsChat)));
        assertEquals(anaNumber, title(bobsChat));
        assertEquals(0, ((GroupChat) new Select().from(GroupChat.class).executeSingle()).unread_messages_count);
        type(R.id.message_input, "Hi Ana");
        click(R.id.send_btn);
        until(() -> stored("message_text = ? AND message_app_status = ?", "Hi Ana", GroupChatMessage.STATUS.SENT) != null);

        // Back to Ana's account to read the server's copy: both messages, with Bob's reply second.
        App.getApp().setAccount(ana);
        Object[] messages = new Object[2];
        Api.getInstance().getMessages(received.id.toString(), "0", AppTest.<GroupChatMessageList>into(messages));
        List<GroupChatMessage> anasView = (GroupChatMessageList) AppTest.await(messages)[0];
        assertEquals(2, anasView.size());
        assertEquals(Long.valueOf(bob), anasView.get(1).from_user_id);
        assertTrue(anasView.get(1).msg_body.contains("Hi Ana"));
        Object[] groups = new Object[2];
        Api.getInstance().getGroups(AppTest.<GroupChatList>into(groups));
        GroupChat anasGroup = ((GroupChatList) AppTest.await(groups)[0]).get(0);
        // On Ana's copy, Bob's last seen message id equals her message's id, so opening the chat
        // marked it seen.
        assertEquals(sent.id, anasGroup.getMemberById(bob).last_seen_message_id);
        assertEquals("+" + bobNumber, anasGroup.group_name); // the name Ana gave it
    }

    /** Phonebook rows (contact id, name, number) for the contacts provider. */
    public static class Phonebook extends ContentProvider {
        /**
         * Each row is {contact id, display name, number}. Tests replace the array before
         * registering the provider.
         */
        static String[][] rows = {};

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Answers only phone-number queries; any other uri gets null.
            if (!uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) return null;
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER});
            // The photo thumbnail column is always null.
            for (String[] row : rows) cursor.addRow(new Object[]{row[0], null, row[1], row[2]});
            return cursor;
        }

        /**
         * Type lookups and writes do nothing.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private void pickContacts(int... positions) throws Exception {
        StickyListHeadersListView contacts = host.current.findViewById(R.id.list_view);
        // Waits until the list holds one row per phonebook row. Rows are then clicked by position
        // through views built by getView, and next is pressed.
        until(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == Phonebook.rows.length);
        for (int position : positions) contacts.getAdapter().getView(position, null, contacts).performClick();
        click(R.id.next_btn);
    }

    @Test
    public void newGroupIsRenamedGetsAMemberAndIsLeft() throws Exception {
        AppHost.register("dan@example.com", "02:00:00:00:00:03");
        String dan = AppHost.trial("02:00:00:00:00:03");
        // Three contacts: Bob and Dan have accounts, and Cid's number has none.
        Phonebook.rows = new String[][]{{"1", "Bob", "+" + bobNumber}, {"2", "Cid", "+" + CID}, {"3", "Dan", "+" + dan}};
        Robolectric.setupContentProvider(Phonebook.class, ContactsContract.AUTHORITY);
        host = new AppHost().start(MessageSendActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageSendActivity.class).putExtra("thread_destination", anaNumber));
        host.run(300);
        click(R.id.new_group_btn);
        host.runUntil(NewGroupActivity.class, 3000);
        // Picks Bob and Cid for the new group.
        pickContacts(0, 1);
        host.runUntil(SingleGroupActivity.class, 5000).run(500);
        SingleGroupActivity group = (SingleGroupActivity) host.current;
        assertEquals("Group", title(group));
        assertEquals(bobNumber + ", you", subtitle(group)); // Cid has no account: an SMS member

        // Tapping the name opens a MaterialDialog with an input field. Its positive button renames
        // both the title and the stored row to "Trip".
        click(R.id.group_name_input);
        MaterialDialog rename = (MaterialDialog) ShadowDialog.getLatestDialog();
        rename.getInputEditText().setText("Trip");
        rename.getActionButton(DialogAction.POSITIVE).performClick();
        until(() -> "Trip".equals(title(group)));
        assertEquals("Trip", ((GroupChat) new Select().from(GroupChat.class).executeSingle()).group_name);

        click(R.id.add_participant_btn);
        host.runUntil(AddMembersActivity.class, 3000);
        // The adding screen's shadow is kept so its result code and intent can still be read after
        // it finishes.
        ShadowActivity adding = shadowOf(host.current);
        pickContacts(2);
        until(() -> host.current.isFinishing());
        // Hands that result to the group screen by hand, as the system would on return. The
        // subtitle then lists Dan between Bob and you.
        shadowOf(group).receiveResult(new Intent(group, AddMembersActivity.class), adding.getResultCode(), adding.getResultIntent());
        host.current = group;
        host.run(300);
        assertEquals(bobNumber + ", " + dan + ", you", subtitle(group));
        assertEquals("Trip", title(group));

        // Leaving asks for confirmation. The positive button finishes the screen and deletes the
        // local group row.
        click(R.id.leave_group_btn);
        host.run(200);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(group::isFinishing);
        assertNull(new Select().from(GroupChat.class).executeSingle());
        // Seen from Bob's account, the server keeps the name "Trip" and four members, while the
        // names listed for Bob are Dan's and his own.
        App.getApp().setAccount(bob);
        Object[] groups = new Object[2];
        Api.getInstance().getGroups(AppTest.<GroupChatList>into(groups));
        GroupChat bobsView = ((GroupChatList) AppTest.await(groups)[0]).get(0);
        assertEquals("Trip", bobsView.group_name);
        assertEquals(4, bobsView.group_members.size());
        assertEquals(dan + ", you", bobsView.getMemberNames());
    }

    @Test
    public void pickedImageIsUploadedAndShownInTheGallery() throws Exception {
        SingleGroupActivity chat = open(storedConversation());
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        // A 640 by 480 solid blue PNG written to the cache directory as the picked file.
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The photo action starts a GET_CONTENT picker for a result, which the test answers with
        // the file's uri.
        shadowOf(chat).clickMenuItem(R.id.action_photo);
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Photo messages are stored with message_app_type 11, and the wait is for one that reached
        // SENT.
        until(() -> stored("message_app_type = ? AND message_app_status = ?", 11, GroupChatMessage.STATUS.SENT) != null);
        GroupChatMessage photo = stored("message_app_type = ?", 11);
        // The file URL names the row's id; for example, id 7 gives file=f7.jpg.
        assertTrue(photo.message_file, photo.message_file.contains("getfile.php") && photo.message_file.contains("file=f" + photo.id + ".jpg"));

        RecyclerView list = chat.findViewById(R.id.list_view);
        until(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        // Tapping the photo opens the gallery with one page, and the wait ends when its image has
        // a drawable.
        host.runUntil(GalleryActivity.class, 3000);
        ViewPager pager = host.current.findViewById(R.id.gallery_pager);
        until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);
        until(() -> {
            ImageView image = host.current.findViewById(R.id.attachment_image);
            return image != null && image.getDrawable() != null;
        });

        // the same picture shared into the app from the gallery (SEND image/*), to this conversation
        Gallery.path = picture.getPath();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        host.start(ShareActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).setAction(Intent.ACTION_SEND)
                .setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1")));
        RecyclerView conversations = host.current.findViewById(R.id.list_view);
        until(() -> conversations.getChildCount() == 1);
        conversations.getChildAt(0).performClick();
        host.runUntil(SingleGroupActivity.class, 3000).run(300);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // it attaches the shared picture after a second
        // Two SENT photo messages: the picked one and the shared one.
        until(() -> new Select().from(GroupChatMessage.class).where("message_app_type = ? AND message_app_status = ?", 11,
                GroupChatMessage.STATUS.SENT).execute().size() == 2);
    }

    /** The gallery's media provider: the file path of a shared picture. */
    public static class Gallery extends Phonebook {
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every query, whatever its uri, gets one row holding the path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }
    }

    @Test
    public void messageToAFailingServerIsKeptAsFailed() throws Exception {
        SingleGroupActivity chat = open(storedConversation());
        // Opening and closing a server socket yields a port with no listener, so every request to
        // it fails.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        closed.close();
        App.getApp().setApiUrl("http://127.0.0.1:" + closed.getLocalPort() + "/api6/");
        type(R.id.message_input, "Are you there?");
        click(R.id.send_btn);
        // The message stays stored as FAILED, and the list marks it with a " - failed" suffix.
        until(() -> stored("message_app_status = ?", GroupChatMessage.STATUS.FAILED) != null);
        assertEquals("Are you there?", stored("message_app_status = ?", GroupChatMessage.STATUS.FAILED).message_text);
        until(() -> host.texts().stream().anyMatch(t -> t.endsWith(" - failed")));

        // Whitespace-only input stores nothing, so the row count stays at 1.
        type(R.id.message_input, "   ");
        click(R.id.send_btn);
        host.run(200);
        assertEquals(1, new Select().from(GroupChatMessage.class).execute().size());
    }

    /** The call button of a one-to-one conversation, and a member picked in its drawer, call the other member. */
    @Test
    public void conversationAndItsMembersCanBeCalled() throws Exception {
        new AppHost().home(); // the SIP service, as the home screen starts it
        SingleGroupActivity chat = open(storedConversation());
        // The call action dials Bob's number. The call is ended so that the member's call can
        // start.
        shadowOf(chat).clickMenuItem(R.id.action_call);
        host.runUntil(InCallActivity.class, 3000);
        assertEquals(bobNumber, LinphoneManager.getCore().getCurrentCall().getRemoteAddress().getUsername());
        LinphoneManager.getCore().getCurrentCall().terminate();

        host.current = chat;
        RecyclerView members = chat.findViewById(R.id.member_list);
        // Finds the member row that shows Bob's number by collecting its texts, then clicks it to
        // open his contact details.
        for (int i = 0; i < members.getChildCount(); i++) {
            List<String> texts = new java.util.ArrayList<>();
            AppHost.collect(members.getChildAt(i), texts);
            if (texts.contains(bobNumber)) members.getChildAt(i).performClick();
        }
        host.runUntil(ContactDetailActivty.class, 3000).run(300);
        click(R.id.call_contact);
        host.runUntil(InCallActivity.class, 3000);
        assertEquals(bobNumber, LinphoneManager.getCore().getCurrentCall().getRemoteAddress().getUsername());
    }

    /** A place picked on the map (where the phone last was) is sent with its coordinates. */
    @Test
    public void pickedLocationIsSent() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The phone's last known GPS place, which the map screen uses as its pick.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(44.8125);
        here.setLongitude(20.4612);
        here.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        SingleGroupActivity chat = open(storedConversation());
        shadowOf(chat).clickMenuItem(R.id.action_location);
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        // Builds MapsActivity from the intent the chat started. Done finishes it, and its result
        // goes back to the chat by hand.
        Activity map = Robolectric.buildActivity(MapsActivity.class, pick.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(map).clickMenuItem(R.id.action_done);
        assertTrue(map.isFinishing());
        shadowOf(chat).receiveResult(pick.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        until(() -> stored("message_app_status = ?", GroupChatMessage.STATUS.SENT) != null);
        // The coordinates are sent as "latitude,longitude".
        assertEquals("44.8125,20.4612", stored("message_app_status = ?", GroupChatMessage.STATUS.SENT).message_geo);
    }

    /** The new-message screen, recreated as on rotation, shows one contact list, not a second one over it. */
    @Test
    public void recreatedNewMessageScreenKeepsOneContactList() throws Exception {
        org.robolectric.android.controller.ActivityController<MessageSendActivity> screen = Robolectric.buildActivity(MessageSendActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageSendActivity.class).putExtra("thread_destination", anaNumber)).setup();
        // recreate rebuilds the screen as a rotation does. Exactly one ContactsListFragment must
        // remain.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.norrenix.fragments.ContactsListFragment).count());
    }

    /**
     * Several pictures shared into the app (SEND_MULTIPLE): the conversations are listed, one of them stored without its
     * members, each with Ana's photo as last message; the one with Bob opens, with no single picture to attach.
     */
    @Test
    public void shareOfSeveralPicturesListsTheChatsAndOpensThePickedOne() throws Exception {
        GroupChat withBob = storedConversation();
        // A second chat with the next id, saved with no members.
        GroupChat noMembers = new GroupChat();
        noMembers.id = withBob.id + 1;
        noMembers.created_at = new java.util.Date();
        noMembers.save();
        // Each chat gets a photo message from Ana, so both rows read "You sent photo".
        for (GroupChat chat : Arrays.asList(withBob, noMembers)) {
            GroupChatMessage photo = new GroupChatMessage();
            photo.group_id = chat.id;
            photo.message_app_type = 11;
            photo.from_user_id = ana;
            photo.setTimeNow();
            photo.save();
        }
        host = new AppHost().start(ShareActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .setAction(Intent.ACTION_SEND_MULTIPLE).setType("image/png").putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                        new java.util.ArrayList<>(Arrays.asList(Uri.parse("content://media/external/images/media/1"), Uri.parse("content://media/external/images/media/2")))));
        RecyclerView conversations = host.current.findViewById(R.id.list_view);
        until(() -> conversations.getChildCount() == 2);
        // Exactly two texts mention a photo, one per chat.
        assertEquals(Arrays.asList("You sent photo", "You sent photo"), host.texts().stream().filter(t -> t.contains("photo")).collect(java.util.stream.Collectors.toList()));
        for (int i = 0; i < 2; i++) {
            List<String> texts = new java.util.ArrayList<>();
            AppHost.collect(conversations.getChildAt(i), texts);
            if (texts.contains(bobNumber)) conversations.getChildAt(i).performClick();
        }
        host.runUntil(SingleGroupActivity.class, 3000);
        // The opened chat is Bob's, by its groupId. No "intent" string extra is passed, so no
        // single picture is handed on.
        assertEquals(withBob.id.longValue(), host.current.getIntent().getLongExtra("groupId", -1));
        assertNull(host.current.getIntent().getStringExtra("intent"));
    }
}
