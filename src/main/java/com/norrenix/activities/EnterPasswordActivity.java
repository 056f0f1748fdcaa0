/*
 * Asks for the password of an e-mail received in the "email" extra and signs the device in with
 * it. Two clickable spans turn part of the instructions into a forgot-password link and part of
 * the e-mail line into a back link. The done key and the next button both run checkInput and then
 * loginUser. A successful login stores the account id, e-mail, SIP settings and login flag, and
 * getTrialAndCountries then either fetches a trial, opens the country picker or starts Linphone.
 * When Linphone starts, the activity marks the app authorized and loads aliases, and
 * showHomeOrWelcome dismisses the progress dialog and shows a pending trial before the home
 * screen.
 */
package com.norrenix.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norrenix.App;
import com.norrenix.R;
import com.norrenix.fragments.TrialsFragment;
import com.norrenix.models.Country;
import com.norrenix.models.SipConfig;
import com.norrenix.models.Trial;
import com.norrenix.models.UserRegisterResponse;
import com.norrenix.network.Api;
import com.norrenix.network.RequestListener;
import com.norrenix.network.VolleyErrorPlus;
import com.norrenix.utils.NetworkHelper;

public class EnterPasswordActivity extends RegisterPhoneActivity {

    private EditText password_input;
    private TextView info_email;

    private TextView message;

    private Button next_button;

