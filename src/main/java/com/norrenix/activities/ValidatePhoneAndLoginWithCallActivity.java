/*
 * Runs the phone-number check for login or registration: a pin is typed in or taken from an
 * incoming activation call, then sent to the server. A broadcast receiver installs one call-state
 * listener. On a call from the activation prefix, that listener ends the call, copies the last
 * four digits into the code field as the pin, and sends it. Failed sends of a call pin are retried
 * through a shared handler, and a 60-second countdown gates the button that asks for a new pin. A
 * successful login or registration stores the account and SIP settings, fetches a trial when there
 * is a single trial country, and then starts Linphone, whose start callback leads on to the home
 * screen.
 */
package com.norrenix.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norrenix.App;
import com.norrenix.R;
import com.norrenix.fragments.TrialsFragment;
import com.norrenix.models.CheckEmailResponse;
import com.norrenix.models.Country;
import com.norrenix.models.SipConfig;
import com.norrenix.models.Trial;
import com.norrenix.models.UserRegisterResponse;
import com.norrenix.network.Api;
import com.norrenix.network.RequestListener;
import com.norrenix.network.VolleyErrorPlus;
import com.norrenix.utils.NetworkHelper;

import java.lang.reflect.Method;

public class ValidatePhoneAndLoginWithCallActivity extends RegisterPhoneActivity {

    /**
     * Chooses the server call in doActivate: exactly "login" logs in and any other value
     * registers; onCreate overwrites it from the "type" extra whenever extras exist.
     */
    private String type = "login";
    private String msisdn = "";
    /**
     * Stays empty until an activation call supplies a pin, so isPinFromCall is false for every
     * typed pin before that.
     */
    private String recPin = "";

    private EditText code_input;
    /**
     * Read from resources in onCreate; validateCode accepts any input no longer than this.
     */
    private int VALIDATE_CODE_MAX_LENGTH;
    private Button submit_number_btn_sms;
    private Button submit_number_btn;

    /**
     * Created in onCreate on the main thread, so the countdown, the retries and the delayed
     * activation all run there and can touch views.
     */
    public Handler mHandler;
    /**
     * Each tick of runnable takes one off, so 60 ticks at one per second keep the new-pin button
     * disabled for about a minute.
     */
    public int secondsLeft = 60 ;
    /**
     * Caps the automatic retries of a call pin; the phone listener resets it to 10 on each new
     * activation call.
     */
    public int loginCounter = 10;
    /** The pin login is to be tried again (runnableLogin), also after the screen was stopped. */
    private boolean loginRetryPending = false;
    /**
     * A single instance is kept so onDestroy can both unregister it and stop the listener it
     * installed.
     */
    private final CallReceiver callReceiver = new CallReceiver();


