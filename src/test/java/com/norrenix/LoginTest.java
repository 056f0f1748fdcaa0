/*
 * Takes new and returning users from the launcher to the home screen against a fresh backend:
 * Google sign-in from the welcome pager, e-mail with a password reset and a wrong password, and a
 * phone number confirmed by the PIN in an activation call or typed by hand. setUp points the app
 * at the backend before any screen runs; logout points it there again before relaunching. The
 * private helpers stand for user steps: launch, submitAtEmailLogin, toPinScreen, ring, reachHome
 * and logout. until asserts its condition at the end, so a screen that never comes fails the test
 * there. Two tests run the PIN screen with only the main looper, to check its countdown and its
 * offline retries.
 */
package com.norrenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.norrenix.activities.BaseActivity;
import com.norrenix.activities.EmailLoginActivity;
import com.norrenix.activities.EnterPasswordActivity;
import com.norrenix.activities.ForgotPasswordActivity;
import com.norrenix.activities.LinphoneActivity;
import com.norrenix.activities.MainActivity;
import com.norrenix.activities.PasswordResetActivity;
import com.norrenix.activities.ValidatePhoneAndLoginWithCallActivity;
import com.norrenix.activities.WelcomeActivity;
import com.norrenix.models.SipConfig;
import com.norrenix.models.UserRegisterResponse;
import com.norrenix.network.Api;

