/*
 * Full-screen incoming call screen for a Linphone call. It wakes the device, shows over the lock
 * screen, names the caller and fetches their photo, and lets the user answer by swiping or decline
 * with a button. onCreate only builds the views and a core listener. onResume registers that
 * listener, publishes the static instance and picks the ringing call, while onPause undoes the
 * first two, so both live only while the screen is in front. Answering hands the call to
 * InCallActivity; the listener closes this screen once the call ends or fails.
 */
package com.norrenix.activities;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ebanx.swipebtn.OnActiveListener;
import com.ebanx.swipebtn.OnStateChangeListener;
import com.ebanx.swipebtn.SwipeButton;
import com.norrenix.App;
import com.norrenix.R;
import com.norrenix.models.UserData;
import com.norrenix.network.Api;
import com.norrenix.network.RequestListener;
import com.norrenix.network.VolleyErrorPlus;
import com.norrenix.utils.ContactHelper;
import com.norrenix.utils.PermissionHelper;

import java.util.Timer;
import java.util.TimerTask;

import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.core.Address;
import org.linphone.core.Call;
import org.linphone.core.CallParams;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.EcCalibratorStatus;
import org.linphone.mediastream.Log;
import org.linphone.settings.LinphonePreferences;
import org.linphone.utils.LinphoneUtils;

public class IncomingCallActivity extends BaseActivity {
    /**
     * Set in onResume and cleared in onPause and onDestroy, so instance() and isInstanciated()
     * report whether this screen is currently resumed.
     */
    private static IncomingCallActivity instance;
    private TextView incoming_caller_number;
    private ImageView incoming_caller_photo;
    /**
     * The timer task created by callAsynchronousTask; onPause cancels it when it exists.
     */
    private TimerTask doAsynchronousTask;
    private CoreListenerStub mListener;
    /**
     * The ringing call picked in onResume. decline, answer, updateMsg and updateCallerPhoto all
     * read it, so they depend on onResume having found one.
     */
    private Call mCall;
    private TextView incoming_caller_msg;

    private ImageView incoming_caller_photo_bck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

                Log.d("MARLO", "incallQHAT IncomingCallActivity");
            setContentView(R.layout.activity_incoming_call);

            incoming_caller_number = (TextView) findViewById(R.id.incoming_caller_number);
            incoming_caller_photo = (ImageView) findViewById(R.id.incoming_image_caller);

