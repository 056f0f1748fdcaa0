/*
 * Drives the app's calling screens end to end under Robolectric, against a BackendStandIn started
 * for each test and a logged-in user who holds a trial number. Each test opens the home screen
 * through an AppHost and acts on views by id: keypad keys, call and end buttons, and dialogs. It
 * then checks the linphone Core's calls and call logs and the texts on screen. Waiting is done by
 * until, which advances the main looper's clock and lets AppHost run, so timers and animations
 * move on. host.current decides which activity the view lookups use, and tests reset it by hand
 * when a screen closes.
 */
package com.norrenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.norrenix.activities.InCallActivity;
import com.norrenix.activities.IncomingCallActivity;
import com.norrenix.activities.LinphoneActivity;
import com.norrenix.models.Alias;
import com.norrenix.network.Api;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendStandIn;

/** Calls: keypad dialling, the call screen, incoming calls, the call history and the caller ID. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {

    /**
     * Started before each test and stopped after it, so accounts and numbers do not carry over
     * between tests.
     */
    private BackendStandIn backend;
    /**
     * The trial number taken for this device's MAC address; callerIdFollowsTheChosenNumberOrHidden
     * offers it as a caller ID choice.
     */
    private String trialNumber;
    /**
     * Set by launch or by a test. text and until read views and texts from its current activity.
     */
    private AppHost host;

    /** A logged-in user with a trial number, as HomeTest sets one up. */
    @Before
    public void logIn() throws Exception {
        backend = BackendStandIn.start(0);
        AppHost.logIn(backend, "calls@example.com", "02:00:00:00:00:01", "Ana");
        // The MAC address must match the one logged in above, so the trial number belongs to this
        // user.
        trialNumber = AppHost.trial("02:00:00:00:00:01");
    }

    @After
    public void stop() {
        AppHost.stop(backend);
    }

    private LinphoneActivity launch() throws InterruptedException {
        return (host = new AppHost()).home();
    }

    /** Lets the app run, the clock (animations, tickers) moving along, until the condition holds. */
    private void until(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline is 8 seconds of wall-clock time, not looper time. Each pass moves the
        // looper 50 ms of simulated time and then runs the host. A condition that never holds
        // fails with the screen's texts in the message.
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for: " + what + " " + host.texts());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            host.run(30);
        }
    }

    private String text(int id) {
        // Yields null when the current screen has no such view. Callers compare with equals on a
        // literal or wrap the result in String.valueOf, so a missing view counts as not yet shown.
        TextView view = host.current.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    private static void dial(LinphoneActivity home, String number) {
        int[] keys = {R.id.dial_0, R.id.dial_1, R.id.dial_2, R.id.dial_3, R.id.dial_4, R.id.dial_5, R.id.dial_6, R.id.dial_7, R.id.dial_8, R.id.dial_9};
        // Maps each digit to its key by c - '0'; for example, '6' gives index 6, R.id.dial_6. The
        // number must hold digits only, because any other character would index outside the array.
        for (char c : number.toCharArray()) home.findViewById(keys[c - '0']).performClick();
        home.findViewById(R.id.dialer_call_btn).performClick();
    }

    private static RecyclerView history(LinphoneActivity home) {
        return home.findViewById(R.id.history_list);
    }

    /** A keypad call shows the number type, rings, looks active once answered, and ends in the history. */
    @Test
    public void keypadCallRingsConnectsAndEndsInTheHistory() throws Exception {
        LinphoneActivity home = launch();
        dial(home, "0641234567");
        // Waits up to three seconds for the call screen to come to the front.
        host.runUntil(InCallActivity.class, 3000);
        assertTrue(host.current instanceof InCallActivity);
        Call call = LinphoneManager.getCore().getCurrentCall();
        assertEquals("0641234567", call.getRemoteAddress().getUsername());

        // The number type line fills after the call screen opens, so it is awaited before the
        // ringing status.
        until("the number type", () -> "Serbia, 0.10 per minute".equals(text(R.id.number_type)));
        until("ringing", () -> "Ringing…".equals(text(R.id.call_status)));
        assertEquals(Call.State.OutgoingRinging, call.getState());
        // Before the other side answers, the quality line is empty.
        assertEquals("", text(R.id.quality_info));

        // Once the other side answers, the screen must show the quality line, a solid black
        // background and a running duration.
        call.remoteAnswer();
        until("the quality line", () -> "Quality: excellent".equals(text(R.id.quality_info)));
        until("the active background", () -> ((ColorDrawable) host.current.findViewById(R.id.container).getBackground()).getColor()
                == host.current.getResources().getColor(R.color.solid_black));
        // The pattern takes one or more minute digits, a colon and two second digits, such as 0:05
        // or 12:30.
        until("the duration", () -> text(R.id.call_status).matches("\\d+:\\d\\d"));
        assertEquals("Serbia, 0.10 per minute", text(R.id.number_type));

        InCallActivity screen = (InCallActivity) host.current;
        screen.findViewById(R.id.end_call_btn).performClick();
        // Ending the call finishes the screen and empties the core's call list at once, without
        // waiting for the looper.
        assertTrue(screen.isFinishing());
        assertEquals(0, LinphoneManager.getCore().getCallsNb());
        // The finished call screen is still host.current, so the host is pointed back at home
        // before running. The history then holds the one call, logged as Success.
        host.current = home;
        host.run(300);
        assertEquals(1, history(home).getAdapter().getItemCount());
        assertEquals(Call.Status.Success, LinphoneManager.getCore().getCallLogs()[0].getStatus());
    }

    /** Dials from the keypad and has the other side answer; the call screen is in front and counts the call's time. */
    private Call answeredCall() throws Exception {
        // The same flow as the keypad test without its checks. It leaves the call screen in
        // host.current with the call answered.
        dial(launch(), "0641234567");
        host.runUntil(InCallActivity.class, 3000);
        Call call = LinphoneManager.getCore().getCurrentCall();
        call.remoteAnswer();
        // String.valueOf turns a missing view into "null", which fails the pattern instead of
        // throwing.
        until("the duration", () -> String.valueOf(text(R.id.call_status)).matches("\\d+:\\d\\d"));
        return call;
    }

    /** After the in-call keypad is shown and hidden, the call screen still follows the call: its timer and its end. */
    @Test
    public void callScreenFollowsTheCallAfterTheKeypad() throws Exception {
        Call call = answeredCall();
        InCallActivity screen = (InCallActivity) host.current;
        screen.findViewById(R.id.dialer_btn).performClick();
        host.run(300);
        screen.findViewById(R.id.hide_keypad_btn).performClick();
        host.run(300);
        // Keeps the shown duration so that the next wait needs a different value. That proves the
        // timer still ticks after the keypad overlay was hidden.
        String shown = text(R.id.call_status);
        until("the timer moving on", () -> String.valueOf(text(R.id.call_status)).matches("\\d+:\\d\\d") && !text(R.id.call_status).equals(shown));
        // The other side hangs up, and the screen must finish without any click.
        call.remoteTerminate(null);
        until("the screen closing", screen::isFinishing);
    }

    /** A declined video request leaves the call without video; speaker and mute outlive a rotation of the call screen. */
    @Test
    public void videoDeclinedAndAudioSwitchesKeptOnRotation() throws Exception {
        Call call = answeredCall();
        InCallActivity screen = (InCallActivity) host.current;
        // The other side asks to add video, and the negative button of the resulting
        // MaterialDialog declines it.
        call.remoteUpdate(true);
        host.run(300);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        host.run(300);
        // After the decline, the call keeps running with video off.
        assertEquals(Call.State.StreamsRunning, call.getState());
        assertFalse(call.getCurrentParams().videoEnabled());

        screen.findViewById(R.id.speaker_btn).performClick();
        screen.findViewById(R.id.mute_btn).performClick();
        // recreate destroys and rebuilds the activity as a rotation does.
        // InCallActivity.instance() then returns the new screen, which must still report speaker
        // on and microphone muted.
        screen.recreate();
        host.run(300);
        InCallActivity rotated = InCallActivity.instance();
        assertNotSame(screen, rotated);
        assertTrue(rotated.isSpeakerEnabled());
        assertTrue(rotated.isMicMuted());
    }

    /**
     * With the home screen opened before the SIP service was ready, an incoming call from another account
     * shows its number and photo; answered, the call screen opens; a second call is declined.
     */
    @Test
    public void incomingCallsAreAnsweredOrDeclined() throws Exception {
        // A second account on another MAC address; its trial number is the incoming caller.
        AppHost.register("caller@example.com", "02:00:00:00:00:02");
        String caller = AppHost.trial("02:00:00:00:00:02");
        // Starts the home screen directly and runs it only 1500 ms, and then checks that the SIP
        // service came up.
        host = new AppHost().start(LinphoneActivity.class, null).run(1500);
        assertTrue(LinphoneService.isReady());

        // An incoming call from the caller's number, which must bring IncomingCallActivity to the
        // front showing that number.
        Call call = LinphoneManager.getCore().receiveCall(caller, null);
        host.runUntil(IncomingCallActivity.class, 3000);
        assertTrue(host.current instanceof IncomingCallActivity);
        assertTrue(host.texts().contains(caller));
        ImageView photo = host.current.findViewById(R.id.incoming_image_caller);
        // The photo arrives after the screen opens. A BitmapDrawable with a bitmap of positive
        // width means a decoded picture is shown.
        until("the caller's photo", () -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() > 0);

        // Answering opens the call screen, and the call runs.
        host.current.findViewById(R.id.swipe_btn).performClick();
        host.runUntil(InCallActivity.class, 3000);
        assertTrue(host.current instanceof InCallActivity);
        assertEquals(Call.State.StreamsRunning, call.getState());
        // A call between two accounts is shown as "Free call" rather than a priced number type.
        until("free call", () -> "Free call".equals(text(R.id.number_type)));
        host.current.findViewById(R.id.end_call_btn).performClick();
        // The end button finishes the call, which is logged as Success.
        assertEquals(Call.Status.Success, call.getCallLog().getStatus());

        Call second = LinphoneManager.getCore().receiveCall("0612223333", null);
        host.runUntil(IncomingCallActivity.class, 3000);
        IncomingCallActivity ringing = (IncomingCallActivity) host.current;
        // Declining opens no other screen. The ringing screen stays host.current while it
        // finishes, and the core is left with no calls and a Declined log.
        ringing.findViewById(R.id.decline).performClick();
        host.run(300);
        assertTrue(ringing.isFinishing());
        assertSame(ringing, host.current);
        assertEquals(0, LinphoneManager.getCore().getCallsNb());
        assertEquals(Call.Status.Declined, second.getCallLog().getStatus());
    }

    /** Edit mode, switched from the keypad tab's options menu, deletes a row from the core's history for good. */
    @Test
    public void editModeDeletesACallLogForGood() throws Exception {
        LinphoneActivity home = launch();
        Core core = LinphoneManager.getCore();
        // Each call ends from the other side at once, leaving two history rows with the newer one
        // listed first.
        core.receiveCall("0611111111", null).remoteTerminate(null);
        core.receiveCall("0622222222", null).remoteTerminate(null);
        host.run(300);
        host.current = home; // back from the incoming-call screens, which closed with the calls
        RecyclerView list = history(home);
        assertEquals(2, list.getAdapter().getItemCount());

        // Builds the options menu by hand through onCreatePanelMenu and then selects the edit item
        // as the toolbar would, which turns the list into edit mode.
        MenuBuilder menu = new MenuBuilder(home);
        home.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        MenuItem edit = menu.findItem(R.id.action_edit_history);
        assertNotNull(edit);
        home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, edit);
        home.findViewById(R.id.history_keypad_btn).performClick(); // the keypad makes room for the list
        // Waits until both rows are laid out and the first shows its remove button.
        until("the remove buttons", () -> list.getChildCount() == 2
                && list.getChildAt(0).findViewById(R.id.remove_btn).getVisibility() == View.VISIBLE);
        list.getChildAt(0).findViewById(R.id.remove_btn).performClick(); // the newest: 0622222222
        host.run(300);

        // Both the adapter and the core lose the row, so the delete reaches the core's log store
        // and not just the list.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, core.getCallLogs().length);
        assertEquals("0611111111", core.getCallLogs()[0].getRemoteAddress().getUsername());
        core.receiveCall("0633333333", null).remoteTerminate(null); // the history reloads
        host.run(300);
        // A new call reloads the list from the core. A count of 3 here would mean the deleted row
        // came back. The older call now sits second.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("0611111111", core.getCallLogs()[1].getRemoteAddress().getUsername());
    }

    /** The keypad's "Select number" dialog sets the caller ID to another number, then hides it; a failure shows. */
    @Test
    public void callerIdFollowsTheChosenNumberOrHidden() throws Exception {
        // Saves the number and confirms it with the PIN the backend holds for it. The check must
        // report no error before the home screen opens, which then shows it as the caller ID.
        Object[] saved = new Object[2];
        Api.getInstance().saveNumberWithCall("381641112222", AppTest.<Integer>into(saved));
        AppTest.await(saved);
        Object[] verified = new Object[2];
        Api.getInstance().validatePhone(backend.pinFor("381641112222"), AppTest.<Integer>into(verified));
        assertNull(AppTest.await(verified)[1]);
        LinphoneActivity home = launch();
        TextView callerId = home.findViewById(R.id.caller_id_text);
        assertEquals("Calling as: +381641112222", callerId.getText().toString());

        // Picks the trial number and then the hide entry, and the label follows each choice.
        choose(home, trialNumber);
        assertEquals("Calling as: +" + trialNumber, callerId.getText().toString());
        choose(home, "hide");
        assertEquals("Calling as: hidden", callerId.getText().toString());

        // A second BackendStandIn is stopped right after starting, so its base URL reaches no
        // server and the next save fails. An error dialog appears, and the label keeps the last
        // successful choice, hidden.
        BackendStandIn gone = BackendStandIn.start(0);
        gone.stop();
        App.getApp().setApiUrl(gone.baseUrl());
        choose(home, "381641112222");
        assertNotNull(host.dialog("ERROR_DIALOG"));
        assertEquals("Calling as: hidden", callerId.getText().toString());
    }

    /**
     * Opens the caller ID dialog and looks for the row whose Alias number equals the wanted one.
     * It clicks that row's holder, confirms with the positive button, and then runs the app for a
     * second so the save can finish. If several rows match, the last one is used. If none matches,
     * the assert fails and names the number.
     */
    private void choose(LinphoneActivity home, String number) throws InterruptedException {
        home.findViewById(R.id.caller_id_text).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = findList(dialog.getWindow().getDecorView());
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (number.equals(((Alias) list.getAdapter().getItem(i)).getNumber())) position = i;
        assertFalse("no " + number + " to choose", position < 0);
        // getView builds a row view for that position instead of looking up a laid-out child, so
        // the row need not be on screen.
        list.getAdapter().getView(position, null, list).findViewById(R.id.alias_item_holder).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(1000);
    }

    /**
     * A depth-first search that returns the first ListView in child order, or null if there is
     * none.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }
}
