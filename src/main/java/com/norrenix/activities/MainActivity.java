/*
 * Runs the app's startup sequence as the first screen. It checks that Google Play services are
 * available, gets a push registration token (reusing the stored one unless the app version
 * changed), and then makes a chain of server calls: fetch the API base URL, check for an app
 * update, then decide where to go. Each server step starts from the success or failure callback of
 * the step before it, so the order comes from nesting, not from shared flags. Most paths end by
 * opening the welcome, home or Linphone screen. Network failures offer a retry that runs the whole
 * sequence again from initApp.
 */
package com.norrenix.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.iid.FirebaseInstanceId;
import com.norrenix.App;
import com.norrenix.R;
import com.norrenix.models.AppUpdateResponse;
import com.norrenix.models.CountryCode;
import com.norrenix.models.CountryCodes;
import com.norrenix.models.TrialCountries;
import com.norrenix.network.Api;
import com.norrenix.network.RequestListener;
import com.norrenix.network.VolleyErrorPlus;
import com.norrenix.ui.AlertDialogListener;
import com.norrenix.ui.ConfirmDialogListener;
import com.norrenix.utils.LinphoneHelper;
import com.norrenix.utils.NetworkHelper;

import io.fabric.sdk.android.Fabric;

import org.linphone.LinphoneService;

public class MainActivity extends BaseActivity {

    /**
     * Request code attached to the Play services resolution dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Token used for this run; getRegistrationId returns an empty string when no usable token is
     * stored.
     */
    private String regid;
    /**
     * Set only when the stored token belongs to an older versionCode; a non-empty value makes
     * continueAppInit call updateRegId instead of the normal routing.
     */
    private String oldRegid;
    /**
     * Application context captured in onCreate, used for the version lookup and by the background
     * token task.
     */
    private Context context;
    /**
     * Created on the main thread, so linphoneRunnable runs on the UI thread.
     */
    private final Handler mHandler = new Handler();
    /**
     * Posted by onLinphoneStarted and removed in onDestroy, so LinphoneActivity cannot be opened
     * after this screen is destroyed.
     */
    private final Runnable linphoneRunnable = new Runnable() {
        @Override
        public void run() {
            startLinphoneActivity();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());
        context = getApplicationContext();
        LinphoneHelper.cancelShutDown(context);
        initApp();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The result is ignored here: this call only shows the dialog again or finishes. The
        // startup sequence runs only from onCreate and from the retry dialogs.
        checkPlayServices();
    }

    private void initApp() {

        // If services are missing, nothing else happens; the dialog or finish() from
        // checkPlayServices is the only result.
        if (checkPlayServices()) {    // Connection result check
            regid = getRegistrationId(context);
            // An empty value means a fresh token must be fetched off the main thread, and the URL
            // check then runs from the task's onPostExecute.
            if (regid.isEmpty()) {
                registerInBackground();
            } else {
                checkBaseUrl(regid);
            }
        }
    }

    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Recoverable errors show a dialog and keep the activity open; any other error finishes
        // it. Both cases return false.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Returns the stored token only if it was saved with the current versionCode. Example: a token
     * saved at versionCode 12 while the app is now 13 is copied into oldRegid and "" is returned,
     * so a new token is fetched and later passed to updateRegId(old, new).
     */
    private String getRegistrationId(Context context) {
        String registrationId = App.getApp().getRegId();
        if (registrationId.isEmpty()) {
            return "";
        }
        int registeredVersion = App.getApp().getRegAppId();
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {          // Check the application version
            oldRegid = registrationId;
            return "";
        }
        return registrationId;
    }