    private String email;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without extras, email stays null, and the formatted info line then reads "null" in its
        // place.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            email = extras.getString("email");
        }
        setContentView(R.layout.activity_enter_password);

        password_input = (EditText) findViewById(R.id.password_input);
        info_email = (TextView) findViewById(R.id.info_email);

        message = (TextView) findViewById(R.id.password_input_tw);

        // The e-mail is formatted into your_email_is; the back link below is placed by offsets
        // counted from the end of this text.
        String infoText = String.format(getString(R.string.your_email_is), email);
        SpannableString infoString = new SpannableString(infoText);
        SpannableString messageString = new SpannableString(getResources().getString(R.string.password_input_message));

        ClickableSpan forgot = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                openForgotPasswordActivity(email);
            }
        };

        ClickableSpan back = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        };

        // The forgot-password link covers characters 30 to 33 of password_input_message; the
        // offsets are fixed, so the string must have at least 34 characters or setSpan throws.
        messageString.setSpan(forgot, 30, 34, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageString.setSpan(new ForegroundColorSpan(Color.BLACK), 30, 34, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The back link covers the four characters just before the final one: for a text of length
        // 40 that is indices 35 to 38.
        infoString.setSpan(back, infoText.length() - 5, infoText.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        infoString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.welcome_link)), infoText.length() - 5, infoText.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        message.setText(messageString);
        // LinkMovementMethod is what passes taps to the ClickableSpans; without it, neither link
        // reacts.
        message.setMovementMethod(LinkMovementMethod.getInstance());

        info_email.setText(infoString);
        info_email.setMovementMethod(LinkMovementMethod.getInstance());

        password_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the IME done action submits; returning false lets the keyboard's default
                // handling go on.
                if ( (i == EditorInfo.IME_ACTION_DONE)) {
                    if (checkInput()) {
                        String password = password_input.getText().toString().trim();
                        loginUser(email, password);
                    }
                }
                return false;
            }
        });

        next_button = (Button) findViewById(R.id.button);

        next_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkInput()) {
                    String password = password_input.getText().toString().trim();
                    loginUser(email, password);
                }
            }
        });
    }

    /**
     * Rejects only a completely empty field with a toast; the password is trimmed only after this
     * check.
     */
    private boolean checkInput() {
        String userEntry = password_input.getText().toString();

        if (TextUtils.isEmpty(userEntry)) {

            Toast.makeText(
                    getApplicationContext(),
                    getString(R.string.password_empty_error),
                    Toast.LENGTH_SHORT)
                    .show();

            return false;
        }
        return true;
    }


    /**
     * The progress dialog shown here is dismissed on failure and otherwise in showHomeOrWelcome.
     */
    private void loginUser(final String email, String password) {
        showProgressDialog();
        Api.getInstance().loginDevice(email,
                password,
                NetworkHelper.getIMSI(this),
                NetworkHelper.getMACAddress(this),
                new RequestListener<UserRegisterResponse>() {
                    @Override
                    public void onRequestFailure(VolleyErrorPlus volleyError) {

                        if (isFinishing()) {
                            return;
                        }

                        dismissProgressDialog();
                        checkAuthorization(volleyError);
                        // Server text is shown for 400 and 403 responses that carry a non-null
                        // message; any other failure shows common_error.
                        String errorMessage = (volleyError.getStatusCode() == 400 || volleyError.getStatusCode() == 403)
                                && volleyError.getMessage() != null ? volleyError.getMessage() : "";
                        if (TextUtils.isEmpty(errorMessage)) {
                            errorMessage = getString(R.string.common_error);
                        }
                        showAlertDialog(getString(R.string.error_title), errorMessage);
                    }

                    @Override
                    public void onRequestSuccess(UserRegisterResponse response) {
                        // Long.parseLong throws NumberFormatException when auth_id is not a
                        // decimal number.
                        App.getApp().setAccount(Long.parseLong(response.auth_id));

                        App.getApp().setUserEmail(email);

                        SipConfig config = new SipConfig();
                        config.setAuth_id(response.auth_id);
                        config.setUser(response.user);
                        config.setPass(response.pass);
                        config.setPort(response.port);
                        config.setServer(response.server);
                        config.setProxy(response.proxy);
                        config.setTransport(response.transport);
                        App.getApp().setSipConfig(config);
                        App.getApp().setIsLogedIn(true);
                        // Called only after the SIP configuration and login flag are stored.
                        getTrialAndCountries();
                    }
                });
    }

    public void openForgotPasswordActivity(String email) {
        Intent intent = new Intent(this, ForgotPasswordActivity.class);
        intent.putExtra("email", email);
        startActivity(intent);
    }

    @Override
    protected void showHomeOrWelcome() {
        // Closes the progress dialog opened in loginUser before moving on to the trial or home
        // screen.
        dismissProgressDialog();
        final Trial trial = App.getApp().getTrial();
        if (trial != null) {
            showTrialsFragment(trial, new TrialsFragment.Listener() {
                @Override
                public void onConfirmed() {
                    // Clearing the trial and its country on confirmation means the trial is
                    // offered only once.
                    App.getApp().setTrial(null);
                    App.getApp().setTrialCountry(null);
                    startHomeActivity();
                }
            });
        } else {
            startHomeActivity();
        }
    }

    @Override
    protected void onLinphoneStarted() {
        // Marks the app authorized as soon as Linphone reports it has started, and then loads the
        // aliases.
        App.getApp().setIsAuthorized(true);
        getAliases();
    }

    public void getTrialAndCountries() {
        if (App.getApp().getTrialCountries() != null && App.getApp().getTrialCountries().size() > 0) {
            // One trial country means its trial is fetched automatically; several send the user to
            // TrialCountriesActivity, and no initLinphone happens here.
            if (App.getApp().getTrialCountries().size() == 1) {
                final Country trialCountry = (Country) App.getApp().getTrialCountries().get(0);
                Api.getInstance().getTrials(NetworkHelper.getMACAddress(this), Long.toString(trialCountry.id),
                        new RequestListener<Trial>() {
                            @Override
                            public void onRequestFailure(VolleyErrorPlus volleyError) {
                                if (isFinishing()) {
                                    return;
                                }
                                // A failed trial request still goes on to start Linphone, so
                                // sign-in finishes without a trial.
                                checkAuthorization(volleyError);
                                initLinphone();
                            }

                            @Override
                            public void onRequestSuccess(Trial trial) {
                                if (isFinishing()) {
                                    return;
                                }
                                if (trial != null) {
                                    App.getApp().setTrial(trial);
                                    App.getApp().setTrialCountry(trialCountry);
                                }
                                initLinphone();
                            }
                        });

            } else {
                startActivity(new Intent(this, TrialCountriesActivity.class));
            }
        } else {
            // A null or empty trial-country list skips the trial step and starts Linphone at once.
            initLinphone();
        }
    }

}