    /**
     * Set on the first RINGING state of a call and cleared on IDLE, so repeated RINGING callbacks
     * for one call are handled only once.
     */
    private boolean ringing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Receives the target number and mode; without extras the defaults "login" and "" stay.
        setContentView(R.layout.activity_validate_phone_missed);
        mHandler = new Handler();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            type = extras.getString("type");
            msisdn = extras.getString("msisdn");
        }

        VALIDATE_CODE_MAX_LENGTH = getResources().getInteger(R.integer.code_input_length);

        code_input = (EditText) findViewById(R.id.code_input);
        code_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (validateCode()) {
                        doActivate();
                    }
                }
                return false;
            }
        });

        submit_number_btn_sms = (Button) findViewById(R.id.submit_number_btn_sms);
        // The new-pin button starts disabled and grey, and runnable enables it when secondsLeft
        // reaches zero.
        submit_number_btn_sms.setEnabled(false);
        submit_number_btn_sms.setClickable(false);
        submit_number_btn_sms.setBackgroundColor(getResources().getColor(R.color.light_grey));
        startTimer();

        submit_number_btn_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //get pin on login or register (on the same as on register screen reg phone)
                checkEmail(msisdn);
            }
        });

        submit_number_btn = (Button) findViewById(R.id.submit_number_btn);
        submit_number_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateCode()) {
                    doActivate();
                }
            }
        });


        // Phone state broadcasts only trigger CallReceiver to install its call-state listener; the
        // listener itself handles the calls.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PHONE_STATE");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

        registerReceiver(callReceiver, intentFilter);

    }

    public void startTimerLogin(){
        // Re-posting after removeCallbacks keeps only one pending retry, so repeated calls push it
        // back to 3 seconds from now instead of stacking.
        Log.d("VESA", "startTimerLogin");
        loginRetryPending = true;
        // Removing first also covers retries started from both a failure callback and
        // runnableLogin itself.
        mHandler.removeCallbacks(runnableLogin);
        mHandler.postDelayed(runnableLogin, 3000);
    }

    public void cancelTimerLogin(){
        loginRetryPending = false;
        mHandler.removeCallbacks(runnableLogin);
    }

    public void startTimer(){
        // Posts one tick; runnable re-posts itself while secondsLeft is positive, which makes a
        // chain of one-second ticks.
        mHandler.postDelayed(runnable, 1000);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // what onStop halted (e.g. the screen of the activation call covered this one) goes on
        if (secondsLeft > 0) {
            startTimer();
        }
        // onStop removed runnableLogin but left loginRetryPending set, which is what lets the
        // retry start again here.
        if (loginRetryPending) {
            startTimerLogin();
        }
    }

    public void cancelTimer(){
        // Only drops a tick that is still pending; secondsLeft keeps its value.
        mHandler.removeCallbacks(runnable);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Pending ticks and retries are dropped while the screen is stopped; onRestart posts them
        // again when secondsLeft or loginRetryPending says they are still due.
        mHandler.removeCallbacks(runnable);
        mHandler.removeCallbacks(runnableLogin);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Callbacks are removed before the receiver and listener go away, so no delayed step runs
        // against a destroyed screen.
        mHandler.removeCallbacks(runnable);
        mHandler.removeCallbacks(runnableLogin);
        unregisterReceiver(callReceiver);
        // Unregistering the receiver does not stop the TelephonyManager listener, so it is stopped
        // separately here.
        callReceiver.onDestroy();
        super.onDestroy();
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {

            // A tick at secondsLeft 1 shows "0" and posts once more; that next tick takes the else
            // branch and turns the button into the send button.
            if(secondsLeft > 0){

                secondsLeft--;
                submit_number_btn_sms.setText("" + secondsLeft);
                startTimer();
            }else{

                submit_number_btn_sms.setEnabled(true);
                submit_number_btn_sms.setClickable(true);
                submit_number_btn_sms.setText(getResources().getString(R.string.send_sms));
                submit_number_btn_sms.setBackgroundColor(getResources().getColor(R.color.primary));
                cancelTimer();
            }
        }
    };

    Runnable runnableLogin = new Runnable() {
        @Override
        public void run() {
            Log.d("VESA", "runnable LOGIN" + secondsLeft);
            // The flag is cleared because this run uses up the pending retry; startTimerLogin sets
            // it again if another is scheduled.
            loginRetryPending = false;
            // With the counter at 10, ten runs each use one try; offline runs just reschedule, so
            // about 30 seconds offline reach the give-up branch on the eleventh run.
            if(loginCounter > 0){
                loginCounter--;
                if (isOnline()) {
                    // A failed send of recPin comes back through loginWithPin or registerWithPin,
                    // which call startTimerLogin again, so the chain ends on success or when
                    // loginCounter runs out.
                    doActivate(recPin);
                } else {
                    startTimerLogin();
                }
            }else{
                cancelTimerLogin();
                // out of tries: the pin can still be typed
                dismissProgressDialog();
                submit_number_btn.setEnabled(true);
                submit_number_btn.setClickable(true);
                // The network alert is shown only when the tries ran out while offline; a server
                // rejection already showed its own error.
                if (!isOnline()) {
                    showAlertDialog(getString(R.string.network_error_title), getString(R.string.network_error_description), true, null, "PIN_ERROR");
                }
            }
        }
    };

    /**
     * Asks the server, with the msisdn as the argument, to issue a pin; success only enables the
     * confirm button so the new pin can be submitted.
     */
    public void checkEmail(String email) {

        showProgressDialog();
        Api.getInstance().checkEmail(email, new RequestListener<CheckEmailResponse>() {

            @Override
            public void onRequestFailure(VolleyErrorPlus error) {
                if (isFinishing()) return;
                dismissProgressDialog();
                checkAuthorization(error);
                // Only a 400 with a message shows the server text; every other failure falls back
                // to the common error string.
                String errorMessage = error.getStatusCode() == 400
                        && error.getMessage() != null ? error.getMessage() : "";
                errorMessage = TextUtils.isEmpty(errorMessage) ? getString(R.string.common_error)
                        : errorMessage;
                showAlertDialog(getString(R.string.error_title), errorMessage);
            }

            @Override
            public void onRequestSuccess(CheckEmailResponse response) {
                dismissProgressDialog();
                submit_number_btn.setEnabled(true);
                submit_number_btn.setClickable(true);
                submit_number_btn.setBackgroundColor(getResources().getColor(R.color.primary));
            }
        });
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Counts a network that is still connecting as online; with no active network netInfo is
        // null and the result is false.
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }

    private boolean validateCode() {
        // The keyboard is hidden on every check, whether or not the code passes.
        hideKeyboard(code_input);
        // Checks length only, so an empty code passes and is sent as it is.
        return code_input.getText() != null && code_input.getText().toString().length() <= VALIDATE_CODE_MAX_LENGTH;
    }

    private void doActivate() {

        doActivate(code_input.getText().toString());
    }

    private void doActivate(String pin) {
        showProgressDialog();

        // Both paths end in a server callback that dismisses the progress dialog on failure or
        // continues the setup on success.
        if (type.equals("login")) {
            loginWithPin(msisdn, pin);
        } else {
            registerWithPin(msisdn, pin);
        }
    }

    /** The pin was read from the activation call (the tries go on by themselves), not typed. */
    private boolean isPinFromCall(String pin) {
        // Compares with equals rather than identity, so a typed pin equal to the call pin also
        // counts as a call pin and is retried.
        return !TextUtils.isEmpty(recPin) && recPin.equals(pin);
    }

    private void registerWithPin(String msisdn, final String pin) {
        // The IMSI and MAC address are sent along with the number and pin to identify the device.
        Api.getInstance().registerDeviceWithPin(msisdn, pin, NetworkHelper.getIMSI(this),
                NetworkHelper.getMACAddress(getBaseContext()), new RequestListener<UserRegisterResponse>() {

            @Override
            public void onRequestSuccess(UserRegisterResponse response) {
                if (isFinishing()) return;

                // Success stops any pending retry so runnableLogin cannot send the pin again after
                // the account is set.
                cancelTimerLogin();
                // auth_id must be numeric text; Long.parseLong throws on anything else.
                App.getApp().setAccount(Long.parseLong(response.auth_id));
                SipConfig sipConfig = new SipConfig();
                sipConfig.setAuth_id(response.auth_id);
                sipConfig.setUser(response.user);
                sipConfig.setPass(response.pass);
                sipConfig.setPort(response.port);
                sipConfig.setServer(response.server);
                sipConfig.setProxy(response.proxy);
                sipConfig.setTransport(response.transport);
                App.getApp().setSipConfig(sipConfig);
                App.getApp().setUserEmail(msisdn);
                App.getApp().setIsLogedIn(true);
                // Continues the chain: trial lookup, then initLinphone, whose start callback leads
                // to aliases and the home or trial screen.
                getTrialAndCountries();
            }

            @Override
            public void onRequestFailure(VolleyErrorPlus error) {
                if (isFinishing()) return;
                dismissProgressDialog();
                checkAuthorization(error);
                String errorMessage = error.getStatusCode() == 400
                        && error.getMessage() != null ? error.getMessage() : "";
                errorMessage = TextUtils.isEmpty(errorMessage) ? getString(R.string.common_error)
                        : errorMessage;
                showAlertDialog(getString(R.string.error_title), errorMessage, true, null, "PIN_ERROR");

                // A 400 with a message counts as a wrong pin and keeps the screen; any other
                // registration failure closes it with finish().
                if (error.getStatusCode() == 400 && error.getMessage() != null) {

                    // Only a pin from the call is retried by itself; a typed pin waits for the
                    // user.
                    if (isPinFromCall(pin)) {
                        startTimerLogin();
                    }
                    submit_number_btn.setEnabled(true);
                    submit_number_btn.setClickable(true);

                } else {

                    submit_number_btn.setEnabled(true);
                    submit_number_btn.setClickable(true);
                    finish();
                }
            }
        });
    }

    private void loginWithPin(String msisdn, final String pin) {
        Api.getInstance().loginDeviceWithPin(msisdn, pin, NetworkHelper.getIMSI(this),
                NetworkHelper.getMACAddress(this), new RequestListener<UserRegisterResponse>() {

            @Override
            public void onRequestSuccess(UserRegisterResponse response) {
                if (isFinishing()) return;

                // Same success chain as registration, except the login failure path below never
                // closes the screen.
                cancelTimerLogin();
                App.getApp().setAccount(Long.parseLong(response.auth_id));
                App.getApp().setUserEmail(msisdn);
                SipConfig sipConfig = new SipConfig();
                sipConfig.setAuth_id(response.auth_id);
                sipConfig.setUser(response.user);
                sipConfig.setPass(response.pass);
                sipConfig.setPort(response.port);
                sipConfig.setProxy(response.proxy);
                sipConfig.setServer(response.server);
                sipConfig.setTransport(response.transport);
                App.getApp().setSipConfig(sipConfig);
                App.getApp().setIsLogedIn(true);
                getTrialAndCountries();
            }

            @Override
            public void onRequestFailure(VolleyErrorPlus error) {
                if (isFinishing()) return;
                checkAuthorization(error);
                // Login also shows the server text for a 403, which registration does not.
                String errorMessage = (error.getStatusCode() == 400
                        || error.getStatusCode() == 403)
                        && error.getMessage() != null ? error.getMessage() : "";
                errorMessage = TextUtils.isEmpty(errorMessage) ? getString(R.string.common_error)
                        : errorMessage;
                dismissProgressDialog();
                showAlertDialog(getString(R.string.error_title), errorMessage, true, null, "PIN_ERROR");
                if (isPinFromCall(pin)) { // a typed pin is not sent again unasked
                    startTimerLogin();
                }
                // Re-enabled on every failure because the call path disables the button while the
                // pin is being sent.
                submit_number_btn.setEnabled(true);
                submit_number_btn.setClickable(true);

            }
        });
    }

    @Override
    protected void onLinphoneStarted() {
        // Called once Linphone is up; with a stored phone number, that number is first made the
        // default on the server, and aliases are fetched after it.
        App.getApp().setIsAuthorized(true);
        if (App.getApp().getUserPhoneNumber() != null) {
            setDefaultNumber();
        } else {
            getAliases();
        }
    }

    private void setDefaultNumber() {
        Api.getInstance().setDefaultNumber(App.getApp().getUserPhoneNumber(),
                new RequestListener<Integer>() {

            @Override
            public void onRequestSuccess(Integer response) {
                // A successful default-number call moves on to aliases; a failure stops the chain
                // here after dismissing the dialog.
                if (isFinishing()) return;
                getAliases();
            }

            @Override
            public void onRequestFailure(VolleyErrorPlus error) {
                if (isFinishing()) return;
                dismissProgressDialog();
                checkAuthorization(error);
            }
        });
    }

    @Override
    protected void showHomeOrWelcome() {
        // A trial stored by getTrialAndCountries is shown once before home; clearing it on confirm
        // keeps it from showing again.
        Trial trial = App.getApp().getTrial();
        if (trial != null) {
            showTrialsFragment(trial, new TrialsFragment.Listener() {
                @Override
                public void onConfirmed() {
                    App.getApp().setTrial(null);
                    startHomeActivity();
                }
            });
        } else {
            startHomeActivity();
        }
    }

    @Override
    protected void onSystemMessageReceived(String message) {

    }

    public void getTrialAndCountries(){
        // Null or empty trial countries go straight to initLinphone; exactly one fetches its trial
        // here; more than one hands over to TrialCountriesActivity and this screen does not start
        // Linphone itself.
        if (App.getApp().getTrialCountries() != null && App.getApp().getTrialCountries().size() > 0) {

            if (App.getApp().getTrialCountries().size() == 1) {

                final Country trialCountry = (Country) App.getApp().getTrialCountries().get(0);

                Api.getInstance().getTrials(NetworkHelper.getMACAddress(this),
                        Long.toString(trialCountry.id), new RequestListener<Trial>() {

                            // A failed trial lookup still starts Linphone, so the trial is
                            // optional for login.
                            @Override
                            public void onRequestFailure(VolleyErrorPlus error) {
                                if (isFinishing()) return;
                                checkAuthorization(error);
                                initLinphone();
                            }

                            @Override
                            public void onRequestSuccess(Trial response) {
                                if (isFinishing()) return;

                                // A null trial leaves the stored trial and country untouched
                                // before Linphone starts.
                                if (response != null) {
                                    App.getApp().setTrial(response);
                                    App.getApp().setTrialCountry(trialCountry);
                                }
                                initLinphone();
                            }
                        });
            } else {
                Intent intent = new Intent(this, TrialCountriesActivity.class);
                startActivity(intent);
            }
        } else {
            initLinphone();
        }
    }

    /**
     * Reaches the hidden ITelephony object through reflection and ends the current call; returns
     * true only if every reflective step ran without an exception.
     */
    public boolean killCall(Context context) {
        try {
            // Get the boring old TelephonyManager
            TelephonyManager telephonyManager = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);

            // Get the getITelephony() method
            Class classTelephony = Class.forName(telephonyManager.getClass().getName());
            // getDeclaredMethod finds only methods declared on that exact class, so the lookup
            // fails into the catch if the method is declared elsewhere.
            Method methodGetITelephony = classTelephony.getDeclaredMethod("getITelephony");

            // Ignore that the method is supposed to be private
            methodGetITelephony.setAccessible(true);

            // Invoke getITelephony() to get the ITelephony interface
            Object telephonyInterface = methodGetITelephony.invoke(telephonyManager);

            // Get the endCall method from ITelephony
            Class telephonyInterfaceClass =
                    Class.forName(telephonyInterface.getClass().getName());
            Method methodEndCall = telephonyInterfaceClass.getDeclaredMethod("endCall");

            // Invoke endCall()
            methodEndCall.invoke(telephonyInterface);

            // true means the calls were made without throwing.
            return true;

        } catch (Exception ex) { // Many things can go wrong with reflection calls
            // Every failure, from a missing method to a refused access, ends here and is only
            // logged.
            Log.d("VSIM", "PhoneStateReceiver **" + ex.toString());
            return false;
        }
    }

    /**
     * Gets every call-state change once CallReceiver has installed it, and runs the activation
     * steps on a matching incoming call.
     */
    public class MyPhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                // OFFHOOK is only logged, so after an answered call the ringing flag stays set
                // until the line goes IDLE.
                case TelephonyManager.CALL_STATE_IDLE:
                    Log.d("VSIM", "IDLE");
                    ringing = false; // the call is over: the next one is looked at again
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.d("VSIM", "OFFHOOK");
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    if (!ringing) {
                        ringing = true;
                        Log.d("VSIM", "RINGING: " + incomingNumber);
                        // The activation call comes from a known prefix; its last four digits are the pin
                        if (incomingNumber != null && incomingNumber.startsWith("+15555550")) {
                            // The call is ended before the pin is read; the pin comes from the
                            // number, so the result of killCall is not needed.
                            killCall(ValidatePhoneAndLoginWithCallActivity.this);
                            // The prefix check guarantees at least nine characters, so taking the
                            // last four never goes out of range; a number ending in 4821 gives the
                            // pin "4821".
                            final String activationCode = incomingNumber.substring(incomingNumber.length() - 4, incomingNumber.length()).trim();
                            if (code_input != null){
                                code_input.setText(activationCode);
                            }

                            // The button stays disabled while the call pin is sent, and each
                            // failure callback enables it again.
                            submit_number_btn.setEnabled(false);
                            submit_number_btn.setClickable(false);
                            Toast.makeText(getApplicationContext(), getString(R.string.wait), Toast.LENGTH_LONG).show();
                            // Stored before sending so the failure callbacks see this pin as a
                            // call pin and runnableLogin resends the same value.
                            recPin = activationCode;
                            loginCounter = 10; // the tries start over for this pin
                            // Drops any retry left from an earlier pin so only the new pin is
                            // sent.
                            cancelTimerLogin();
                            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                            // a device without mobile data (or wifi) has no NetworkInfo of that type
                            NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                            NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                            // Either mobile or wifi being CONNECTED is enough; isOnline then
                            // checks the active network before sending.
                            boolean isConnected = mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED;
                            isConnected = isConnected || wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED;

                            Log.d("VESA", "wifiConnected" + isConnected);

                            if(isConnected){
                                if(isOnline()){
                                    doActivate(activationCode);
                                }else{
                                    startTimerLogin();
                                }

                            }else{
                                // With neither network connected, sending waits 4 seconds and then
                                // checks again, falling back to the retry timer if still offline.
                                mHandler.postDelayed(new Runnable() {
                                    public void run() {
                                        if(isOnline()){
                                            doActivate(activationCode);
                                        }else{
                                            startTimerLogin();
                                        }
                                    }
                                }, 4000L);
                            }

                            // Shown here as well as in doActivate, because the delayed and retry
                            // paths reach doActivate only later.
                            showProgressDialog();

                        } else {
                            // Any other incoming number, or a withheld one, leaves the call
                            // ringing and only shows the please_answer message.
                            Toast.makeText(getApplicationContext(), getString(R.string.please_answer), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        }
    }

    /** On the first phone state broadcast, listens to the call state; the one listener then hears all later changes. */
    public class CallReceiver extends BroadcastReceiver {
        /**
         * Both fields are set together on the first broadcast, so a non-null phoneListener means
         * telephony is set too.
         */
        TelephonyManager telephony;
        MyPhoneStateListener phoneListener;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Later broadcasts return early so only one listener is ever registered and no call is
            // handled twice.
            if (phoneListener != null) {
                return;
            }
            phoneListener = new MyPhoneStateListener();
            telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            telephony.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        /**
         * LISTEN_NONE unregisters the listener; setting it to null makes a second call to this
         * method do nothing.
         */
        public void onDestroy() {
            if (phoneListener != null) {
                telephony.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
                phoneListener = null;
            }
        }
    }
}
