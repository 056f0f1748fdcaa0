/*
 * Runs the app's entry screen: it first makes sure the device's country code is stored on App,
 * then shows a two-page welcome pager and takes the user through signing in. Until a code is
 * stored, no layout is set; the activity fetches the code by IMSI and the full code list, and
 * offers a retry dialog when a look-up fails. Each successful look-up calls init again, which then
 * builds the pager. A submitted phone number or a token is checked with the server, and the reply
 * status picks validation by call, password entry or direct device registration. Registration
 * success stores the account and SIP settings on App, resolves a trial, then calls initLinphone;
 * onLinphoneStarted finally opens the trial or home screen.
 */
package com.norrenix.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norrenix.App;
import com.norrenix.R;
import com.norrenix.fragments.EnterMobilePhoneFragment;
import com.norrenix.fragments.TrialsFragment;
import com.norrenix.fragments.WelcomeFragment;
import com.norrenix.models.CheckEmailResponse;
import com.norrenix.models.Country;
import com.norrenix.models.CountryCode;
import com.norrenix.models.CountryCodes;
import com.norrenix.models.SipConfig;
import com.norrenix.models.Trial;
import com.norrenix.models.UserRegisterResponse;
import com.norrenix.network.Api;
import com.norrenix.network.RequestListener;
import com.norrenix.network.VolleyErrorPlus;
import com.norrenix.ui.AlertDialogListener;
import com.norrenix.ui.ConfirmDialogListener;
import com.norrenix.utils.NetworkHelper;
import com.norrenix.utils.PermissionHelper;

/**
 * Relies on inherited helpers for dialogs, the progress indicator, checkAuthorization,
 * initLinphone, showTrialsFragment and startHomeActivity.
 */
public class WelcomeActivity extends RegisterPhoneActivity {

    /** The one retry dialog for both country code look-ups. */
    private static final String COUNTRY_CODE_ERROR_TAG = "COUNTRY_CODE_ERROR";

