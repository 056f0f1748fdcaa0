package com.norrenix.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.cache.plus.SimpleImageLoader;
import com.bumptech.glide.Glide;
import com.nineoldandroids.animation.ObjectAnimator;
import com.norrenix.App;
import com.norrenix.R;
import com.norrenix.adapters.AliasSelectAdapter;
import com.norrenix.messaging.DatabaseHelper;
import com.norrenix.messaging.GroupChat;
import com.norrenix.messaging.GroupChatMessage;
import com.norrenix.models.Alias;
import com.norrenix.models.AliasList;
import com.norrenix.models.AliasResponse;
import com.norrenix.models.BaseResponse;
import com.norrenix.models.PhonebookContact;
import com.norrenix.models.SipConfig;
import com.norrenix.network.Api;
import com.norrenix.network.RequestListener;
import com.norrenix.network.VolleyErrorPlus;
import com.norrenix.ui.AlertDialogListener;
import com.norrenix.ui.ConfirmDialogListener;

import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.core.Core;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Base of the app's screens: dialogs (as DialogFragments found again by their tag), error handling,
 * SIP stack start-up, logout, caller-id (alias) selection and the common screen starters.
 */
public class BaseActivity extends AppCompatActivity {

    private static final String TAG = "BaseActivity";
    private static final String PROGRESS_DIALOG_TAG = "progress";
    private static final String ERROR_DIALOG_TAG = "ERROR_DIALOG";
    protected static final int CALL_ACTIVITY = 19;
    private static final int ADD_TO_CONTACTS = 12345; // ContactDetailActivty refreshes on its result
    private static final long LINPHONE_START_TIMEOUT_MS = 30 * 1000;
    private static final int CONTACT_PHOTO_SIZE = 500;

    protected AsyncTask<?, ?, ?> threadMessagesTask;

    private boolean actionBarShown = true;
    private DatabaseHelper.MessagingListener<GroupChatMessage> deleteListener;

    /** Called with the caller id (alias) picked in {@link #showAliasesDialog}. */
    public interface AliasDialogListener {
        void onAliasSet(Alias alias);
    }

    public interface MessageDeleteListener {
        void onMessageDeleteSuccess();

        void onMessageDeleteFail();
    }

