/*
 * Checks the home screen of a user who is already logged in: its tabs and badges, the account and
 * balance it shows, calls placed from a tel: link, the buy-credit deep link, and the push token
 * handed over on resume. logIn creates the backend and stored login before any screen runs, and
 * stop tears both down after each test. Some tests open the screen through AppHost.home and others
 * build it with Robolectric to keep the controller, so host.current is then set by hand.
 * Assertions read the screen's views, the Linphone core and the App singleton.
 */
package com.norrenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.norrenix.activities.InCallActivity;
import com.norrenix.activities.LinphoneActivity;
import com.norrenix.messaging.GroupChat;
import com.norrenix.models.SipConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.linphone.core.Call;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendStandIn;

/** The home screen (LinphoneActivity) of a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Replaced for each test in logIn.
     */
    private BackendStandIn backend;
    private long account;
    /**
     * The SIP settings returned by the login; the Linphone core is expected to use the same user
     * and password.
     */
    private SipConfig sip;
    /**
     * The trial number given to this device, shown after "Calling as: +".
     */
    private String trialNumber;
    /**
     * Null until launch or the test creates it; each test makes its own.
     */
    private AppHost host;

    /** A user who registered with e-mail on this device, took the trial number and filled in the profile, as the login screens store it. */
    @Before
    public void logIn() throws Exception {
        backend = BackendStandIn.start(0);
        sip = AppHost.logIn(backend, "home@example.com", "02:00:00:00:00:01", "Ana");
        trialNumber = AppHost.trial("02:00:00:00:00:01");
        account = App.getApp().getAccount();
    }

    @After
    public void stop() {
        AppHost.stop(backend);
    }

    /**
     * A new AppHost per launch, returning the home screen it opened.
     */
    private LinphoneActivity launch() throws InterruptedException {
        return (host = new AppHost()).home();
    }

    @Test
    public void loggedInStartOpensTheKeypadTabWithTheAccountAndBalance() throws Exception {
        // Set before launching so the first balance request already sees 12.5, shown as "Credit:
        // 12.50".
        backend.setBalance(account, 12.5, 0, null);
        LinphoneActivity home = launch();

        assertFalse(home.isFinishing());
        ViewPager pager = home.getPager();
        // Index 2 of the 4 pages, the tab labelled Calls, which holds the keypad.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(4, pager.getAdapter().getCount());
        PagerSlidingTabStrip tabs = home.findViewById(R.id.pager_tabs);
        assertEquals(4, tabs.getChildCount());
        assertEquals(Arrays.asList("Contacts", "Messages", "Calls", "Profile"),
                Arrays.asList(tab(home, 0).get(0), tab(home, 1).get(0), tab(home, 2).get(0), tab(home, 3).get(0)));
        // No error dialog means the start-up requests succeeded.
        assertNull(host.dialog("ERROR_DIALOG"));
        assertTrue(host.texts().contains("Ana"));
        TextView balance = home.findViewById(R.id.credit_text);
        assertTrue(balance.isShown());
        assertEquals("Credit: 12.50", balance.getText().toString());
        assertEquals("Calling as: +" + trialNumber, ((TextView) home.findViewById(R.id.caller_id_text)).getText().toString());

        // The core's identity and password come from the stored SIP settings.
        assertEquals(sip.getUser(), LinphoneManager.getCore().getIdentity().getUsername());
        assertEquals(sip.getPass(), LinphoneManager.getCore().getPassword());
    }

    /** A tel: link (the manifest routes ACTION_CALL to the home screen) is confirmed, then called from the stored account. */
    @Test
    public void telLinkAsksThenCallsTheNumber() throws Exception {
        // The number in the link has URL-encoded spaces; the screen shows it with the spaces
        // removed.
        Intent link = new Intent(Intent.ACTION_CALL, Uri.parse("tel:060%20123%204567"));
        // run(1500) gives the screen time to show the call confirmation dialog.
        host = new AppHost().start(LinphoneActivity.class, link).run(1500);

        assertTrue(host.texts().contains("0601234567"));
        ((AlertDialog) host.dialog("CALL_CONFIRM").getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.runUntil(InCallActivity.class, 3000);

        // The latest toast is the failure message, so a refused call shows why.
        assertTrue(ShadowToast.getTextOfLatestToast(), host.current instanceof InCallActivity);
        Call call = LinphoneManager.getCore().getCurrentCall();
        assertEquals("0601234567", call.getRemoteAddress().getUsername());
        // The call goes out from the stored SIP user.
        assertEquals(sip.getUser(), call.getCallLog().getFromAddress().getUsername());
    }

    /**
     * Every text under the tab's view in layout order, so a badge count comes before the label.
     */
    private static List<String> tab(LinphoneActivity home, int position) {
        List<String> texts = new ArrayList<>();
        AppHost.collect(((ViewGroup) home.findViewById(R.id.pager_tabs)).getChildAt(position), texts);
        return texts;
    }

    /** A call missed while another tab is in front shows on the keypad tab and in the log (opening the tab clears it); unread messages on theirs. */
    @Test
    public void missedCallsAndUnreadMessagesShowOnTheirTabs() throws Exception {
        LinphoneActivity home = launch();
        // Moves to page 0 without animation, so the Calls tab is not in front when the call is
        // missed.
        home.getPager().setCurrentItem(0, false);
        Call call = LinphoneManager.getCore().receiveCall("0611112222", null);
        // Idling the main looper lets the app handle the incoming call before it ends.
        shadowOf(Looper.getMainLooper()).idle();
        // Ended by the caller without being answered, which makes it a missed call.
        call.remoteTerminate(null);
        shadowOf(Looper.getMainLooper()).idle();

        // The badge "1" is collected before the label of the tab.
        assertEquals(Arrays.asList("1", "Calls"), tab(home, 2));
        RecyclerView log = home.findViewById(R.id.history_list);
        assertEquals(1, log.getAdapter().getItemCount());
        ((ViewGroup) home.findViewById(R.id.pager_tabs)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Calls"), tab(home, 2));

        // A chat with two unread messages, saved where the app counts them.
        GroupChat chat = new GroupChat();
        chat.id = 7L;
        chat.unread_messages_count = 2;
        chat.save();
        // The message-received broadcast makes the screen count unread messages again.
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("com.virtualsimapp.messagereceived"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("2", "Messages"), tab(home, 1));
    }

    /** vsim://buycredit while the home screen is open (it is singleTop) offers the backend's credit products. */
    @Test
    public void buyCreditLinkOffersTheCreditProducts() throws Exception {
        // Built directly so newIntent can be called; host.current is set for host.run and dialog
        // lookups.
        ActivityController<LinphoneActivity> screen = Robolectric.buildActivity(LinphoneActivity.class).setup();
        host = new AppHost();
        host.current = screen.get();
        // Lets start-up requests finish before the link arrives.
        host.run(1000);
        screen.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("vsim://buycredit")));
        host.run(1500);

        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertNotNull(offer.getListView());
        // Two products offered, each shown as name and price with two decimals.
        assertEquals(2, offer.getListView().getAdapter().getCount());
        assertEquals("Credit 5 (5.00)", offer.getListView().getAdapter().getItem(0));
    }

    /** A push token renewed while the app was away is handed to the backend (updateappid.php) on resume and kept. */
    @Test
    public void renewedPushTokenIsHandedToTheBackendOnResume() throws Exception {
        ActivityController<LinphoneActivity> screen = Robolectric.buildActivity(LinphoneActivity.class).setup();
        host = new AppHost();
        host.current = screen.get();
        host.run(1500);
        Context context = RuntimeEnvironment.getApplication();
        // commit writes at once, so the new token is stored before the screen resumes.
        context.getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE).edit().putString("token", "renewed-token").commit();
        // A new balance, checked after the resume to show the screen still talks to the backend.
        backend.setBalance(account, 3, 0, null);
        // The pause and resume make the screen hand the stored token to the backend.
        screen.pause().resume();
        host.run(1000);

        // The app now holds the renewed token.
        assertEquals("renewed-token", App.getApp().getRegId());
        assertFalse(screen.get().isFinishing());
        // An explicit balance refresh, whose answer should be the 3 set above.
        screen.get().updateBalance();
        host.run(1000);
        assertEquals(3, App.getApp().getCurrBalance().credit, 0);
    }
}