import backend.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Sign-up and login against the backend stand-in: Google sign-in from the welcome pager, e-mail and password, phone PIN. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private BackendStandIn backend;
    private AppHost host;

    @Before
    public void setUp() {
        // A new backend for each test, so accounts never carry over.
        backend = BackendStandIn.start(0);
        // The app's API uses this base URL, so every request reaches this backend.
        AppHost.useBackend(backend.baseUrl());
        host = new AppHost();
    }

    @After
    public void tearDown() {
        // Stops only the backend.
        backend.stop();
    }

    // Google sign-in from the welcome pager

    @Test
    public void newGoogleAccountRegistersSeesItsTrialAndReachesHome() throws Exception {
        // Runs from the launcher to the welcome pager and answers the sign-in with this account.
        signInWithGoogle("ann@example.com");
        until(() -> host.dialog("TRIALS_DIALOG_TAG") != null);
        // The account id the backend gave this e-mail; the trial number and SIP user are built
        // from it.
        long account = backend.accountFor("ann@example.com");
        String trial = String.join("\n", host.texts());
        // The trial number is +38160 followed by 1000000 + account; for account 5 that is
        // +381601000005.
        assertTrue(trial, trial.contains("+38160" + (1000000 + account)));
        assertTrue(trial, trial.contains("Expires in 7 days"));
        assertTrue(trial, trial.contains("Balance: 1.00"));
        assertTrue(trial, trial.contains("Incoming SMS: Supported"));

        // Confirming the trial offer leads to the home screen.
        reachHome();
        assertEquals(account, App.getApp().getAccount());
        assertEquals("ann@example.com", App.getApp().getUserEmail());
        SipConfig sip = App.getApp().getSipConfig();
        // The SIP user is "sip" followed by the account id.
        assertEquals("sip" + account, sip.getUser());
        assertEquals("127.0.0.1", sip.getServer());
    }

    @Test
    public void knownGoogleAccountLogsIn() throws Exception {
        // A token for the account, used to register it before the app signs in.
        String token = new GoogleSignInAccount("bo@example.com", "Bo").getIdToken();
        Object[] registered = new Object[2];
        // Registers the account through the API so the sign-in below finds a known user.
        Api.getInstance().registerDeviceWithToken("bo@example.com", token, null, "mac-1", AppTest.<UserRegisterResponse>into(registered));
        AppTest.await(registered);
        // Slot 0 holds the response; non-null means the registration succeeded.
        assertNotNull(registered[0]);

        signInWithGoogle("bo@example.com");
        // reachHome handles the trial offer whether or not it is shown.
        reachHome();
        assertEquals(backend.accountFor("bo@example.com"), App.getApp().getAccount());
    }

    @Test
    public void noGoogleAccountLeavesTheUserOnTheWelcomeScreen() throws Exception {
        // No account chosen: the sign-in result is RESULT_CANCELED with no data.
        signInWithGoogle(null);
        host.run(500);
        assertTrue(host.current instanceof WelcomeActivity);
        assertTrue(ShadowToast.showedToast("Failed"));
        // 0 means no account was stored.
        assertEquals(0, App.getApp().getAccount());
    }

    // E-mail and password

    @Test
    public void newEmailRegistersThenAResetPasswordLogsInWhereAWrongOneIsRefused() throws Exception {
        launch();
        // An unknown e-mail is registered on submit.
        submitAtEmailLogin("cy@example.com");
        reachHome();
        assertEquals(backend.accountFor("cy@example.com"), App.getApp().getAccount());
        logout();
        // Both the forgot and reset screens take the e-mail from this extra.
        Intent forEmail = new Intent().putExtra("email", "cy@example.com");

        host.start(ForgotPasswordActivity.class, forEmail);
        host.current.findViewById(R.id.button).performClick();
        // Waits both for the backend to hold a code and for the screen to say it was sent.
        until(() -> backend.resetCodeFor("cy@example.com") != null && host.texts().contains("A reset code was sent to cy@example.com."));

        host.start(PasswordResetActivity.class, forEmail);
        // The code is taken from the backend, as the user would read it.
        type(R.id.code_input, backend.resetCodeFor("cy@example.com"));
        type(R.id.password_input, "secret7");
        type(R.id.password_confirm_input, "secret7");
        host.current.findViewById(R.id.submit_btn).performClick();
        // The reset screen finishes after a successful reset.
        until(() -> host.current.isFinishing());

        submitAtEmailLogin("cy@example.com");
        // Now that a password is set, the e-mail leads to the password screen.
        host.runUntil(EnterPasswordActivity.class, 10000);
        type(R.id.password_input, "wrong-one");
        host.current.findViewById(R.id.button).performClick();
        // A wrong password keeps the user here with this message.
        until(() -> host.texts().contains("Wrong e-mail address or password."));

        type(R.id.password_input, "secret7");
        host.current.findViewById(R.id.button).performClick();
        reachHome();
        assertEquals(backend.accountFor("cy@example.com"), App.getApp().getAccount());
    }

    // Phone number and PIN

    @Test
    public void phoneSignsUpWithTheVerificationCallAndLogsInWithATypedPin() throws Exception {
        String phone = "+381601234567";
        launch();
        toPinScreen(phone);
        // The app reads the PIN from the calling number, which is the backend's prefix followed by
        // the PIN.
        ring(BackendStandIn.PIN_CALLER_PREFIX + backend.pinFor(phone));
        reachHome();
        long account = backend.accountFor(phone);
        assertEquals(account, App.getApp().getAccount());

        // Logged out and relaunched, so the second login starts on the welcome pager again.
        logout();
        toPinScreen(phone);
        // This time the PIN is typed instead of coming from a call.
        type(R.id.code_input, backend.pinFor(phone));
        host.current.findViewById(R.id.submit_number_btn).performClick();
        reachHome();
        assertEquals(account, App.getApp().getAccount());
    }

    /** The first activation call carries a wrong PIN; once it has ended the second call's PIN signs the phone up. */
    @Test
    public void aSecondActivationCallIsHeardAfterAWrongPin() throws Exception {
        String phone = "+381601234568";
        launch();
        toPinScreen(phone);
        String pin = backend.pinFor(phone);
        // One more than the right PIN, wrapped to four digits: "0042" gives "0043" and "9999"
        // gives "0000".
        ring(BackendStandIn.PIN_CALLER_PREFIX + String.format("%04d", (Integer.parseInt(pin) + 1) % 10000));
        until(() -> host.texts().contains("Wrong PIN code."));
        TelephonyManager telephony = host.current.getSystemService(TelephonyManager.class);
        // Kept to check that later broadcasts register no new listener.
        Object listener = shadowOf(telephony).getListener();
        // The first call ends before the second one rings.
        ring(null);
        ring(BackendStandIn.PIN_CALLER_PREFIX + pin);
        assertSame(listener, shadowOf(telephony).getListener()); // each broadcast used to add a listener
        reachHome();
        assertEquals(backend.accountFor(phone), App.getApp().getAccount());
    }

    /** The SMS button's countdown goes on after the screen was covered (e.g. by the call) and then enables the button. */
    @Test
    public void smsCountdownGoesOnAfterTheScreenWasStopped() {
        // Opens the PIN screen for a login with this number, without the screens before it.
        Intent login = new Intent().putExtra("type", "login").putExtra("msisdn", "+381601234567");
        ActivityController<ValidatePhoneAndLoginWithCallActivity> screen = Robolectric.buildActivity(ValidatePhoneAndLoginWithCallActivity.class, login).setup();
        TextView sms = screen.get().findViewById(R.id.submit_number_btn_sms);
        // Only the main looper runs; five seconds move the SMS countdown to 55.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("55", sms.getText().toString());
        screen.pause().stop();
        // Twenty seconds while stopped do not count: after two more seconds running the button
        // shows 53, one less per second started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        screen.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("53", sms.getText().toString());
        // Fifty-four more seconds take the countdown from 53 past zero, which enables the button
        // with its normal label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(54));
        assertTrue(sms.isEnabled());
        assertEquals(App.getApp().getString(R.string.send_sms), sms.getText().toString());
    }

    /** Offline, the PIN from the call is tried 10 times; then the spinner goes and the PIN can be typed. */
    @Test
    public void offlineActivationCallGivesUpAfterItsTries() {
        Intent login = new Intent().putExtra("type", "login").putExtra("msisdn", "+381601234567");
        // Set by hand so ring and the lookups below find this screen.
        host.current = Robolectric.buildActivity(ValidatePhoneAndLoginWithCallActivity.class, login).setup().get();
        // No active network, so each try to send the PIN fails.
        shadowOf(host.current.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // The PIN comes in by call while offline.
        ring(BackendStandIn.PIN_CALLER_PREFIX + "1234");
        // While trying, a progress dialog shows and the submit button is disabled.
        assertNotNull(host.dialog("progress"));
        assertFalse(host.current.findViewById(R.id.submit_number_btn).isEnabled());
        // Forty seconds let all tries run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertNull(host.dialog("progress"));
        assertTrue(host.current.findViewById(R.id.submit_number_btn).isEnabled());
        // When it gives up, the network error text is shown.
        assertTrue(host.texts().contains(App.getApp().getString(R.string.network_error_description)));
    }

    /** Submits the phone number at the e-mail login and waits for the PIN screen. */
    private void toPinScreen(String phone) throws InterruptedException {
        submitAtEmailLogin(phone);
        // Waits up to 10 s for the PIN screen.
        host.runUntil(ValidatePhoneAndLoginWithCallActivity.class, 10000);
    }

    /** The phone rings from this caller (null: the call is over), as the platform reports it. */
    private void ring(String caller) {
        TelephonyManager telephony = host.current.getSystemService(TelephonyManager.class);
        // IDLE for null, otherwise RINGING with the caller number.
        shadowOf(telephony).setCallState(caller == null ? TelephonyManager.CALL_STATE_IDLE : TelephonyManager.CALL_STATE_RINGING, caller);
        // The broadcast makes the app's receiver read the call state set above.
        host.current.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        // Idling runs the receiver and what it posts before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From the launcher to the welcome pager; the Google button's sign-in is answered with this account (null: none chosen). */
    private void signInWithGoogle(String email) throws InterruptedException {
        launch();
        host.current.findViewById(R.id.sign_in_button).performClick();
        // The button must start the sign-in intent; it is answered below.
        Intent asked = shadowOf(host.current).getNextStartedActivity();
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, asked.getAction());
        // A cancelled result without data for null, otherwise OK with the e-mail and a display
        // name.
        shadowOf(host.current).receiveResult(asked, email == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, email == null ? null
                : new Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, email).putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Ann Lee"));
    }

    /** The launcher's start of a new user's app, up to the welcome pager. */
    private void launch() throws InterruptedException {
        // MainActivity decides where a new user goes; the wait needs the welcome pager with its
        // sign-in button.
        host.start(MainActivity.class, null);
        until(() -> host.current instanceof WelcomeActivity && host.current.findViewById(R.id.sign_in_button) != null);
    }

    /** Logs out from the screen the home screen opened (it asks for a profile); then the app is started again. */
    private void logout() throws InterruptedException {
        // Lets the screen the home screen opened settle before logging out.
        host.run(300);
        ((BaseActivity) host.current).logout();
        // Points the app at the backend again before relaunching.
        AppHost.useBackend(backend.baseUrl());
        host.runUntil(WelcomeActivity.class, 5000);
        launch();
    }

    private void submitAtEmailLogin(String login) throws InterruptedException {
        // The same field takes an e-mail or a phone number.
        host.start(EmailLoginActivity.class, null);
        type(R.id.email_input, login);
        host.current.findViewById(R.id.button).performClick();
    }

    /** Confirms the trial offer, if one is shown, and waits for the home screen. */
    private void reachHome() throws InterruptedException {
        // Either the home screen or the trial offer can come first.
        until(() -> host.current instanceof LinphoneActivity || host.dialog("TRIALS_DIALOG_TAG") != null);
        DialogFragment trial = host.dialog("TRIALS_DIALOG_TAG");
        if (trial != null) {
            // Confirming the offer continues to the home screen.
            trial.getView().findViewById(R.id.confirm_btn).performClick();
        }
        host.runUntil(LinphoneActivity.class, 10000);
        // Uses the current activity as the message, so a failure shows where the app stopped.
        assertTrue(String.valueOf(host.current), host.current instanceof LinphoneActivity);
    }

    private void type(int input, String text) {
        ((TextView) host.current.findViewById(input)).setText(text);
    }

    /**
     * At most 300 steps of 50 ms, about 15 s of app time; asserts at the end, so a timeout fails
     * the test.
     */
    private void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            host.run(50);
        }
        assertTrue(done.getAsBoolean());
    }
}
