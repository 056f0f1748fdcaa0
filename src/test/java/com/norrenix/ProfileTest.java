/*
 * Robolectric tests that drive a logged-in user's Profile screens against a BackendStandIn started
 * fresh for each test, then check both what the screens show and what the backend stored. The host
 * tracks the screen in front in host.current. The helpers openNumber, useOwnNumber and
 * openSettings open a Profile item and wait until the target activity is current. Every wait goes
 * through until(), which advances the host in 50 ms steps and fails with the texts on screen.
 * logIn must run first, because it supplies the account id and trial number that the tests read
 * back from the backend.
 */
package com.norrenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.activeandroid.query.Select;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.digits.sdk.android.Digits;
import com.digits.sdk.android.DigitsSession;
import com.norrenix.activities.AliasesActivity;
import com.norrenix.activities.KlikPinkActivity;
import com.norrenix.activities.LinphoneActivity;
import com.norrenix.activities.NumberActivity;
import com.norrenix.activities.RegisterNewPhoneActivity;
import com.norrenix.activities.SettingsActivity;
import com.norrenix.activities.TransferCreditActivity;
import com.norrenix.activities.WebviewActivity;
import com.norrenix.activities.WelcomeActivity;
import com.norrenix.fragments.SettingsFragment;
import com.norrenix.messaging.GroupChat;
import com.norrenix.models.Alias;
import com.norrenix.models.ForceResponse;
import com.norrenix.models.ProfileItem;
import com.norrenix.models.UserRegisterResponse;
import com.norrenix.network.Api;
import com.twitter.sdk.android.core.TwitterAuthToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import backend.BackendStandIn;
import rs.pink.kliktvlib.KlikTVView;

