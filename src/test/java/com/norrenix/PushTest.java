/*
 * Robolectric tests that deliver push messages the way the platform does and check what the app
 * does with them: settings, screens, notifications, stored messages, popups and inline replies.
 * push() sends the RECEIVE broadcast and requires the receiver to queue a job for
 * GCMIntentService. It then runs that service's onHandleWork on the same intent. The messaging
 * tests build one conversation between the logged-in Ana and a second account, Bob, in bobWrites.
 * That method switches the app's account to send as Bob and back to Ana. pushed() then waits for
 * the notification whose id is the conversation's id.
 */
package com.norrenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.norrenix.activities.LinphoneActivity;
import com.norrenix.activities.NewMessagePopup;
import com.norrenix.activities.NotificationActivity;
import com.norrenix.activities.SingleGroupActivity;
import com.norrenix.activities.WelcomeActivity;
import com.norrenix.messaging.GroupChat;
import com.norrenix.messaging.GroupChatMessage;
import com.norrenix.messaging.GroupChatMessageBody;
import com.norrenix.messaging.GroupChatMessageList;
import com.norrenix.models.AliasResponse;
import com.norrenix.models.SipConfig;
import com.norrenix.network.Api;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendStandIn;

/** Push messages as the platform hands them to the app: the RECEIVE broadcast with extra "message". */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private BackendStandIn backend;
    private final AppHost host = new AppHost();
    /**
     * Null until the first bobWrites call creates the conversation; later calls reuse it.
     */
    private GroupChat chat;
    /**
     * Account ids for switching the app between the two users; set by the first bobWrites.
     */
    private long ana, bob;

    @Before
    public void logIn() throws Exception {
        // JobIntentService keeps each service's JobScheduler of the first test in a static map
        java.lang.reflect.Field enqueuers = androidx.core.app.JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((java.util.Map<?, ?>) enqueuers.get(null)).clear();
        backend = BackendStandIn.start(0);
        // Ana is the logged-in user of this device for every test.
        AppHost.logIn(backend, "push@example.com", "02:00:00:00:00:05", "Ana");
    }

    @After
    public void stop() {
        AppHost.stop(backend);
    }

    /** Sends the push as the platform does; the receiver queues it for GCMIntentService, whose work the host then runs. */
    private void push(String message) {
        Context context = RuntimeEnvironment.getApplication();
        // Aimed at this app's package, so only its own receiver gets the broadcast.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName()).putExtra("message", message);
        context.sendBroadcast(intent);
        // Runs the receiver, which only queues the work.
        shadowOf(Looper.getMainLooper()).idle();
        boolean queued = false;
        for (JobInfo job : context.getSystemService(JobScheduler.class).getAllPendingJobs())
            queued |= GCMIntentService.class.getName().equals(job.getService().getClassName());
        assertTrue("the receiver queued no work for GCMIntentService", queued);
        // Cleared so the next push's check sees only its own job.
        context.getSystemService(JobScheduler.class).cancelAll();
        // Runs the queued work directly, with the same intent and its "message" extra.
        Robolectric.buildService(GCMIntentService.class).create().get().onHandleWork(intent);
        // Runs what the service posted to the main thread before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Element 0 of the posted notifications, or null when none was posted.
     */
    private Notification lastNotification() {
        ShadowNotificationManager manager = notifications();
        return manager.getAllNotifications().isEmpty() ? null : manager.getAllNotifications().get(0);
    }

    /** Bob's message to Ana through the stand-in; the first one opens the conversation with her. */
    private GroupChatMessage bobWrites(String text) throws Exception {
        if (chat == null) {
            // Ana's trial number, taken before Bob registers so the account read below is still
            // hers.
            String anaNumber = AppHost.trial("02:00:00:00:00:05");
            ana = App.getApp().getAccount();
            // Bob's account id is his registration's auth_id.
            bob = Long.parseLong(AppHost.register("bob@example.com", "02:00:00:00:00:06").auth_id);
            String bobNumber = AppHost.trial("02:00:00:00:00:06");
            Object[] aliases = new Object[2];
            Api.getInstance().getAliases(AppTest.<AliasResponse>into(aliases));
            App.getApp().setAliases(((AliasResponse) AppTest.await(aliases)[0]).getAliases());
            App.getApp().setAccount(bob); // Bob's device, sharing this device's token with Ana's
            Object[] group = new Object[2];
            // Bob creates the group from his number, with Ana's number as its only other member.
            Api.getInstance().createGroup(bobNumber, "Ana", Arrays.asList(anaNumber), AppTest.<GroupChat>into(group));
            chat = (GroupChat) AppTest.await(group)[0];
        }
        // Each message is sent as Bob, and the account is switched back to Ana before the result
        // is awaited, so the app is Ana's when the push arrives.
        App.getApp().setAccount(bob);
        GroupChatMessageBody body = new GroupChatMessageBody();
        body.text = text;
        Object[] sent = new Object[2];
        Api.getInstance().sendMessage(chat.id, new Gson().toJson(body), null, AppTest.<GroupChatMessage>into(sent));
        App.getApp().setAccount(ana);
        return (GroupChatMessage) AppTest.await(sent)[0];
    }

    /** Ana's fetch push for the message, then her notification of the conversation (null when none comes). */
    private Notification pushed(GroupChatMessage message) throws InterruptedException {
        // A fetch push names the group and message; the app has to fetch the message itself.
        push("{\"type\":\"fetch\",\"group_id\":" + chat.id + ",\"msg_id\":" + message.id + "}");
        ShadowNotificationManager manager = notifications();
        // Waits up to 300 × 20 ms of wall time for the notification whose id is the chat id.
        for (int i = 0; i < 300 && manager.getNotification(chat.id.intValue()) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return manager.getNotification(chat.id.intValue());
    }

    /** The new-message popup started since the last look, or null. */
    private static Intent popup() {
        // Drains the queue of started activities up to the first popup, so a later call sees only
        // screens started after this one.
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
            if (NewMessagePopup.class.getName().equals(started.getComponent().getClassName())) return started;
        return null;
    }

    @Test
    public void sipConfigAndUrlChangeUpdateTheApp() {
        // The text after the prefix is a JSON object of SIP settings.
        push("SIP_CONFIG:{\"user\":\"sip7\",\"pass\":\"secret\",\"server\":\"sip.example.org\",\"port\":\"5070\"}");
        SipConfig sip = App.getApp().getSipConfig();
        assertEquals("sip7", sip.getUser());
        assertEquals("sip.example.org", sip.getServer());
        // After URL_CHANGE the app's API URL is the given URL exactly.
        push("URL_CHANGE:" + backend.baseUrl() + "v2/");
        assertEquals(backend.baseUrl() + "v2/", App.getApp().getApiUrl());
    }

    /** A push announcing an incoming call opens the home screen. */
    @Test
    public void incomingCallPushOpensTheHomeScreen() {
        push("INCCALLMSG:0612223333:381641112222");
        // The first screen started after the push must be the home screen.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen opened", started);
        assertEquals(LinphoneActivity.class.getName(), started.getComponent().getClassName());
    }

    /** In the background a system message becomes a notification, which opens its text. */
    @Test
    public void systemMessageShowsItsText() throws Exception {
        push("SYSTEM_MESSAGE:Maintenance tonight");
        // No screen is in front, so the message arrives as a notification.
        Notification notification = lastNotification();
        assertNotNull(notification);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), open.getComponent().getClassName());
        host.start(NotificationActivity.class, open).run(300);
        List<String> texts = new ArrayList<>();
        // The text is in the dialog NotificationActivity shows, not in the activity's own views.
        AppHost.collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains("Maintenance tonight"));
    }

    /** With the home screen in front a system message is shown on it as an alert, and no notification is posted. */
    @Test
    public void systemMessageInFrontIsShownOnTheScreen() throws Exception {
        host.home();
        push("SYSTEM_MESSAGE:Maintenance tonight");
        // No posted notification may carry the new-system-message text while the home screen is in
        // front.
        for (Notification posted : notifications().getAllNotifications())
            assertNotEquals(host.current.getString(R.string.new_system_msg), String.valueOf(posted.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertNotNull(host.dialog("SYSTEM_MESSAGE"));
        assertTrue(host.texts().contains("Maintenance tonight"));
    }

    /** The account was signed in elsewhere: with the app in the background the user is logged out, back to the welcome screen. */
    @Test
    public void doubleAccountInTheBackgroundLogsTheUserOut() throws Exception {
        push("DOUBLE_ACCOUNT");
        Notification notification = lastNotification();
        assertNotNull(notification);
        // Opening the notification is what starts the logout, which the loop then waits for, up to
        // about 6 s.
        host.start(NotificationActivity.class, shadowOf(notification.contentIntent).getSavedIntent());
        for (int i = 0; i < 300 && App.getApp().getIsLogedIn(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(App.getApp().getIsLogedIn());
        AppHost.useBackend(backend.baseUrl());
        host.runUntil(WelcomeActivity.class, 8000);
        assertTrue(String.valueOf(host.current), host.current instanceof WelcomeActivity);
    }

    /**
     * Bob writes to Ana through the stand-in; Ana's fetch push stores the message and notifies her with his text, the
     * notification opens the conversation, and her inline reply reaches Bob.
     */
    @Test
    public void fetchPushNotifiesTheMessageWhoseInlineReplyReachesTheSender() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Notification notification = pushed(bobWrites("Dinner at 8?"));
        assertNotNull("no notification", notification);
        assertEquals("Dinner at 8?", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // The message is stored locally, not only shown.
        assertNotNull(new Select().from(GroupChatMessage.class).where("message_text = ?", "Dinner at 8?").executeSingle());

        // The notification's intent opens the home screen, which goes on to the conversation
        // within 8 s.
        host.start(LinphoneActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).runUntil(SingleGroupActivity.class, 8000);
        assertTrue(String.valueOf(host.current), host.current instanceof SingleGroupActivity);

        Notification.Action reply = notification.actions[0];
        Intent answer = shadowOf(reply.actionIntent).getSavedIntent();
        Bundle typed = new Bundle();
        // The typed reply goes under the result key of the action's first remote input, as the
        // system would add it.
        typed.putCharSequence(reply.getRemoteInputs()[0].getResultKey(), "Yes, see you");
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), answer, typed);
        context.sendBroadcast(answer);
        // Waits until the reply is stored with the status value the query names.
        for (int i = 0; i < 300 && new Select().from(GroupChatMessage.class).where("message_text = ? AND message_app_status = 1", "Yes, see you").executeSingle() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Reads the conversation as Bob, from message 0.
        App.getApp().setAccount(bob);
        Object[] bobs = new Object[2];
        Api.getInstance().getMessages(chat.id.toString(), "0", AppTest.<GroupChatMessageList>into(bobs));
        List<GroupChatMessage> bobsView = (GroupChatMessageList) AppTest.await(bobs)[0];
        // Bob sees two messages, his own and Ana's reply at index 1; the reply's body is JSON that
        // contains the text.
        assertEquals(2, bobsView.size());
        assertEquals(Long.valueOf(ana), bobsView.get(1).from_user_id);
        assertTrue(bobsView.get(1).msg_body.contains("Yes, see you"));
    }

    /** With the app in the background, Bob's message pops up once the push has fetched and stored it. */
    @Test
    public void fetchPushInTheBackgroundPopsUpTheFetchedMessage() throws Exception {
        GroupChatMessage message = bobWrites("Dinner at 8?");
        push("{\"type\":\"fetch\",\"group_id\":" + chat.id + ",\"msg_id\":" + message.id + "}");
        Intent popup = null;
        // Waits in wall time only; popup() returns each started screen once.
        for (int i = 0; i < 300 && (popup = popup()) == null; i++) Thread.sleep(20);
        assertNotNull("no popup", popup);
        // The notification is already posted when the popup is found.
        assertNotNull("the popup came before the message was stored and notified", notifications().getNotification(chat.id.intValue()));
        host.start(NewMessagePopup.class, popup).run(500);
        assertTrue(host.texts().toString(), host.texts().contains("Dinner at 8?"));
    }

    /** Ana mutes the conversation in its drawer: Bob's next message, fetched by its push, is stored without a notification. */
    @Test
    public void mutedConversationKeepsItsMessagesQuiet() throws Exception {
        assertNotNull(pushed(bobWrites("Dinner at 8?")));
        ActivityController<SingleGroupActivity> open = Robolectric.buildActivity(SingleGroupActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SingleGroupActivity.class).putExtra("groupId", chat.id.longValue())).setup();
        // Makes host.run step this screen.
        host.current = open.get();
        host.run(300);
        open.get().findViewById(R.id.group_mute_btn).performClick();
        host.run(300);
        assertEquals("Chat muted", ShadowToast.getTextOfLatestToast());
        // Tears the screen down, then cancels the first message's notification, so pushed() cannot
        // return that notification again.
        open.pause().stop().destroy();
        ((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

        // Takes away the first message's popup, so the check below sees only the second one.
        popup(); // the first message's
        // pushed() waits its full 6 s here before returning null.
        assertNull(pushed(bobWrites("Are you there?")));
        assertNull(popup());
        assertNotNull(new Select().from(GroupChatMessage.class).where("message_text = ?", "Are you there?").executeSingle());
    }
}
