/*
 * Runs the e-mail entry step of sign-in: it pre-fills an e-mail taken from the device accounts,
 * asks the server about that address and routes to one of several follow-up flows depending on the
 * returned status. An unknown address is registered directly. A successful registration stores the
 * account id, SIP settings, e-mail and login flag in the application object, and then
 * getTrialAndCountries decides whether to fetch a trial, open the country picker or go straight to
 * initLinphone. showHomeOrWelcome, which this class overrides, shows a pending trial before the
 * home screen. Every network callback first returns if the activity is finishing, so results that
 * arrive after the screen closes touch no views.
 */
package com.norrenix.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

import java.util.regex.Pattern;

public class EmailLoginActivity extends RegisterPhoneActivity {

    private EditText email_input;
    private Button next_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_check_email);

        email_input = (EditText) findViewById(R.id.email_input);
        next_button = (Button) findViewById(R.id.button);

        // Runs before the click listener exists, so the suggested address is in the field before
        // the user can press next.
        getEmail();

        next_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkEmail(email_input.getText().toString());
            }
        });
    }

    private void getEmail() {
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        Account[] accounts = AccountManager.get(this).getAccounts();
        // Each account whose name matches the e-mail pattern overwrites the field, so the last
        // matching account wins; the cursor is placed after the text.
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                String possibleEmail = account.name;
                email_input.setText(possibleEmail);
                int position = email_input.length();
                Editable etext = email_input.getText();
                Selection.setSelection(etext, position);
                email_input.setCursorVisible(true);
            }
        }
    }

    /**
     * Shows a progress dialog that both callbacks dismiss before they act on the outcome.
     */
    public void checkEmail(final String email) {
        showProgressDialog();
        Api.getInstance().checkEmailAndCall(email, new RequestListener<CheckEmailResponse>() {
            @Override
            public void onRequestFailure(VolleyErrorPlus volleyError) {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                checkAuthorization(volleyError);
                // Only a 400 response with a non-null message shows the server's own text; any
                // other status, or an empty message, falls back to common_error.
                String errorMessage = volleyError.getStatusCode() == 400 && volleyError.getMessage() != null ? volleyError.getMessage() : "";
                if (TextUtils.isEmpty(errorMessage)) {
                    errorMessage = getString(R.string.common_error);
                }
                showAlertDialog(getString(R.string.error_title), errorMessage);
            }

            @Override
            public void onRequestSuccess(CheckEmailResponse response) {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                // A null response or status only dismisses the dialog. "old_mobile" leads to login
                // and "new_mobile" to registration, both through the validation screen, "old" asks
                // for a password, and any other status registers the device with this e-mail.
                if (response != null && response.status != null) {
                    if (response.status.equals("old_mobile")) {
                        startValidateAndLoginActivity("login", email);
                    } else if (response.status.equals("new_mobile")) {
                        startValidateAndLoginActivity("register", email);
                    } else if (response.status.equals("old")) {
                        openEnterPasswordActivity(email);
                    } else {
                        registerDevice(email);
                    }
                }
            }
        });
    }

    protected void startValidateAndLoginActivity(String type, String msisdn) {
        Intent intent = new Intent(this, ValidatePhoneAndLoginWithCallActivity.class);
        intent.putExtra("type", type);
        // The e-mail is passed under the "msisdn" key, the same key the validation screen receives
        // for phone numbers.
        intent.putExtra("msisdn", msisdn);

        // From API level 11 on, FLAG_ACTIVITY_CLEAR_TASK exists, so the task is cleared and back
        // cannot return here; older levels fall back to CLEAR_TOP and finish this activity before
        // starting the next.
        if(Build.VERSION.SDK_INT > 10) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
            startActivity(intent);
        }
    }

    public void openEnterPasswordActivity(String email) {
        Intent intent = new Intent(this, EnterPasswordActivity.class);
        intent.putExtra("email", email);
        startActivity(intent);
    }

    /**
     * Sends the e-mail together with the IMSI and MAC address from NetworkHelper; the progress
     * dialog shown here is not dismissed on success, and showHomeOrWelcome here does not dismiss
     * it either.
     */
    private void registerDevice(final String email) {
        showProgressDialog();
        Api.getInstance().registerDevice(email,
                NetworkHelper.getIMSI(this),
                NetworkHelper.getMACAddress(getBaseContext()),
                new RequestListener<UserRegisterResponse>() {
                    @Override
                    public void onRequestFailure(VolleyErrorPlus volleyError) {

                        if (isFinishing()) {
                            return;
                        }

                        dismissProgressDialog();
                        checkAuthorization(volleyError);
                        // A 400 with a message shows an alert and keeps the screen open for
                        // another try; every other failure closes this activity.
                        if (volleyError.getStatusCode() == 400 && volleyError.getMessage() != null) {
                            String errorMessage = volleyError.getMessage();
                            if (TextUtils.isEmpty(errorMessage)) {
                                errorMessage = getString(R.string.common_error);
                            }
                            showAlertDialog(getString(R.string.error_title), errorMessage);
                        } else {
                            finish();
                        }
                    }

                    @Override
                    public void onRequestSuccess(UserRegisterResponse response) {

                        if (isFinishing()) {
                            return;
                        }

                        // auth_id must be a decimal number, since Long.parseLong throws
                        // NumberFormatException for anything else.
                        App.getApp().setAccount(Long.parseLong(response.auth_id));

                        SipConfig config = new SipConfig();
                        config.setAuth_id(response.auth_id);
                        config.setUser(response.user);
                        config.setPass(response.pass);
                        config.setPort(response.port);
                        config.setServer(response.server);
                        config.setProxy(response.proxy);
                        config.setTransport(response.transport);
                        App.getApp().setSipConfig(config);

                        App.getApp().setUserEmail(email);
                        App.getApp().setIsLogedIn(true);

                        // Runs only after the SIP configuration and login flag are stored.
                        getTrialAndCountries();
                    }
                });
    }

    /**
     * A trial saved by getTrialAndCountries is shown first; confirming it clears the trial and its
     * country so that it is not offered again, and then the home screen opens.
     */
    @Override
    protected void showHomeOrWelcome() {
        final Trial trial = App.getApp().getTrial();
        if (trial != null) {
            showTrialsFragment(trial, new TrialsFragment.Listener() {
                @Override
                public void onConfirmed() {
                    App.getApp().setTrial(null);
                    App.getApp().setTrialCountry(null);
                    startHomeActivity();
                }
            });
        } else {
            startHomeActivity();
        }
    }

    public void getTrialAndCountries() {
        if (App.getApp().getTrialCountries() != null && App.getApp().getTrialCountries().size() > 0) {
            // With exactly one trial country, its trial is fetched here; with more than one, the
            // user chooses in TrialCountriesActivity and this method does not call initLinphone.
            if (App.getApp().getTrialCountries().size() == 1) {
                final Country trialCountry = (Country) App.getApp().getTrialCountries().get(0);
                Api.getInstance().getTrials(NetworkHelper.getMACAddress(this), Long.toString(trialCountry.id),
                        new RequestListener<Trial>() {
                            @Override
                            public void onRequestFailure(VolleyErrorPlus volleyError) {
                                if (isFinishing()) {
                                    return;
                                }
                                // A failed trial lookup does not stop sign-in: after the
                                // authorization check, SIP start-up goes ahead without a trial.
                                checkAuthorization(volleyError);
                                initLinphone();
                            }

                            @Override
                            public void onRequestSuccess(Trial trial) {
                                if (isFinishing()) {
                                    return;
                                }
                                // Trial and country are stored together only when the server
                                // returned a trial, and showHomeOrWelcome reads them later.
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
            // A null or empty trial-country list skips the trial step entirely.
            initLinphone();
        }
    }
}