    private static int getAppVersion(Context context) {
        try {
            // Looks up this package itself, so NameNotFoundException is only wrapped and rethrown
            // as unchecked.
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private void registerInBackground() {
        new GcmAsyncTask().execute();
    }

    /**
     * Pairs the token with the current versionCode so the next launch's getRegistrationId can
     * detect an upgrade.
     */
    private void storeRegistrationId(Context context, String regId) {
        int appVersion = getAppVersion(context);
        App.getApp().setRegId(regId, appVersion);
    }

    /**
     * First server call. A network failure shows a retry dialog that reruns initApp, and cancel
     * finishes. Any other failure shows an alert whose only button finishes the activity.
     */
    private void checkBaseUrl(final String gcmRegId) {
        Api.getInstance().getDefaultUrl(new RequestListener<String>() {
            @Override
            public void onRequestFailure(VolleyErrorPlus error) {
                // Callbacks can arrive after the activity has started finishing; returning early
                // avoids dialogs on a closing screen.
                if (isFinishing()) {
                    return;
                }
                checkAuthorization(error);
                if (error.isNetworkError()) {
                    showConfirmDialog(getString(R.string.network_error_title),
                            getString(R.string.network_error_description),
                            getString(R.string.retry), getString(R.string.cancel), false,
                            new ConfirmDialogListener() {
                                @Override
                                public void onConfirmed() {
                                    initApp();
                                }

                                @Override
                                public void onCanceled() {
                                    finish();
                                }
                            }, "NETWORK_ERROR");
                } else {
                    showAlertDialog(getString(R.string.error_title), getString(R.string.common_error),
                            false, new AlertDialogListener() {
                                @Override
                                public void onConfirmed() {
                                    finish();
                                }
                            }, "START_OTHER_ERROR");
                }
            }

            @Override
            public void onRequestSuccess(String basePath) {
                if (isFinishing()) {
                    return;
                }
                Log.d("VESA", "/////" + basePath);
                // A null or empty path keeps the previously stored API URL, and startup still
                // moves on to the update check.
                if (!TextUtils.isEmpty(basePath)) {
                    App.getApp().setApiUrl(basePath);
                }
                checkAppUpdate(gcmRegId);
            }
        });
    }

    /**
     * A failed update check does not block startup; it goes straight to continueAppInit. If an
     * update is available, the non-cancelable dialog opens the store and finishes, so startup
     * stops there.
     */
    private void checkAppUpdate(final String gcmRegId) {
        Api.getInstance().checkUpdate(new RequestListener<AppUpdateResponse>() {
            @Override
            public void onRequestFailure(VolleyErrorPlus error) {
                if (isFinishing()) {
                    return;
                }
                checkAuthorization(error);
                continueAppInit(gcmRegId);
            }

            @Override
            public void onRequestSuccess(AppUpdateResponse response) {
                // A null response counts as no update.
                if (response != null && response.update_available) {
                    showAlertDialog(null,
                            String.format(getString(R.string.update_available),
                                    getString(R.string.app_name)),
                            getString(R.string.download), false,
                            new AlertDialogListener() {
                                @Override
                                public void onConfirmed() {
                                    MainActivity.this.startMarketActivity();
                                    finish();
                                }
                            }, "UPDATE_APP_TAG");
                } else {
                    continueAppInit(gcmRegId);
                }
            }
        });
    }

    /**
     * Picks one of three routes: replace an outdated token on the server; if there is no SIP
     * config or the account is 0, load country data and go to welcome; otherwise start Linphone
     * and open home.
     */
    private void continueAppInit(String gcmRegId) {
        if (!TextUtils.isEmpty(oldRegid)) {
            updateRegId(oldRegid, gcmRegId);
        } else if (App.getApp().getSipConfig() == null || App.getApp().getAccount()==0) {
            // These three requests run at the same time, and only getTrialCountries navigates. The
            // welcome screen can open before the country-code results arrive; their results are
            // stored in App whenever they come back.
            getMyCountryCode();
            getAllCountryCodes();
            getTrialCountries();
        } else {
            // LinphoneActivity can also be opened later through onLinphoneStarted, after the home
            // screen has been started here.
            initLinphone();
            dismissProgressDialog();
            startHomeActivity();
        }
    }

    /**
     * Error handling matches checkBaseUrl. On success, an account without SIP config goes to
     * welcome without the country lookups; otherwise only initLinphone is called, and navigation
     * then waits for onLinphoneStarted.
     */
    private void updateRegId(String oldId, String newId) {
        Api.getInstance().updateAppId(oldId, newId, new RequestListener<Integer>() {
            @Override
            public void onRequestFailure(VolleyErrorPlus error) {
                checkAuthorization(error);
                if (error.isNetworkError()) {
                    showConfirmDialog(getString(R.string.network_error_title),
                            getString(R.string.network_error_description),
                            getString(R.string.retry), getString(R.string.cancel), false,
                            new ConfirmDialogListener() {
                                @Override
                                public void onConfirmed() {
                                    initApp();
                                }

                                @Override
                                public void onCanceled() {
                                    finish();
                                }
                            }, "NETWORK_ERROR");
                } else {
                    showAlertDialog(getString(R.string.error_title), getString(R.string.common_error),
                            false, new AlertDialogListener() {
                                @Override
                                public void onConfirmed() {
                                    finish();
                                }
                            }, "START_OTHER_ERROR");
                }
            }

            @Override
            public void onRequestSuccess(Integer response) {
                if (App.getApp().getSipConfig() == null || App.getApp().getAccount()==0) {
                    startWelcomeActivity();
                } else {
                    initLinphone();
                }
            }
        });
    }

    private void getTrialCountries() {
        // The device MAC address is the server-side key. Both failure and success lead to the
        // welcome screen, so this request decides when navigation happens.
        Api.getInstance().getTrialCountries(NetworkHelper.getMACAddress(this),
                new RequestListener<TrialCountries>() {
                    @Override
                    public void onRequestFailure(VolleyErrorPlus error) {
                        if (isFinishing()) {
                            return;
                        }
                        checkAuthorization(error);
                        startWelcomeActivity();
                    }

                    @Override
                    public void onRequestSuccess(TrialCountries response) {
                        if (isFinishing()) {
                            return;
                        }
                        // A null or empty list leaves the previously stored trial countries
                        // unchanged.
                        if (response != null && response.size() > 0) {
                            App.getApp().setTrialCountries(response);
                        }
                        startWelcomeActivity();
                    }
                });
    }

    private void getAllCountryCodes() {
        Api.getInstance().getAllCountryCodes(new RequestListener<CountryCodes>() {
            @Override
            public void onRequestFailure(VolleyErrorPlus error) {
                // A failure stores nothing and does not navigate.
                if (isFinishing()) {
                    return;
                }

            }

            @Override
            public void onRequestSuccess(CountryCodes response) {
                // Only a non-empty result replaces the stored codes; each entry is then logged.
                if (response != null && response.size() > 0) {
                    App.getApp().setCountryCodes(response);
                    for (CountryCode countryCode : response) {
                        Log.d("VSIM", "country: " + countryCode.country + ",prefix: " + countryCode.prefix);
                    }
                }
            }
        });
    }

    private void getMyCountryCode() {
        // Looks up the caller's country from the device IMSI; a null response or a failure stores
        // nothing.
        Api.getInstance().getCountryCodeByImsi(NetworkHelper.getIMSI(this),
                new RequestListener<CountryCode>() {
                    @Override
                    public void onRequestFailure(VolleyErrorPlus error) {
                        if (isFinishing()) {
                            return;
                        }

                    }

                    @Override
                    public void onRequestSuccess(CountryCode response) {
                        if (response != null) {
                            App.getApp().setMyCountyCode(response);
                            Log.d("VSIM", "my country: " + response.country + ",my prefix: " + response.prefix);
                        }
                    }
                });
    }

    /**
     * Finishing removes this screen from the back stack, and the (0, 0) transition turns off the
     * switch animation.
     */
    private void startWelcomeActivity() {
        startActivity(new Intent(this, WelcomeActivity.class));
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onSystemMessageReceived(String message) {
    }

    /**
     * Does nothing unless the service instance exists; otherwise it waits 1000 ms before opening
     * LinphoneActivity.
     */
    @Override
    protected void onLinphoneStarted() {
        if (LinphoneService.instance() != null) {
            Log.d("VESA", "***onLinphoneStarted");
            mHandler.postDelayed(linphoneRunnable, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        // Removed before destruction so a pending delayed start cannot run against a destroyed
        // activity.
        mHandler.removeCallbacks(linphoneRunnable);
        super.onDestroy();
    }

    /**
     * Passes this activity's launch extras and data URI on to LinphoneActivity, then finishes so
     * back does not return here.
     */
    private void startLinphoneActivity() {
        Intent intent = new Intent(this, LinphoneActivity.class);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        if (getIntent().getData() != null) {
            intent.setData(getIntent().getData());
        }
        startActivity(intent);
        finish();
    }

    /**
     * Fetches the Firebase token off the main thread, stores it with the current versionCode, and
     * hands it to onPostExecute. An exception or a null token gives a null result, which shows the
     * retry dialog.
     */
    private final class GcmAsyncTask extends AsyncTask<Void, Void, String> {

        /**
         * Set when an exception is caught; onPostExecute decides only by whether msg is null.
         */
        boolean hasError;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            hasError = false;
        }

        @Override
        protected String doInBackground(Void... params) {
            String msg = null;
            try {
                // getToken can return null before a token is generated; that null is passed
                // through as msg and leads to the retry dialog.
                String token = FirebaseInstanceId.getInstance().getToken();
                storeRegistrationId(context, token);
                msg = token;
            } catch (Exception e) {
                e.printStackTrace();
                hasError = true;
            }
            return msg;
        }

        @Override
        protected void onPostExecute(String msg) {
            super.onPostExecute(msg);
            // The activity may have finished while the token was being fetched.
            if (isFinishing()) {
                return;
            }
            if (msg != null) {
                checkBaseUrl(msg);
            } else {
                showConfirmDialog(getString(R.string.network_error_title),
                        getString(R.string.network_error_description),
                        getString(R.string.retry), getString(R.string.cancel), false,
                        new ConfirmDialogListener() {
                            @Override
                            public void onConfirmed() {
                                initApp();
                            }

                            @Override
                            public void onCanceled() {
                                finish();
                            }
                        }, "NETWORK_ERROR");
            }
        }
    }
}