    private final BroadcastReceiver systemMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onSystemMessageReceived(intent.getStringExtra("message"));
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        App.getApp().visibleScreenPlus();
        LocalBroadcastManager.getInstance(this).registerReceiver(systemMessageReceiver,
                new IntentFilter("com.virtualsimapp.systemmessagereceived"));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(systemMessageReceiver);
        App.getApp().visibleScreenMinus();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        destroy();
        super.onDestroy();
    }

    /** Hook run from onDestroy. */
    public void destroy() {
    }

    /** A system message pushed while the app is in the foreground; shown as an alert unless overridden. */
    protected void onSystemMessageReceived(String message) {
        if (!TextUtils.isEmpty(message)) {
            showAlertDialog(null, message, true, null, "SYSTEM_MESSAGE");
        }
    }

    // Dialogs

    public void showAlertDialog(String title, String message) {
        showAlertDialog(title, message, null, true, null, null);
    }

    public void showAlertDialog(String title, String message, boolean cancelable, AlertDialogListener listener, String tag) {
        showAlertDialog(title, message, null, cancelable, listener, tag);
    }

    public void showAlertDialog(String title, String message, String buttonText, boolean cancelable, AlertDialogListener listener, String tag) {
        MessageDialogFragment dialog = MessageDialogFragment.newInstance(title, message,
                buttonText != null ? buttonText : getString(R.string.ok), null, false);
        dialog.alertListener = listener;
        showDialogFragment(dialog, cancelable, tag);
    }

    public void showConfirmDialog(String title, String message, String positiveText, String negativeText, ConfirmDialogListener listener) {
        showConfirmDialog(title, message, positiveText, negativeText, true, listener, null);
    }

    public void showConfirmDialog(String title, String message, String positiveText, String negativeText, boolean cancelable, ConfirmDialogListener listener, String tag) {
        MessageDialogFragment dialog = MessageDialogFragment.newInstance(title, message,
                positiveText != null ? positiveText : getString(R.string.ok),
                negativeText != null ? negativeText : getString(R.string.cancel), false);
        dialog.confirmListener = listener;
        showDialogFragment(dialog, cancelable, tag);
    }

    /** Shows a non-cancelable progress dialog (once, however often it is called). */
    public void showProgressDialog() {
        showDialogFragment(MessageDialogFragment.newInstance(null, null, null, null, true), false, PROGRESS_DIALOG_TAG);
    }

    public void dismissProgressDialog() {
        Fragment dialog = getSupportFragmentManager().findFragmentByTag(PROGRESS_DIALOG_TAG);
        if (dialog instanceof MessageDialogFragment) {
            ((MessageDialogFragment) dialog).dismissed = true;
            ((MessageDialogFragment) dialog).dismissAllowingStateLoss();
        }
    }

    /**
     * Adds the dialog under the tag. If one with that tag is still showing (e.g. restored after a re-creation)
     * it stays, with the new listeners, and no second one is added.
     */
    private void showDialogFragment(MessageDialogFragment dialog, boolean cancelable, String tag) {
        if (isFinishing()) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        Fragment shown = tag == null ? null : fm.findFragmentByTag(tag);
        if (shown instanceof MessageDialogFragment && !((MessageDialogFragment) shown).dismissed) {
            ((MessageDialogFragment) shown).alertListener = dialog.alertListener;
            ((MessageDialogFragment) shown).confirmListener = dialog.confirmListener;
            return;
        }
        dialog.setCancelable(cancelable);
        try {
            fm.beginTransaction().add(dialog, tag).commitNowAllowingStateLoss();
        } catch (IllegalStateException e) {
            // the FragmentManager is running a transaction already
            fm.beginTransaction().add(dialog, tag).commitAllowingStateLoss();
        }
    }

    /** An alert (one button), confirm (two buttons) or progress dialog; the listeners are not kept across re-creation. */
    public static class MessageDialogFragment extends DialogFragment {
        AlertDialogListener alertListener;
        ConfirmDialogListener confirmListener;
        boolean dismissed;

        static MessageDialogFragment newInstance(String title, String message, String positiveText, String negativeText, boolean progress) {
            Bundle args = new Bundle();
            args.putString("title", title);
            args.putString("message", message);
            args.putString("positive", positiveText);
            args.putString("negative", negativeText);
            args.putBoolean("progress", progress);
            MessageDialogFragment fragment = new MessageDialogFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = requireArguments();
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            if (args.getBoolean("progress")) {
                ProgressBar progressBar = new ProgressBar(requireContext());
                int padding = (int) (24 * getResources().getDisplayMetrics().density);
                progressBar.setPadding(padding, padding, padding, padding);
                return builder.setView(progressBar).create();
            }
            builder.setTitle(args.getString("title")).setMessage(args.getString("message"));
            builder.setPositiveButton(args.getString("positive"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismissed = true;
                    if (alertListener != null) {
                        alertListener.onConfirmed();
                    }
                    if (confirmListener != null) {
                        confirmListener.onConfirmed();
                    }
                }
            });
            if (args.getString("negative") != null) {
                builder.setNegativeButton(args.getString("negative"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissed = true;
                        if (confirmListener != null) {
                            confirmListener.onCanceled();
                        }
                    }
                });
            }
            return builder.create();
        }

        @Override
        public void onCancel(@NonNull DialogInterface dialog) {
            super.onCancel(dialog);
            if (confirmListener != null) {
                confirmListener.onCanceled();
            }
        }

        @Override
        public void onDismiss(@NonNull DialogInterface dialog) {
            dismissed = true;
            super.onDismiss(dialog);
        }
    }

    /**
     * Picks a caller id (alias) from {@link App#getAliases()}.
     *
     * @param withHidden  offer the "hide" (hidden caller id) entry
     * @param withExpired offer expired virtual numbers
     */
    public void showAliasesDialog(final AliasDialogListener listener, boolean withHidden, boolean withExpired) {
        AliasList aliases = new AliasList();
        if (App.getApp().getAliases() != null) {
            for (Alias alias : App.getApp().getAliases()) {
                boolean hidden = "hide".equalsIgnoreCase(alias.getNumber());
                boolean expired = !hidden && !"real".equalsIgnoreCase(alias.getType())
                        && !"app_sim".equalsIgnoreCase(alias.getType()) && alias.getExp() <= 0;
                if ((withHidden || !hidden) && (withExpired || !expired)) {
                    aliases.add(alias);
                }
            }
        }
        if (aliases.isEmpty() || isFinishing()) {
            return;
        }
        Alias defaultAlias = App.getApp().getDefaultAlias();
        int selected = 0;
        for (int i = 0; i < aliases.size(); i++) {
            if (defaultAlias != null && defaultAlias.getNumber().equalsIgnoreCase(aliases.get(i).getNumber())) {
                selected = i;
            }
        }
        final AliasSelectAdapter adapter = new AliasSelectAdapter(this, aliases, selected);
        ListView list = new ListView(this);
        list.setAdapter(adapter);
        new AlertDialog.Builder(this)
                .setTitle(R.string.select_number)
                .setView(list)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null && adapter.getSelectedAlias() != null) {
                            listener.onAliasSet(adapter.getSelectedAlias());
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /** Caller-id choice: every alias, hidden and expired ones included. */
    public void showAliasesDialog(AliasDialogListener listener) {
        showAliasesDialog(listener, true, true);
    }

    // Errors

    /**
     * A 403 from the server means the session is no longer valid: a logged-in user is logged out.
     *
     * @return true if the user was logged out
     */
    public boolean checkAuthorization(VolleyErrorPlus error) {
        if (error != null && error.getStatusCode() == 403 && App.getApp().getIsLogedIn()) {
            Log.w(TAG, "session rejected by the server: " + error);
            logout();
            return true;
        }
        return false;
    }

    /** Shows the error: no connection, the server's message (4xx) or a generic error. */
    public void handleError(VolleyErrorPlus error) {
        if (isFinishing() || checkAuthorization(error)) {
            return;
        }
        if (error != null && error.isNetworkError()) {
            showAlertDialog(getString(R.string.network_error_title), getString(R.string.network_error_description), true, null, ERROR_DIALOG_TAG);
            return;
        }
        String message = null;
        if (error != null && error.getStatusCode() >= 400 && error.getStatusCode() < 500) {
            message = error.getMessage();
        }
        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.common_error);
        }
        showAlertDialog(getString(R.string.error_title), message, true, null, ERROR_DIALOG_TAG);
    }

    public void displayCustomToast(String message, int duration) {
        Toast.makeText(this, message, duration).show();
    }

    // SIP stack

    /**
     * Starts LinphoneService if needed; once it is ready, gives it the account from {@link App#getSipConfig()}
     * and calls {@link #onLinphoneStarted()}.
     */
    protected void initLinphone() {
        if (!LinphoneService.isReady()) {
            startService(new Intent(this, LinphoneService.class));
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        Thread waitThread = new Thread(new Runnable() {
            @Override
            public void run() {
                long deadline = System.currentTimeMillis() + LINPHONE_START_TIMEOUT_MS;
                while (!LinphoneService.isReady()) {
                    if (System.currentTimeMillis() > deadline) {
                        Log.e(TAG, "LinphoneService did not start");
                        return;
                    }
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setSipAccount();
                        if (!isFinishing() && !isDestroyed()) {
                            onLinphoneStarted();
                        }
                    }
                });
            }
        }, "LinphoneWait");
        waitThread.setDaemon(true);
        waitThread.start();
    }

    private void setSipAccount() {
        SipConfig sipConfig = App.getApp().getSipConfig();
        LinphoneManager manager = LinphoneManager.getInstance();
        if (sipConfig != null && manager != null) {
            manager.setAccount(sipConfig.getUser(), sipConfig.getPass(), sipConfig.getServer());
        }
    }

    /** Called on the main thread once the SIP stack is ready (see {@link #initLinphone()}). */
    protected void onLinphoneStarted() {
    }

    /** Calls the number and opens the call screen. */
    public void newOutgoingCall(String number) {
        if (TextUtils.isEmpty(number)) {
            return;
        }
        Core core = LinphoneManager.getCore();
        if (core == null || core.invite(number) == null) {
            displayCustomToast(getString(R.string.unable_to_call), Toast.LENGTH_SHORT);
            return;
        }
        App.getApp().setLastNumber(number);
        Intent intent = new Intent(this, InCallActivity.class);
        intent.putExtra("VideoEnabled", false);
        startActivityForResult(intent, CALL_ACTIVITY);
    }

    // Session

    public void confirmLogout() {
        showConfirmDialog(null, getString(R.string.logout_confirm), getString(R.string.yes), getString(R.string.no), new ConfirmDialogListener() {
            @Override
            public void onConfirmed() {
                showProgressDialog();
                Api.getInstance().logoutDevice(new RequestListener<BaseResponse>() {
                    @Override
                    public void onRequestSuccess(BaseResponse payload) {
                        dismissProgressDialog();
                        logout();
                    }

                    @Override
                    public void onRequestFailure(VolleyErrorPlus error) {
                        if (isFinishing()) {
                            return;
                        }
                        dismissProgressDialog();
                        handleError(error);
                    }
                });
            }

            @Override
            public void onCanceled() {
            }
        });
    }

    /** Forgets the account and the SIP config, stops the SIP stack and starts again from the launcher, which fetches a device token and leads to the welcome screen. */
    public void logout() {
        App.getApp().logout();
        DatabaseHelper.logoutUser();
        stopService(new Intent(this, LinphoneService.class));
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    // Aliases (caller ids)

    public void updateAliases() {
        updateAliases(null);
    }

    /** Reloads the aliases; {@code message} is passed on to {@link #onAliasLoaded(String)}. */
    public void updateAliases(final String message) {
        onAliasLoadStart();
        broadcastAliasAction(1);
        Api.getInstance().getAliases(new RequestListener<AliasResponse>() {
            @Override
            public void onRequestSuccess(AliasResponse response) {
                if (response != null && response.getAliases() != null) {
                    App.getApp().setAliases(response.getAliases());
                }
                broadcastAliasAction(2);
                if (!isFinishing()) {
                    onAliasLoaded(message);
                }
            }

            @Override
            public void onRequestFailure(VolleyErrorPlus error) {
                broadcastAliasAction(-1);
                if (!isFinishing() && !checkAuthorization(error)) {
                    onAliasLoadFail(error);
                }
            }
        });
    }

    public void onAliasLoadStart() {
    }

    public void onAliasLoaded(String message) {
    }

    public void onAliasLoadFail(VolleyErrorPlus error) {
    }

    public void onCallerIDHiddenConfirmed() {
    }

    /** Tells the alias views: 1 loading, 2 loaded, -1 failed, 3 default changed. */
    public void broadcastAliasAction(int action) {
        Intent intent = new Intent("com.virtualsimapp.aliasintent");
        intent.putExtra("action", action);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    // Screens

    public void startMarketActivity() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    public void startHomeActivity() {
        Intent intent = new Intent(this, LinphoneActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    public void startSingleGroup(GroupChat group) {
        startSingleGroup(group, null);
    }

    /** @param sharedUri a shared file's uri to attach, or null */
    public void startSingleGroup(GroupChat group, String sharedUri) {
        if (group == null) {
            return;
        }
        Intent intent = new Intent(this, SingleGroupActivity.class);
        intent.putExtra("groupId", group.getGroupId() != null ? group.getGroupId() : -1L);
        intent.putExtra("group", group);
        if (sharedUri != null) {
            intent.putExtra("intent", sharedUri);
        }
        startActivity(intent);
    }

    public void startContactActivity(PhonebookContact contact) {
        Intent intent = new Intent(this, ContactDetailActivty.class);
        intent.putExtra("contact", contact);
        startActivity(intent);
    }

    public void startNumberActivity(Alias alias) {
        Intent intent = new Intent(this, NumberActivity.class);
        intent.putExtra("alias", alias);
        startActivity(intent);
    }

    /**
     * Opens the new-message screen.
     *
     * @param number      the recipient (null: pick one there)
     * @param aliasNumber the caller id the message goes out from
     * @param unused      every caller passes true; nothing in the tree says what it selects
     */
    public void startMessageSendActivity(PhonebookContact contact, String number, String aliasNumber, boolean unused) {
        Intent intent = new Intent(this, MessageSendActivity.class);
        intent.putExtra("contact", contact);
        intent.putExtra("thread_address", number);
        intent.putExtra("thread_destination", aliasNumber);
        startActivity(intent);
    }

    /** Registering the user's own phone number. */
    public void startRegisterActivity() {
        startActivity(new Intent(this, RegisterNewPhoneActivity.class));
    }

    public void startBuyNumberActivity() {
        startActivity(new Intent(this, BuyNumberActivity.class));
    }

    // Contacts

    public void addContact_withoutImage(String number) {
        startAddContact(number, null, null);
    }

    /** Opens the phonebook's new-contact screen, with the photo downloaded from {@code photoUrl} if any. */
    public void addContact(final String number, final String photoUrl, final String name) {
        if (TextUtils.isEmpty(photoUrl)) {
            startAddContact(number, name, null);
            return;
        }
        final Context appContext = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] photo = null;
                try {
                    Bitmap bitmap = Glide.with(appContext).asBitmap().load(photoUrl)
                            .submit(CONTACT_PHOTO_SIZE, CONTACT_PHOTO_SIZE).get();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    photo = out.toByteArray();
                } catch (Exception e) {
                    Log.w(TAG, "contact photo not loaded: " + e);
                }
                final byte[] photoData = photo;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            startAddContact(number, name, photoData);
                        }
                    }
                });
            }
        }).start();
    }

    private void startAddContact(String number, String name, byte[] photo) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
        if (name != null) {
            intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        }
        if (photo != null) {
            ContentValues row = new ContentValues();
            row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
            row.put(ContactsContract.CommonDataKinds.Photo.PHOTO, photo);
            ArrayList<ContentValues> data = new ArrayList<>();
            data.add(row);
            intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);
        }
        try {
            startActivityForResult(intent, ADD_TO_CONTACTS);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no contacts app: " + e);
        }
    }

    // Messages

    /** Marks the message deleted in the local database. */
    public void deleteMessage(GroupChatMessage message, final MessageDeleteListener listener) {
        deleteListener = new DatabaseHelper.MessagingListener<GroupChatMessage>() {
            @Override
            public void onSuccess(GroupChatMessage result) {
                if (listener != null) {
                    listener.onMessageDeleteSuccess();
                }
            }

            @Override
            public void onError(String s) {
                if (listener != null) {
                    listener.onMessageDeleteFail();
                }
            }
        };
        DatabaseHelper.deleteMessage(message, deleteListener);
    }

    public SimpleImageLoader getImageLoader() {
        return Api.getInstance().getImageLoader();
    }

    // Views

    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Shows the action bar, or hides it (full screen). */
    protected void showActionBar(boolean show) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (show) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
    }

    public void toggleFullScreen() {
        actionBarShown = !actionBarShown;
        showActionBar(actionBarShown);
    }

    protected void showContent(boolean show) {
        showContent(show, true);
    }

    /** Swaps the {@code content_holder} and {@code progress_holder} views of the layout. */
    protected void showContent(boolean show, boolean animate) {
        View content = findViewById(R.id.content_holder);
        View progress = findViewById(R.id.progress_holder);
        if (content == null || progress == null) {
            return;
        }
        View shown = show ? content : progress;
        View hidden = show ? progress : content;
        shown.setVisibility(View.VISIBLE);
        if (animate) {
            ObjectAnimator.ofFloat(hidden, "alpha", 1f, 0f).start();
            ObjectAnimator.ofFloat(shown, "alpha", 0f, 1f).start();
        }
        hidden.setVisibility(View.GONE);
    }
}
