/*
 * Screen that registers the user's phone number and loads the account's trial and alias data. A
 * number goes through a confirm dialog, then a server call. Only a 200 status stores it in `App`,
 * opens `ValidatePhoneActivity` with it and closes this screen. A separate chain runs from a trial
 * lookup keyed by the device MAC address, optionally with a country, to `initLinphone()`. When
 * Linphone reports it has started, the user is marked authorized and the aliases are fetched.
 * Every network callback first returns early if the activity is finishing, so a late response
 * never touches a closing screen.
 */
package com.norrenix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.norrenix.App;
import com.norrenix.R;
import com.norrenix.fragments.TrialsFragment;
import com.norrenix.models.AliasResponse;
import com.norrenix.models.Country;
import com.norrenix.models.Trial;
import com.norrenix.network.Api;
import com.norrenix.network.RequestListener;
import com.norrenix.network.VolleyErrorPlus;
import com.norrenix.ui.ConfirmDialogListener;
import com.norrenix.utils.NetworkHelper;

public class RegisterPhoneActivity extends BaseActivity {


    /**
     * The number is formatted into the dialog message. Only the approve button submits it; cancel
     * leaves the screen unchanged.
     */
    public void confirmSubmitPhone(String phoneNumber) {
        showConfirmDialog(getString(R.string.phone_number_verification_title),
                String.format(getString(R.string.phone_number_verification_msg), phoneNumber),
                getString(R.string.approve),
                getString(R.string.cancel), new ConfirmDialogListener() {
                    @Override
                    public void onCanceled() {
                    }

                    @Override
                    public void onConfirmed() {
                        doSubmitPhone(phoneNumber);
                    }
                });
    }

    /**
     * The progress dialog shown here stays up until the request returns, and is dismissed on both
     * failure and success.
     */
    public void doSubmitPhone(final String phoneNumber) {
        showProgressDialog();
        Api.getInstance().saveNumberWithCall(phoneNumber, new RequestListener<Integer>() {
            @Override
            public void onRequestFailure(VolleyErrorPlus error) {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                handleError(error);
            }

            @Override
            public void onRequestSuccess(Integer statusCodeHead) {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                // Any other status, for example 201, only dismisses the dialog: the number is not
                // stored and the user stays on this screen without a message.
                if (statusCodeHead == 200) {
                    App.getApp().setUserPhoneNumber(phoneNumber);
                    startValidatePhoneActivity(phoneNumber);
                    // Finishing after starting the validation screen takes this screen off the
                    // back stack, so Back does not return to number entry.
                    finish();
                }
            }
        });

    }

    @Override
    protected void onLinphoneStarted() {
        // The authorized flag is set before the alias request, so it is already true when that
        // response arrives.
        App.getApp().setIsAuthorized(true);
        getAliases();
    }

    protected void showHomeOrWelcome() {

    }

    public void getTrials() {
        Api.getInstance().getTrials(NetworkHelper.getMACAddress(this), new RequestListener<Trial>() {
            @Override
            public void onRequestFailure(VolleyErrorPlus error) {
                if (isFinishing()) {
                    return;
                }
                checkAuthorization(error);
                // A 400 or 500 still goes on to `initLinphone()`, with no trial stored. Any other
                // code, for example 404, stops the chain and only dismisses the progress dialog.
                if (error.getStatusCode() == 400 || error.getStatusCode() == 500) {
                    initLinphone();
                } else {
                    dismissProgressDialog();
                }
            }

            @Override
            public void onRequestSuccess(Trial response) {
                if (isFinishing()) {
                    return;
                }
                App.getApp().setTrial(response);
                initLinphone();
            }
        });
    }

    public void getTrialsByCountry(final Country country) {
        // The country id is sent as its decimal string, for example 34 becomes "34".
        Api.getInstance().getTrials(NetworkHelper.getMACAddress(this), Long.toString(country.id), new RequestListener<Trial>() {
            @Override
            public void onRequestFailure(VolleyErrorPlus error) {
                if (isFinishing()) {
                    return;
                }
                checkAuthorization(error);
                if (error.getStatusCode() == 400 || error.getStatusCode() == 500) {
                    initLinphone();
                } else {
                    dismissProgressDialog();
                }
            }

            @Override
            public void onRequestSuccess(Trial response) {
                if (isFinishing()) {
                    return;
                }
                App.getApp().setTrial(response);
                // The country is stored only with a successful trial, so a failed lookup keeps the
                // previously stored country.
                App.getApp().setTrialCountry(country);
                initLinphone();
            }
        });
    }

    public void getAliases() {
        Api.getInstance().getAliases(new RequestListener<AliasResponse>() {
            @Override
            public void onRequestFailure(VolleyErrorPlus error) {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                checkAuthorization(error);
            }

            @Override
            public void onRequestSuccess(AliasResponse response) {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                // A null response or null alias list only dismisses the dialog. In that case
                // `showHomeOrWelcome` is not reached and the stored aliases are left as they were.
                if (response != null && response.getAliases() != null) {
                    App.getApp().setAliases(response.getAliases());

                    showHomeOrWelcome();
                }
            }
        });
    }

    protected void showTrialsFragment(Trial trial, TrialsFragment.Listener listener) {
        try {
            // Any dialog already shown under this tag is dismissed first, so at most one trials
            // dialog is open. The state-loss variant avoids failing if state has already been
            // saved.
            Fragment prev = getSupportFragmentManager().findFragmentByTag("TRIALS_DIALOG_TAG");
            if (prev != null) {
                TrialsFragment trialsFragment = (TrialsFragment) prev;
                trialsFragment.dismissAllowingStateLoss();
            }
            Bundle bundle = new Bundle();
            bundle.putParcelable("trial", trial);
            TrialsFragment dialog = TrialsFragment.newInstance(bundle);
            if (listener != null) {
                dialog.setListener(listener);
            }
            // The user cannot close the dialog with Back or by tapping outside it, so closing it
            // is left to the fragment and the listener.
            dialog.setCancelable(false);
            dialog.show(getSupportFragmentManager(), "TRIALS_DIALOG_TAG");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void startValidatePhoneActivity(final String phoneNumber) {
        Intent intent = new Intent(this, ValidatePhoneActivity.class);


        Log.d("VESA", "saveNumberWithCallSim send " + phoneNumber);
        Bundle bundle = new Bundle();
        // The number travels under the extra key "number", which the validation screen has to read
        // with the same key.
        bundle.putString("number", phoneNumber);
        intent.putExtras(bundle);
        startActivity(intent);

    }

}