    /**
     * Stays null until init inflates the layout; onRequestPermissionsResult uses null as the sign
     * that the pages are not built yet.
     */
    private ViewPager pager;
    private PagerAdapter pagerAdapter;
    /**
     * Held as a field so onDestroy can remove the pending movePager callback from this same
     * handler.
     */
    private final Handler mHandler = new Handler();
    /**
     * Smooth-scrolls to page 1, the phone entry page, so the welcome page shows only briefly
     * before the transformer crossfades to the form.
     */
    private final Runnable movePager = new Runnable() {
        public void run() {

            pager.setCurrentItem(1, true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init hides the bar again because init is also re-entered later from callbacks and the
        // retry dialog.
        getSupportActionBar().hide();
        init();
    }

    /**
     * Works in two phases: with no stored country code it only starts look-ups and leaves the
     * content unset, and once a code is stored it builds the pager. It runs from onCreate, after
     * the IMSI look-up succeeds or falls back, after the retry button and after a bulk permission
     * grant.
     */
    private void init() {
        getSupportActionBar().hide();
        if (App.getApp().getMyCountyCode() == null) {

            // When any listed permission is missing, nothing is fetched here and the screen stays
            // empty until a permission result or a retry calls init again.
            if (PermissionHelper.hasPermissions(WelcomeActivity.this, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET)) {
                // The IMSI look-up starts 1000 ms later while the list request starts at once;
                // only the IMSI look-up stores this device's code and re-enters init.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getMyCountryCode();
                    }
                }, 1000);
                // The list result only fills App's code list and never calls init, so the pages
                // wait on the IMSI look-up alone.
                getAllCountryCodes();
            }
        } else {
            // Reached only once App holds a country code.
            setContentView(R.layout.activity_welcome);
            // Instantiate a ViewPager and a PagerAdapter.
            this.pager = (ViewPager) findViewById(R.id.pager);
            this.pagerAdapter = new PagerAdapter(this, getSupportFragmentManager());
            this.pager.setAdapter(pagerAdapter);
            this.pager.setPageTransformer(false, new FadePageTransformer());

            // All three callbacks are empty, so page changes trigger nothing here.
            this.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            // Half a second on the welcome page, then movePager switches to the phone form.
            mHandler.postDelayed(movePager, 500);
        }

    }

    @Override
    protected void onResume() {
        Log.d("VESA", "onResume welcome");
        // Only READ_PHONE_STATE is tested, but when it is missing the whole set is requested at
        // once, on every resume until it is granted.
        if (!PermissionHelper.hasPermissions(WelcomeActivity.this, Manifest.permission.READ_PHONE_STATE)) {
            PermissionHelper.hasPermissionsAskApproveBulk(this, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.MODIFY_PHONE_STATE, Manifest.permission.ANSWER_PHONE_CALLS, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CALL_LOG);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Drops a pending movePager so it cannot run after the activity is destroyed.
        mHandler.removeCallbacks(movePager);

        super.onDestroy();

        // Only asks the runtime for a collection; it does not force one.
        System.gc();
    }

    /**
     * A simple pager adapter with the welcome page and the phone entry page.
     */
    private static class PagerAdapter extends FragmentStatePagerAdapter {

        private Context context;

        private PagerAdapter(Context context, FragmentManager manager) {
            super(manager);
            this.context = context;
        }

        /**
         * Position 0 is the welcome page with show_logo set to true; position 1 is the phone entry
         * page with an empty bundle. getCount is 2, so the null return is never requested.
         */
        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            if (position == 0) {
                bundle.putBoolean("show_logo", true);
                return WelcomeFragment.newInstance(bundle);
            } else if (position == 1) {
                return EnterMobilePhoneFragment.newInstance(bundle);
            }

            return null;
        }

        @Override
        public int getCount() {
            return 2; // number of Fragments
        }
    }

    /**
     * Cancels the pager's sideways slide by shifting each page back by width times minus position,
     * so pages stay in place and crossfade. Example: at position 0.25 the page is moved by -0.25
     * of its width, undoing the slide, and its alpha becomes 1 - 0.25 = 0.75.
     */
    public class FadePageTransformer implements ViewPager.PageTransformer {
        public void transformPage(View view, float position) {
            view.setTranslationX(view.getWidth() * -position);

            // Pages a full width or more away from the centre are fully transparent.
            if (position <= -1.0F || position >= 1.0F) {
                view.setAlpha(0.0F);
            } else if (position == 0.0F) {
                view.setAlpha(1.0F);
            } else {
                // position is between -1.0F & 0.0F OR 0.0F & 1.0F
                view.setAlpha(1.0F - Math.abs(position));
            }
        }
    }

    /**
     * Failure shows the shared retry dialog unless the activity is finishing; a null or empty list
     * is ignored and the previously stored list stays.
     */
    private void getAllCountryCodes() {

        Api.getInstance().getAllCountryCodes(new RequestListener<CountryCodes>() {
            @Override
            public void onRequestFailure(VolleyErrorPlus exception) {
                if (isFinishing()) return;
                showCountryCodeError(exception);
            }

            @Override
            public void onRequestSuccess(CountryCodes value) {
                if (value != null && value.size() > 0) {
                    App.getApp().setCountryCodes(value);
                }
            }
        });
    }

    /**
     * Only grantResults[0] decides, so the outcome rests on the first permission in the request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {
            case PermissionHelper.REQUEST_BULK:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission granted WelcomeActivity", Toast.LENGTH_SHORT).show();
                    // The pager check keeps a grant that arrives after the pages are built from
                    // inflating the layout a second time.
                    if (pager == null) init();

                } else {
                    Toast.makeText(this, "Permission denied WelcomeActivity", Toast.LENGTH_SHORT).show();
                }
                break;
            // A grant starts the same two look-ups as init; a denial shows a toast and
            // finishAffinity closes this activity and those below it in the task.
            case PermissionHelper.REQUEST_SINGLE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getMyCountryCode();
                        }
                    }, 1000);
                    getAllCountryCodes();

                } else {
                    Toast.makeText(this, getString(R.string.phone_state_grant), Toast.LENGTH_SHORT).show();
                    finishAffinity();
                }
                break;
            default:
                break;
        }
    }

    /**
     * If the permission check does not pass, a fixed default country code is stored and init runs
     * at once, so the pages appear without any server look-up.
     */
    private void getMyCountryCode() {

        if (PermissionHelper.hasPermissionsAskApprove(WelcomeActivity.this, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET)) {
            // The IMSI from NetworkHelper goes to the server; a non-null answer is stored and init
            // runs again, now building the pages, while a null answer is treated like a failure.
            Api.getInstance().getCountryCodeByImsi(NetworkHelper.getIMSI(this), new RequestListener<CountryCode>() {
                @Override
                public void onRequestFailure(VolleyErrorPlus exception) {
                    if (isFinishing()) return;
                    showCountryCodeError(exception); // the welcome pages wait for the country code
                }

                @Override
                public void onRequestSuccess(CountryCode value) {
                    if (isFinishing()) return;
                    if (value != null) {
                        App.getApp().setMyCountyCode(value);
                        init();
                    } else {
                        showCountryCodeError(null);
                    }
                }
            });
        } else {
            CountryCode myCountryCode = new CountryCode();
            myCountryCode.prefix = "381";
            myCountryCode.country = "Serbia";
            App.getApp().setMyCountyCode(myCountryCode);
            init();
        }
    }

    /** A country code look-up failed (exception null: no answer): one dialog whose button looks them up again. */
    private void showCountryCodeError(VolleyErrorPlus exception) {
        // Picks the message: network errors get the network description, then a non-empty server
        // message, else common_error. Example: a null exception from an empty IMSI answer shows
        // common_error.
        String msg;
        if (exception != null && exception.isNetworkError()) {
            msg = getString(R.string.network_error_description);
        } else if (exception != null && !TextUtils.isEmpty(exception.getMessage())) {
            msg = exception.getMessage();
        } else {
            msg = getString(R.string.common_error);
        }
        // The retry button calls init, which restarts both look-ups if the code is still missing,
        // or builds the pages if it arrived meanwhile.
        showAlertDialog(getString(R.string.error_title), msg, getString(R.string.retry), false, new AlertDialogListener() {
            @Override
            public void onConfirmed() {
                setResult(RESULT_OK);
                init();
            }
        }, COUNTRY_CODE_ERROR_TAG);
    }

    /**
     * System messages are ignored on this screen.
     */
    @Override
    protected void onSystemMessageReceived(String message) {

    }

    /**
     * Reached from onLinphoneStarted. A stored trial is shown first, and confirming it clears both
     * the trial and its country before going home, so it is not offered again; without a trial the
     * user goes straight home.
     */
    @Override
    protected void showHomeOrWelcome() {
        Trial trial = App.getApp().getTrial();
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

    /**
     * Token sign-in: a 400 failure shows the server message if present, and other failures or
     * empty messages show common_error, always after checkAuthorization. On success old_mobile
     * logs in and new_mobile registers, both with the response's email as the msisdn; any other or
     * missing status only dismisses the progress dialog.
     */
    public void checkToken(final String token) {
        showProgressDialog();
        Api.getInstance().checkToken(token, new RequestListener<CheckEmailResponse>() {
            @Override
            public void onRequestFailure(VolleyErrorPlus exception) {
                if (isFinishing()) return;
                dismissProgressDialog();
                checkAuthorization(exception);

                String msg = "";

                if (exception.getStatusCode() == 400) {
                    if (exception.getMessage() != null) {
                        msg = exception.getMessage();
                    }
                }
                if (TextUtils.isEmpty(msg)) {
                    msg = getString(R.string.common_error);
                }

                showAlertDialog(getString(R.string.error_title), msg);

            }

            @Override
            public void onRequestSuccess(CheckEmailResponse checkEmailResponse) {
                if (isFinishing()) return;
                dismissProgressDialog();

                if (checkEmailResponse != null && checkEmailResponse.status != null) {
                    if (checkEmailResponse.status.equals("old_mobile")) {

                        loginWithToken(checkEmailResponse.email, token);
                        Log.d("VESA", "---old_mobile---" + checkEmailResponse);
                    } else if (checkEmailResponse.status.equals("new_mobile")) {


                        Log.d("VESA", "---new_mobile---" + checkEmailResponse);
                        registerWithToken(checkEmailResponse.email, token);
                    }
                }
            }
        });
    }

    /**
     * Sends the identifier to the server and branches on the reply status: old_mobile validates by
     * call to log in, new_mobile validates by call to register, old opens password entry, and any
     * other non-null status registers the device directly. A null response or status leaves the
     * user on this screen.
     */
    public void checkEmail(final String email) {
        showProgressDialog();
        Api.getInstance().checkEmailAndCall(email, new RequestListener<CheckEmailResponse>() {
            @Override
            public void onRequestFailure(VolleyErrorPlus exception) {
                if (isFinishing()) return;
                dismissProgressDialog();
                checkAuthorization(exception);

                String msg = "";

                if (exception.getStatusCode() == 400) {
                    if (exception.getMessage() != null) {
                        msg = exception.getMessage();
                    }
                }
                if (TextUtils.isEmpty(msg)) {
                    msg = getString(R.string.common_error);
                }

                showAlertDialog(getString(R.string.error_title), msg);

            }

            @Override
            public void onRequestSuccess(CheckEmailResponse checkEmailResponse) {
                if (isFinishing()) return;
                dismissProgressDialog();

                if (checkEmailResponse != null && checkEmailResponse.status != null) {
                    if (checkEmailResponse.status.equals("old_mobile")) {

                        startValidateAndLoginActivity("login", email);
                    } else if (checkEmailResponse.status.equals("new_mobile")) {

                        startValidateAndLoginActivity("register", email);
                    } else if (checkEmailResponse.status.equals("old")) {

                        openEnterPasswordActivity(email);
                    } else {
                        registerDevice(email);

                    }

                }
            }
        });
    }

    /**
     * Asks the user to approve the number, formatted into the message; only approval submits it,
     * and cancel does nothing.
     */
    @Override
    public void confirmSubmitPhone(final String phoneNumber) {
        showConfirmDialog(getString(R.string.phone_number_verification_title), String.format(getString(R.string.phone_number_verification_msg), phoneNumber), getString(R.string.approve), getString(R.string.cancel), new ConfirmDialogListener() {
            @Override
            public void onConfirmed() {
                doSubmitPhone(phoneNumber);
            }

            @Override
            public void onCanceled() {

            }
        });
    }

    /**
     * Shows an untitled notice whose button only closes it, under the tag INVALID_NUMBER_TAG.
     */
    public void showInvalidPhoneNumberAlert() {
        showAlertDialog(null, String.format(getString(R.string.invalid_phone_number)), getString(R.string.let_me_try_again), false, new AlertDialogListener() {
            @Override
            public void onConfirmed() {

            }
        }, "INVALID_NUMBER_TAG");
    }

    /**
     * The phone number is passed to checkEmail as the account identifier.
     */
    @Override
    public void doSubmitPhone(String phoneNumber) {
        showProgressDialog();
        checkEmail(phoneNumber);
    }

    /**
     * This activity is not finished, so going back from the password screen returns here.
     */
    public void openEnterPasswordActivity(final String email) {

        Intent intent = new Intent(this, EnterPasswordActivity.class);
        intent.putExtra("email", email);
        startActivity(intent);

    }

    /**
     * Registers with the identifier, IMSI and MAC address. A failure shows a dialog only for
     * status 400 with a message, where an empty message becomes common_error; every other failure
     * finishes the activity with no message.
     */
    private void registerDevice(final String email) {
        showProgressDialog();
        Api.getInstance().registerDevice(email, NetworkHelper.getIMSI(this), NetworkHelper.getMACAddress(getBaseContext()), new RequestListener<UserRegisterResponse>() {
            @Override
            public void onRequestFailure(VolleyErrorPlus exception) {
                if (isFinishing()) return;
                dismissProgressDialog();
                checkAuthorization(exception);

                String msg = "";

                if (exception.getStatusCode() == 400 && exception.getMessage() != null) {
                    msg = exception.getMessage();
                } else {
                    finish();
                    return;
                }

                if (TextUtils.isEmpty(msg)) {
                    msg = getString(R.string.common_error);
                }

                showAlertDialog(getString(R.string.error_title), msg);
            }

            @Override
            public void onRequestSuccess(UserRegisterResponse registerResponse) {
                if (isFinishing()) return;

                // auth_id must be a decimal number within long range, or parseLong throws.
                App.getApp().setAccount(Long.parseLong(registerResponse.auth_id));

                SipConfig sipConfig = new SipConfig();
                sipConfig.setAuth_id(registerResponse.auth_id);
                sipConfig.setUser(registerResponse.user);
                sipConfig.setPass(registerResponse.pass);
                sipConfig.setPort(registerResponse.port);

                registerResponse.proxy.equals("sip.provider.example:443");
                sipConfig.setProxy(registerResponse.proxy);
                sipConfig.setServer(registerResponse.server);
                sipConfig.setTransport(registerResponse.transport);

                // The SIP config and login flag are stored before getTrialAndCountries, so later
                // steps read the new account.
                App.getApp().setSipConfig(sipConfig);
                App.getApp().setUserEmail(email);
                App.getApp().setIsLogedIn(true);
                getTrialAndCountries();
            }
        });
    }

    /**
     * End of every sign-in path: marks the user authorized, closes the progress dialog still open
     * from registration, then shows the trial or home screen.
     */
    @Override
    protected void onLinphoneStarted() {
        App.getApp().setIsAuthorized(true);
        dismissProgressDialog();
        showHomeOrWelcome();
    }

    /**
     * Type is "login" or "register". Above API 10, NEW_TASK with CLEAR_TASK empties the task so
     * nothing remains below the new screen; CLEAR_TASK exists only from API 11, so older versions
     * fall back to CLEAR_TOP and finish.
     */
    protected void startValidateAndLoginActivity(String type, String msisdn) {

        Intent intent = new Intent(this, ValidatePhoneAndLoginWithCallActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("msisdn", msisdn);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
            startActivity(intent);
        }
    }

    /**
     * Unlike registerDevice, failures keep the activity open: status 400 or 403 shows the server
     * message, and anything else or an empty message shows common_error. No progress dialog is
     * shown, since checkToken already dismissed it.
     */
    private void loginWithToken(final String msisdn, final String token) {

        Api.getInstance().loginDeviceWithToken(msisdn, token, NetworkHelper.getIMSI(this), NetworkHelper.getMACAddress(this), new RequestListener<UserRegisterResponse>() {
            @Override
            public void onRequestFailure(VolleyErrorPlus exception) {
                if (isFinishing()) return;
                Log.d("VESA", "LOG WHATTTTTT loginDeviceWithToken FAILED exception" + exception);

                String msg = "";

                if (exception.getStatusCode() == 400 || exception.getStatusCode() == 403) {
                    if (exception.getMessage() != null) {
                        msg = exception.getMessage();
                    }
                }
                if (TextUtils.isEmpty(msg)) {
                    msg = getString(R.string.common_error);
                }
                showAlertDialog(getString(R.string.error_title), msg);
            }

            // Stores the same account fields as registerDevice, with the msisdn as the user email,
            // then continues the shared trial step.
            @Override
            public void onRequestSuccess(UserRegisterResponse registerResponse) {
                if (isFinishing()) return;
                Log.d("VESA", "LOG WHATTTTTT loginDeviceWithToken onRequestSuccess");

                App.getApp().setAccount(Long.parseLong(registerResponse.auth_id));
                App.getApp().setUserEmail(msisdn);
                SipConfig sipConfig = new SipConfig();
                sipConfig.setAuth_id(registerResponse.auth_id);
                sipConfig.setUser(registerResponse.user);
                sipConfig.setPass(registerResponse.pass);
                sipConfig.setPort(registerResponse.port);
                sipConfig.setProxy(registerResponse.proxy);
                sipConfig.setServer(registerResponse.server);
                sipConfig.setTransport(registerResponse.transport);
                App.getApp().setSipConfig(sipConfig);
                App.getApp().setIsLogedIn(true);
                getTrialAndCountries();
            }
        });
    }

    /**
     * Mirrors loginWithToken with the same failure rules and stored fields, but calls the
     * registration endpoint.
     */
    private void registerWithToken(final String msisdn, final String token) {
        Log.d("VESA", "LOG WHATTTTTT registerWithToken");
        Api.getInstance().registerDeviceWithToken(msisdn, token, NetworkHelper.getIMSI(this), NetworkHelper.getMACAddress(this), new RequestListener<UserRegisterResponse>() {
            @Override
            public void onRequestFailure(VolleyErrorPlus exception) {
                if (isFinishing()) return;

                Log.d("VESA", "LOG WHATTTTTT registerWithToken FAILED exception" + exception);

                String msg = "";

                if (exception.getStatusCode() == 400 || exception.getStatusCode() == 403) {
                    if (exception.getMessage() != null) {
                        msg = exception.getMessage();
                        Log.d("VESA", "LOG WHATTTTTT registerWithToken FAILED" + exception.getStatusCode());
                    }
                }
                if (TextUtils.isEmpty(msg)) {
                    msg = getString(R.string.common_error);
                }
                showAlertDialog(getString(R.string.error_title), msg);

            }

            @Override
            public void onRequestSuccess(UserRegisterResponse registerResponse) {
                if (isFinishing()) return;
                Log.d("VESA", "LOG WHATTTTTT registerWithToken onRequestSuccess");

                App.getApp().setAccount(Long.parseLong(registerResponse.auth_id));
                App.getApp().setUserEmail(msisdn);
                SipConfig sipConfig = new SipConfig();
                sipConfig.setAuth_id(registerResponse.auth_id);
                sipConfig.setUser(registerResponse.user);
                sipConfig.setPass(registerResponse.pass);
                sipConfig.setPort(registerResponse.port);
                sipConfig.setProxy(registerResponse.proxy);
                sipConfig.setServer(registerResponse.server);
                sipConfig.setTransport(registerResponse.transport);
                App.getApp().setSipConfig(sipConfig);
                App.getApp().setIsLogedIn(true);
                getTrialAndCountries();

            }
        });
    }

    /**
     * Reads the trial countries kept on App. With none stored it goes straight to initLinphone.
     * With exactly one it asks for a trial for that country id and this device's MAC, and
     * continues to initLinphone whether or not a trial comes back. With two or more it opens
     * TrialCountriesActivity and does not call initLinphone here.
     */
    public void getTrialAndCountries() {

        if (App.getApp().getTrialCountries() != null && App.getApp().getTrialCountries().size() > 0) {
            if (App.getApp().getTrialCountries().size() == 1) {
                final Country country = App.getApp().getTrialCountries().get(0);
                Api.getInstance().getTrials(NetworkHelper.getMACAddress(this), Long.toString(country.id), new RequestListener<Trial>() {
                    @Override
                    public void onRequestFailure(VolleyErrorPlus exception) {
                        if (isFinishing()) return;
                        Log.d("VESA", "LOG WHATTTTTT onRequestFailure " + exception);
                        initLinphone();
                    }

                    @Override
                    public void onRequestSuccess(Trial trial) {
                        if (isFinishing()) return;
                        if (trial != null) {
                            // Trial and country are stored together; showHomeOrWelcome later reads
                            // the trial and clears both.
                            App.getApp().setTrial(trial);
                            App.getApp().setTrialCountry(country);
                        }
                        Log.d("VESA", "LOG WHATTTTTT getTrialAndCountries onRequestSuccess S");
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
}