            incoming_caller_msg = (TextView) findViewById(R.id.incoming_caller_msg);
            incoming_caller_msg.setVisibility(View.GONE);
            Button decline_call_btn = (Button) findViewById(R.id.decline);
            decline_call_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRightHandleTriggered();
                }
            });

            SwipeButton swipeButton = (SwipeButton) findViewById(R.id.swipe_btn);
            swipeButton.setOnStateChangeListener(new OnStateChangeListener() {
                @Override
                public void onStateChange(boolean active) {

                }
            });
            // Both a click and the swipe reaching its active state answer the call through the
            // left handle.
            swipeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLeftHandleTriggered();
                }
            });
            swipeButton.setOnActiveListener(new OnActiveListener() {
                @Override
                public void onActive() {
                    onLeftHandleTriggered();
                }
            });

            // Asks the Linphone service's notification manager to remove its foreground
            // notification, which it does only when that is possible.
            LinphoneService.instance().getNotificationManager().removeForegroundServiceNotificationIfPossible();
            mListener = new CoreListenerStub() {
                @Override
                public void onCallStateChanged(
                        Core core, Call call, Call.State state, String message) {
                    // Ringing states are ignored. End or Error closes the screen, which also
                    // covers a caller hanging up before the user acts.
                    if (state == Call.State.IncomingReceived || state == Call.State.IncomingEarlyMedia) {
                        // Do nothing
                    } else if (state == Call.State.End || state == Call.State.Error) {
                        finish();
                    }
                }

                @Override
                public void onEcCalibrationResult(Core core, EcCalibratorStatus status, int delayMs) {
                    Log.i("[Audio Manager] Set audio mode on 'Normal'");
                }
            };
    }

    public static IncomingCallActivity instance() {
        return instance;
    }

    public static boolean isInstanciated() {
        return instance != null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("MARLO", "incallQHAT IncomingCallActivity resume");
        instance = this;

        // The listener is added here and removed in onPause, so call state changes are handled
        // only while the screen is in front. When the core is null, nothing is registered.
        Core core = LinphoneManager.getCore();
        if (core != null) {
            core.addListener(mListener);
        }

        if (LinphoneManager.getCore() != null)
            for (Call call : LinphoneManager.getCore().getCalls()) {
                if (Call.State.IncomingReceived == call.getState() || Call.State.IncomingEarlyMedia == call.getState()) {
                    mCall = call;
                    break;
                }
            }

        // Without a ringing call there is nothing to show or answer, so the screen closes before
        // the code below dereferences mCall.
        if (mCall == null) {
            Log.e("Couldn't find incoming call");
            finish();
            return;
        }
        Address remoteAddress = mCall.getRemoteAddress();

        // When the call log holds a to-address username, the caller name is shown together with a
        // to label naming the dialed account. Otherwise only the caller name from the remote
        // address is shown.
        if(null != mCall.getCallLog() && null != mCall.getCallLog().getToAddress() && null != mCall.getCallLog().getToAddress().getUsername()) {
            // With contact permissions the name is looked up from the call log's from-address
            // username, and without them from the remote address username; both go through
            // ContactHelper.getContactDisplayName.
            if (PermissionHelper.hasPermissions(getApplicationContext(), Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS))
                incoming_caller_number.setText(ContactHelper.getContactDisplayName(this, mCall.getCallLog().getFromAddress().getUsername()));
            else
                incoming_caller_number.setText(ContactHelper.getContactDisplayName(this, remoteAddress.getUsername()));
            incoming_caller_msg.setText(getResources().getString(R.string.to_label) + mCall.getCallLog().getToAddress().getUsername());
            incoming_caller_msg.setVisibility(View.VISIBLE);
        } else
            incoming_caller_number.setText(ContactHelper.getContactDisplayName(this, remoteAddress.getUsername()));
        updateCallerPhoto();
    }



    @Override
    protected void onPause() {
        Log.d("MARLO", "incallQHAT IncomingCallActivity onPause");
        instance = null;

        Core core = LinphoneManager.getCore();
        if (core != null) {
            core.removeListener(mListener);
        }
        // Stops the polling task so it cannot touch the views after the screen leaves the
        // foreground.
        if (doAsynchronousTask != null)
            doAsynchronousTask.cancel();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        instance = null;
        Log.d("MARLO", " incallQHAT IncomingCallActivity onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private void decline() {
        mCall.terminate();
    }

    private void answer() {
        // Call params are built from the ringing call, and low-bandwidth mode is switched on in
        // them when the connection is not a high-bandwidth one.
        CallParams params = LinphoneManager.getCore().createCallParams(mCall);
        boolean isLowBandwidthConnection =
                !LinphoneUtils.isHighBandwidthConnection(
                        LinphoneService.instance().getApplicationContext());

        if (isLowBandwidthConnection) {
            params.enableLowBandwidth(true);
            Log.d("Low bandwidth enabled in call params");
        }

        // A failed accept only shows a toast. On success, InCallActivity starts with VideoEnabled
        // true when the remote side offers video and the preferences accept video requests
        // automatically, and with false otherwise.
        if (!LinphoneManager.getCallManager().acceptCall(mCall)) {
            Toast.makeText(this, R.string.couldnt_accept_call, Toast.LENGTH_LONG).show();
        } else {
            Log.d("MARLO", "answer else");
            CallParams cp = mCall.getRemoteParams();
            Log.d("MARLO", "answer else " + cp);

            if (cp != null && cp.videoEnabled() && LinphonePreferences.instance().shouldAutomaticallyAcceptVideoRequests()) {
                Intent intent = new Intent(this, InCallActivity.class);
                intent.putExtra("VideoEnabled", true);
                // CLEAR_TOP and NEW_TASK are set in both branches, and
                // overridePendingTransition(0,0) removes the switch animation so the call screen
                // appears directly.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityForResult(intent, CALL_ACTIVITY);
                overridePendingTransition(0,0);
            } else {
                Intent intent = new Intent(this, InCallActivity.class);
                intent.putExtra("VideoEnabled", false);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityForResult(intent, CALL_ACTIVITY);
                overridePendingTransition(0,0);
            }
        }

    }

    public void onLeftHandleTriggered() {
        answer();
        finish();
        overridePendingTransition(0,0);
    }

    /**
     * Terminates the ringing call and closes the screen without animation. The listener would also
     * finish on End, but finishing here does not wait for that event.
     */
    public void onRightHandleTriggered() {
        decline();
        finish();
        overridePendingTransition(0,0);
    }

    /**
     * Runs updateMsg on a Timer that starts at once and repeats every 1000 ms. Each tick posts
     * through a Handler bound to the calling thread's looper, and any exception from updateMsg is
     * swallowed.
     */
    public void callAsynchronousTask() {
        final Handler handler = new Handler();
        Timer timer = new Timer();
        doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            updateMsg();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };
        timer.schedule(doAsynchronousTask, 0, 1000); //execute in every 1 seconds
    }

    /**
     * Both branches clear App.lastIncMessage and cancel the task, so the poll does its work once.
     * For example, when lastIncMessage holds a number, the caller line shows the remote username
     * and the message line reads "to: " plus that number's contact name. When it is empty, only
     * the remote username is shown.
     */
    private void updateMsg() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String msgNum = App.lastIncMessage;
                if ((!TextUtils.isEmpty(msgNum))) {
                    incoming_caller_number.setText(mCall.getRemoteAddress().getUsername());
                    incoming_caller_msg.setText("to: " + ContactHelper.getContactDisplayName(msgNum));
                    incoming_caller_msg.setVisibility(View.VISIBLE);
                    App.lastIncMessage = "";
                    doAsynchronousTask.cancel();
                }
                else {
                    incoming_caller_number.setText(mCall.getRemoteAddress().getUsername());
                    App.lastIncMessage = "";
                    doAsynchronousTask.cancel();
                }
            }
        });
    }

    /**
     * Fetches the caller's profile through Api, keyed on the remote username. A profile with a
     * non-empty image URL is loaded into the photo view; anything else falls back to the launcher
     * icon at 35% opacity. Failures are only logged, so the layout's default image stays.
     */
    private void updateCallerPhoto() {
        Log.e("MARLO", "updateCallerPhoto ORVEN");
        Api.getInstance().getUserData(mCall.getRemoteAddress().getUsername(), new RequestListener<UserData>() {
            @Override
            public void onRequestFailure(VolleyErrorPlus error) {
                Log.e("MARLO", "updateCallerPhoto ORVEN" + error);
            }

            @Override
            public void onRequestSuccess(UserData profileModel) {
                Log.e("MARLO", "updateCallerPhoto ORVEN" + profileModel+incoming_caller_photo);
                if (profileModel != null  && incoming_caller_photo != null && !"".equals(profileModel.url_image)) {
                    incoming_caller_photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    Log.e("MARLO", "updateCallerPhoto ORVEN" + profileModel);

                    // Glide first shows a thumbnail at 0.1 of the full size, caches the
                    // transformed resource on disk and centre-crops it. The load is tied to the
                    // application context rather than to this activity.
                    Glide.with(App.getApp().getBaseContext())
                            .load(profileModel.url_image)
                            .thumbnail(0.1f)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .centerCrop()
                            .into(new DrawableImageViewTarget(incoming_caller_photo) {
                                @Override
                                public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {

                                    super.onResourceReady(drawable, transition);

                                }
                            });
                }
                else {
                    if (incoming_caller_photo != null) {
                        Log.d("MARLO", "updateCallerPhoto else if ");
                        incoming_caller_photo.setVisibility(View.VISIBLE);
                        incoming_caller_photo.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher));
                        incoming_caller_photo.setAlpha(0.35f);
                    }
                }
            }
        });
    }

}