/** The Profile tab's screens of a logged-in user: numbers, settings, logout, credit transfer, own number, live TV, pages. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * The two own numbers differ so that one test can verify both in turn and watch the SIM move
     * from one to the other.
     */
    private static final String EMAIL = "pro@example.com", OWN_NUMBER = "381641234567", OTHER_OWN_NUMBER = "381657654321";

    private BackendStandIn backend;
    /**
     * The app's account id after login; setBalance and creditOf address the backend's record by
     * it.
     */
    private long account;
    /**
     * The number AppHost.trial returned for this device; the number tests look it up among the
     * app's aliases.
     */
    private String trialNumber;
    private AppHost host = new AppHost();

    /** A user who registered with e-mail on this device and took the trial number, as the login screens store it. */
    @Before
    public void logIn() throws Exception {
        // Started before anything else, because every other step needs its base URL.
        backend = BackendStandIn.start(0);
        KlikTVView.useServer(backend.baseUrl());
        // The device id here is the same one passed to trial below, so the trial number belongs to
        // this device.
        AppHost.logIn(backend, EMAIL, "02:00:00:00:00:02", "Pat");
        trialNumber = AppHost.trial("02:00:00:00:00:02");
        // Read only after login, because that is when the app stores the account.
        account = App.getApp().getAccount();
    }

    @After
    public void stop() {
        KlikTVView.useServer(null);
        AppHost.stop(backend);
    }

    /**
     * The number's caller-id row switches "Calling as" to the number and back to hidden, and the
     * home screen's label follows.
     */
    @Test
    public void numberIsSetAsCallerIdThenHidden() throws Exception {
        // Hides the caller id through the API first, so the checkbox starts unchecked whatever the
        // trial left set; await waits for the callback, and later uses read the result from slot
        // 0.
        Object[] hidden = new Object[2];
        Api.getInstance().hideCallerId(AppTest.<Integer>into(hidden));
        AppTest.await(hidden);
        LinphoneActivity home = launch();
        openNumber(home, trialNumber);
        CheckBox callerId = host.current.findViewById(R.id.checkbox_2);
        assertFalse(callerId.isChecked());

        // The click goes to the row holding the checkbox, not to the box itself; the box changes
        // only after the backend answers, hence the wait.
        host.current.findViewById(R.id.caller_id_holder).performClick();
        until(callerId::isChecked);
        assertEquals(trialNumber, App.getApp().getDefaultAlias().getNumber());
        host.current.findViewById(R.id.caller_id_holder).performClick();
        until(() -> !callerId.isChecked());
        // A hidden caller id is stored as the number "hide" in the default alias.
        assertEquals("hide", App.getApp().getDefaultAlias().getNumber());
        assertEquals("Calling as: hidden", ((TextView) home.findViewById(R.id.caller_id_text)).getText().toString());
    }

    /** Renewing charges the number's price from the credit (refused when it is too little); a cancelled number is gone. */
    @Test
    public void numberIsRenewedThenCancelled() throws Exception {
        // A credit of 1 is below the renewal price: the price is 2, since 5 falls to 3 after the
        // renewal further down.
        backend.setBalance(account, 1, 0, null);
        openNumber(launch(), trialNumber);
        host.current.findViewById(R.id.number_holder).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        until(() -> host.texts().contains("Not enough credit to renew this number."));
        confirm();

        backend.setBalance(account, 5, 0, null);
        host.current.findViewById(R.id.number_holder).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Expected end date is now plus 37 days, because 37 × 86 400 000 ms is 37 days, formatted
        // yyyy-MM-dd.
        String until = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() + 37 * 86400000L));
        until(() -> host.texts().contains("The number was renewed until " + until + "."));
        confirm();
        // 5 − 2 = 3 left after one renewal.
        assertEquals(3, backend.creditOf(account), 0.001);
        // The screen shows the same date as dd.MM.yyyy, rebuilt from the yyyy-MM-dd parts:
        // substring(8) is the day, (5,7) the month, (0,4) the year.
        assertTrue(host.texts().toString(), host.texts().contains("Valid until " + until.substring(8) + "." + until.substring(5, 7) + "." + until.substring(0, 4)));

        // Removal takes two confirmations: the question first, then the NUMBER_DELETED notice,
        // which closes the screen.
        host.current.findViewById(R.id.remove_number_btn).performClick();
        confirm();
        until(() -> host.dialog("NUMBER_DELETED") != null);
        confirm();
        assertTrue(host.current.isFinishing());
        // The cancelled number must be gone from the aliases, and caller id falls back to hidden.
        for (Alias alias : App.getApp().getAliases()) assertFalse(trialNumber.equals(alias.getNumber()));
        assertEquals("hide", App.getApp().getDefaultAlias().getNumber());
    }

    /** The number's auto-renew and availability are stored by the backend; the reloaded numbers show them. */
    @Test
    public void autoRenewAndAvailabilityReachTheBackend() throws Exception {
        openNumber(launch(), trialNumber);
        CheckBox autoRenew = host.current.findViewById(R.id.checkbox_1);
        // The trial number's starting auto-renew state is not fixed, so the test records it and
        // expects the opposite.
        boolean was = autoRenew.isChecked();
        host.current.findViewById(R.id.autorenew_holder).performClick();
        until(() -> autoRenew.isChecked() != was);
        RadioButton busy = host.current.findViewById(R.id.radioButton2);
        busy.setPressed(true); // the screen answers the user's touch only
        busy.performClick();
        // Waits until the reloaded aliases carry the backend's status; auto-renew is then read
        // from the same reload as "0" or "1".
        until(() -> "BUSY".equals(numberOf(trialNumber).getStatus()));
        assertEquals(was ? "0" : "1", numberOf(trialNumber).getAutorenew());
    }

    /** Two own numbers verified on this device: the earlier one, now a plain own number, takes the SIM back. */
    @Test
    public void ownNumberIsSwitchedToTheSim() throws Exception {
        LinphoneActivity home = launch();
        // The second verification takes the SIM, which turns the first number into a plain "real"
        // one.
        useOwnNumber(home, OWN_NUMBER);
        useOwnNumber(home, OTHER_OWN_NUMBER);
        until(() -> "real".equals(numberOf(OWN_NUMBER).getType()));
        openNumber(home, OWN_NUMBER);
        // The SIM row must be visible for this "real" number before it can be clicked.
        View sim = host.current.findViewById(R.id.sim_holder);
        assertEquals(View.VISIBLE, sim.getVisibility());
        sim.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        until(() -> "app_sim".equals(numberOf(OWN_NUMBER).getType()));
        assertEquals("real", numberOf(OTHER_OWN_NUMBER).getType());
        // The app's own phone number follows the SIM back to the first number.
        assertEquals(OWN_NUMBER, App.getApp().getUserPhoneNumber());
    }

    /**
     * Linear search of the app's current aliases that returns the first alias with this number, or
     * null when none has it.
     */
    private static Alias numberOf(String number) {
        for (Alias alias : App.getApp().getAliases()) if (number.equals(alias.getNumber())) return alias;
        return null;
    }

    /** Own number verified through Digits (it becomes the SIM): the numbers and "Calling as" follow at once; no way back was offered. */
    @Test
    public void ownNumberIsVerifiedAndUsedAtOnce() throws Exception {
        LinphoneActivity home = launch();
        useOwnNumber(home, OWN_NUMBER);
        // The toast is checked at once, because useOwnNumber has already waited for the SIM flag.
        assertTrue(ShadowToast.showedToast("Your number has been verified."));
        // The label is "Calling as: +" followed by the number, and it updates without reopening
        // the home screen.
        until(() -> ("Calling as: +" + OWN_NUMBER).equals(((TextView) home.findViewById(R.id.caller_id_text)).getText().toString()));
        assertEquals("app_sim", App.getApp().getDefaultAlias().getType());
        assertTrue(App.getApp().isHasSim());
    }

    /** With a SIM, "Calls in the app" is stored by the backend; a change it refuses is put back and its message shown. */
    @Test
    public void forceSimToggleReachesTheBackendAndARefusedOneIsPutBack() throws Exception {
        LinphoneActivity home = launch();
        useOwnNumber(home, OWN_NUMBER);
        SettingsFragment settings = openSettings(home);
        // Only a SIM owner reaches this point, since useOwnNumber above waited for isHasSim.
        CheckBoxPreference force = (CheckBoxPreference) settings.findPreference("pref_force_sim");
        assertFalse(force.isChecked());

        click(settings, force);
        assertTrue(force.isChecked());
        // Gives the change time to reach the backend before the API reads it back; "t" is the
        // stored true.
        host.run(500);
        Object[] stored = new Object[2];
        Api.getInstance().getForceApp(AppTest.<ForceResponse>into(stored));
        assertEquals("t", ((ForceResponse) AppTest.await(stored)[0]).force);

        Object[] removed = new Object[2]; // the SIM's number is removed (e.g. from another device)
        Api.getInstance().removeNumber(OWN_NUMBER, EMAIL, "", AppTest.<Integer>into(removed));
        assertNotNull(AppTest.await(removed)[0]);
        // Unchecking would need a SIM, which the removal above took away, so the backend refuses
        // and the box must end checked.
        click(settings, force);
        until(() -> host.dialog("ERROR_DIALOG") != null);
        assertTrue(force.isChecked());
        assertTrue(host.texts().contains("No SIM card is connected to your account."));
    }

    /**
     * Logout clears the login, all preferences, stored chats and the account, then the host
     * reaches the welcome screen.
     */
    @Test
    public void logoutReturnsToTheWelcomeScreenWithNothingKept() throws Exception {
        // A saved chat row, so the test can show that logout empties the chat table.
        GroupChat chat = new GroupChat();
        chat.id = 7L;
        chat.save();
        SettingsFragment settings = openSettings(launch());
        click(settings, settings.findPreference("pref_logout"));
        confirm();
        // Idles only the main looper, up to 300 × 20 ms, about 6 s of wall time, without stepping
        // the host.
        for (int i = 0; i < 300 && App.getApp().getIsLogedIn(); i++) { // the host's next step would start the launcher
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(App.getApp().getIsLogedIn());
        // The preferences' contents become the failure message, so a leftover key is visible.
        assertTrue(App.getApp().preferences.getAll().toString(), App.getApp().preferences.getAll().isEmpty());
        assertTrue(new Select().from(GroupChat.class).execute().isEmpty());
        assertEquals(0, App.getApp().getAccount());

        AppHost.useBackend(backend.baseUrl());
        host.runUntil(WelcomeActivity.class, 8000);
        assertTrue(String.valueOf(host.current), host.current instanceof WelcomeActivity);
    }

    /** The amount moves to the receiving account and the home balance follows; an unknown receiver or too little credit is refused. */
    @Test
    public void creditTransferMovesTheAmountAndTheHomeBalanceFollows() throws Exception {
        Object[] friend = new Object[2];
        // A second account, registered from another device id, to receive the credit.
        Api.getInstance().registerDevice("friend@example.com", null, "02:00:00:00:00:03", AppTest.<UserRegisterResponse>into(friend));
        AppTest.await(friend);
        long friendAccount = backend.accountFor("friend@example.com");
        // A credit of 10: 2.50 fits, 20 does not, and 10 − 2.50 = 7.50 should remain.
        backend.setBalance(account, 10, 0, null);
        LinphoneActivity home = launch();
        assertEquals("Credit: 10.00", ((TextView) home.findViewById(R.id.credit_text)).getText().toString());
        host.openFromProfile(home, ProfileItem.POSITION_TRANSFER_CREDIT);
        host.runUntil(TransferCreditActivity.class, 3000);
        Activity transfer = host.current;

        // The three sends run on one open screen; each refusal is dismissed with confirm() before
        // the next try.
        sendCredit("nobody@example.com", "2.50");
        until(() -> host.texts().contains("No account is registered with this e-mail address or phone number."));
        confirm();
        sendCredit("friend@example.com", "20");
        until(() -> host.texts().contains("Not enough credit."));
        confirm();
        sendCredit("friend@example.com", "2.50");
        // A successful transfer closes the screen; the backend then holds 7.5 and 2.5.
        until(transfer::isFinishing);
        assertEquals(7.5, backend.creditOf(account), 0.001);
        assertEquals(2.5, backend.creditOf(friendAccount), 0.001);

        // Robolectric does not return the closed screen's result by itself, so the test hands the
        // transfer's result code to the home screen.
        shadowOf(home).receiveResult(new Intent(home, TransferCreditActivity.class), shadowOf(transfer).getResultCode(), null);
        host.current = home;
        // Page 2 holds the credit view, which may not exist until the page is shown, hence the
        // null check in the wait.
        home.getPager().setCurrentItem(2, false);
        until(() -> home.findViewById(R.id.credit_text) != null
                && "Credit: 7.50".equals(((TextView) home.findViewById(R.id.credit_text)).getText().toString()));
    }

    /** The player signs in with the TV login the backend issued; a TV service that did not issue it refuses it. */
    @Test
    public void tvSignsInWithIssuedCredentialsAndRefusesOthers() throws Exception {
        host.start(KlikPinkActivity.class, null);
        // The player's login is "tv" plus the account id, so account 12 would show "KlikTV: tv12".
        until(() -> host.texts().contains("KlikTV: tv" + account));

        BackendStandIn otherService = BackendStandIn.start(0);
        try {
            KlikTVView.useServer(otherService.baseUrl());
            host.start(KlikPinkActivity.class, null);
            until(() -> "The TV account could not sign in.".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(host.texts().contains("KlikTV: tv" + account));
        } finally {
            // Stopped even when an assertion fails; stop() then resets the TV server.
            otherService.stop();
        }
    }

    @Test
    public void ratesPageIsServed() throws Exception {
        host.openFromProfile(launch(), ProfileItem.POSITION_RATES);
        host.runUntil(WebviewActivity.class, 3000);
        // The WebView is the content view's first child.
        View web = ((ViewGroup) host.current.findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf((android.webkit.WebView) web).getLastLoadedUrl();
        // The concatenation only works because baseUrl() already ends with a slash.
        assertEquals(backend.baseUrl() + "rates.php", url);
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
        assertTrue(page.getContentType().startsWith("text/html"));
        try (InputStream in = page.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>Rates</h1>"));
        }
    }

    private LinphoneActivity launch() throws InterruptedException {
        return host.home();
    }

    /** Profile -> My numbers -> the number. */
    private void openNumber(LinphoneActivity home, String number) throws InterruptedException {
        host.openFromProfile(home, ProfileItem.POSITION_ALIAS);
        host.runUntil(AliasesActivity.class, 3000);
        ListView numbers = (ListView) ((ViewGroup) host.current.findViewById(android.R.id.content)).getChildAt(0);
        // An array, so the lambda can write the row it found; -1 means not found yet.
        int[] row = {-1};
        // Rows appear only after the list loads; the last matching index wins.
        until(() -> {
            for (int i = 0; i < numbers.getAdapter().getCount(); i++)
                if (number.equals(((Alias) numbers.getAdapter().getItem(i)).getNumber())) row[0] = i;
            return row[0] >= 0;
        });
        numbers.performItemClick(numbers.getChildAt(row[0]), row[0], 0);
        // The extra 300 ms lets the number screen fill its views before they are read.
        host.runUntil(NumberActivity.class, 3000).run(300);
    }

    /** Profile -> Use my own number: the Digits sign-in with the number, then back on the home screen. */
    private void useOwnNumber(LinphoneActivity home, String number) throws InterruptedException {
        host.openFromProfile(home, ProfileItem.POSITION_USE_OWN_NUMBER);
        host.runUntil(RegisterNewPhoneActivity.class, 3000).run(300);
        // Checks that the screen shows no Up arrow.
        ActionBar bar = ((AppCompatActivity) host.current).getSupportActionBar();
        assertEquals(0, bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        // The Digits sign-in will return this session with the number prefixed by "+".
        Digits.setSignInResult(new DigitsSession(1, new TwitterAuthToken("token", "secret"), "+" + number));
        host.current.findViewById(R.id.auth_button).performClick();
        until(host.current::isFinishing);
        // The registration screen has finished, so the home screen is put back as the current one
        // before waiting for the SIM flag.
        host.current = home;
        until(App.getApp()::isHasSim);
    }

    private SettingsFragment openSettings(LinphoneActivity home) throws InterruptedException {
        host.openFromProfile(home, ProfileItem.POSITION_SETTINGS);
        // 500 ms lets the settings fragment attach before the fragment list is searched.
        host.runUntil(SettingsActivity.class, 3000).run(500);
        for (Fragment f : ((FragmentActivity) host.current).getSupportFragmentManager().getFragments())
            if (f instanceof SettingsFragment) return (SettingsFragment) f;
        throw new AssertionError("no settings");
    }

    /** Clicks the preference's row in the settings list. */
    private void click(SettingsFragment settings, Preference preference) {
        // Finds the preference's row by identity in the list's adapter, not by its key.
        ListView list = settings.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                // Child views exist only for the rows on screen, so the adapter position is
                // shifted by the first visible one: position 5 with row 3 first visible is child
                // 2.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getAdapter().getItemId(i));
                // Runs the work the click posted before the caller checks the preference.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no row for " + preference.getKey());
    }

    private void sendCredit(String to, String amount) {
        ((TextView) host.current.findViewById(R.id.transfer_recipient)).setText(to);
        ((TextView) host.current.findViewById(R.id.transfer_amount)).setText(amount);
        ((TextView) host.current.findViewById(R.id.transfer_password)).setText("any");
        host.current.findViewById(R.id.transfer_button).performClick();
    }

    /** Presses the positive button of the dialog shown on the current screen. */
    private void confirm() {
        // Only AlertDialogs held by DialogFragments are searched; the first visible positive
        // button found is pressed.
        for (Fragment f : ((FragmentActivity) host.current).getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() instanceof AlertDialog) {
                Button button = ((AlertDialog) ((DialogFragment) f).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
                if (button != null && button.isShown()) {
                    button.performClick();
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        // Fails with the screen's texts, so it is clear what was on screen instead.
        fail("no dialog to confirm: " + host.texts());
    }

    /**
     * Up to 200 rounds of host.run(50), stopping early once the condition holds; the final check
     * fails with the texts on screen.
     */
    private void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            host.run(50);
        }
        assertTrue(host.texts().toString(), done.getAsBoolean());
    }
}
