/*
 * Entry point for notification taps, routing on the "action" extra. It first sends the local
 * "appopen.notif" broadcast, then: force_logout logs out and deletes local threads and messages in
 * the background before opening LinphoneActivity and WelcomeActivity; new_message forwards all
 * extras to MessageSendActivity when authorized, otherwise to LinphoneActivity; system_message
 * shows the "message" extra in an alert. The single materialDialog field holds whichever dialog
 * was built last, and dismissProgressDialog closes that one.
 */
package com.norrenix.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.norrenix.App;
import com.norrenix.R;
import com.norrenix.ui.AlertDialogListener;
import com.norrenix.ui.ProgressDialogListener;
import com.norrenix.utils.MessageHelper;

public class NotificationActivity extends FragmentActivity {

    private static final String ALERT_DIALOG_TAG = "alert_dialog";
    private static final String PROGRESS_DIALOG_TAG = "progress_dialog";

    private MaterialDialog materialDialog;
    private Bundle extras;
    private String action;
    private String target;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sent before any routing, so an open NewMessagePopup receiving it closes first.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.virtualsimapp.appopen.notif"));
        extras = getIntent().getExtras();

        if (extras != null) {
            // Comparisons are case-insensitive, and a null action matches none of the branches
            // because equalsIgnoreCase(null) is false.
            action = extras.getString("action");
            if ("force_logout".equalsIgnoreCase(action)) { //logout forced.
                logout();
            }else if ("new_message".equalsIgnoreCase(action)) { //new message received.
                // The authorization flag alone decides which screen receives the notification.
                if(App.getApp().getIsAuthorized()){
                    Intent intent = new Intent(this, MessageSendActivity.class);
                    // All extras are forwarded unchanged so the target screen can read the message
                    // data.
                    intent.putExtras(extras);
                    startActivity(intent);
                    finish();
                }else{
                    Intent intent = new Intent(this, LinphoneActivity.class);
                    intent.putExtras(extras);
                    startActivity(intent);
                    finish();
                }
            }else if ("system_message".equalsIgnoreCase(action)) { //new system message
                // Confirming runs an empty listener; the activity is not finished here, so it
                // stays behind the alert.
                showAlertDialog(null, extras.getString("message"), true, new AlertDialogListener() {
                    @Override
                    public void onConfirmed() {

                    }
                }, "SYSTEM_MESSAGE");
            }
        }
    }

    /**
     * Logs the user out in the background and clears local threads and messages.
     */
    public void logout() {
        // onPreExecute shows the dialog on the main thread, doInBackground does the logout and
        // deletions off it, and onPostExecute returns to the main thread to move on.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog();
            }

            @Override
            protected Void doInBackground(Void... params) { //logout in background
                if (!isCancelled()) {
                    // The app-level logout runs before the thread and message tables are cleared.
                    App.getApp().logout();
                    MessageHelper.deleteAllThreads();
                    MessageHelper.deleteAllMessages();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // Skips dialog and navigation work if the activity closed while the background
                // work ran.
                if(isFinishing()){
                    return;
                }
                dismissProgressDialog();
                // Both screens are started in sequence with WelcomeActivity launched last; each
                // helper also calls finish on this activity.
                startLinphoneActivity();
                startWelcomeActivity(); //start welcome activity.
            }
        }.execute(null, null, null);
    }

    private void startWelcomeActivity() {
        Intent i = new Intent(this, WelcomeActivity.class);
        startActivity(i);
        finish();
        // Called after finish so the closing transition has no animation.
        overridePendingTransition(0, 0);
    }

    private void startLinphoneActivity() {
        Log.d("VESA", "++++++BASE----startLinphoneActivity");
        Intent i = new Intent(this, LinphoneActivity.class);
        startActivity(i);
        finish();
        overridePendingTransition(0, 0);
    }

    public void showProgressDialog(String message, String tag, boolean cancellable, final ProgressDialogListener listener) {
        if (message == null) {
            // A null message falls back to the localized please-wait text.
            message = getString(R.string.please_wait);
        }
        // The dialog is stored in materialDialog so dismissProgressDialog can close it later.
        materialDialog = new MaterialDialog.Builder(this)
                .content(message)
                .cancelable(cancellable)
                .progress(true, 0)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // The cancel listener is optional; cancelling only reports back when one
                        // was given.
                        if(listener != null){
                            listener.onCanceled();
                        }
                    }
                }).build();
        materialDialog.show();
    }

    public void showProgressDialog(boolean cancellable, ProgressDialogListener listener) {
        // Default tag with the caller's choice of cancellability and listener.
        showProgressDialog(null, PROGRESS_DIALOG_TAG, cancellable, listener);
    }

    /**
     * Show a non-cancellable progress dialog.
     */
    public void showProgressDialog() {
        // Used by logout, so the user cannot back out of it while it runs.
        showProgressDialog(null, PROGRESS_DIALOG_TAG, false, null);
    }

    public void dismissProgressDialog() {
        // The field stays null until a dialog has been built.
        if (materialDialog != null) {
            materialDialog.dismiss();
        }
    }

    public void showAlertDialog(String title, String message, boolean cancellable, final AlertDialogListener listener, String tag) {
        // Replaces materialDialog, so a later dismissProgressDialog would close this alert.
        materialDialog = new MaterialDialog.Builder(this)
                .title(title)
                .content(message)
                .cancelable(cancellable)
                .positiveColorRes(R.color.primary)
                .neutralColorRes(R.color.primary)
                .negativeColorRes(R.color.primary)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // Only the positive button reports back; other buttons and cancelling
                        // leave the listener uncalled.
                        if(listener != null){
                            listener.onConfirmed();
                        }
                    }
                }).build();
        materialDialog.show();
    }
}
