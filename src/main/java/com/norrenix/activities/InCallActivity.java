/*
 * Runs the screen shown during a VoIP call: it listens to the call engine's state changes, turns
 * them into background colours, status texts and fragment switches, and forwards them to one
 * registered InCallListener. A core listener is built in onCreate, added in onResume and removed
 * in onPause, and it drives the flow from connecting through ringing and streaming to error or
 * end, finishing the screen about a second after the last call is gone. Speaker, mic, pause and
 * bluetooth flags live in fields and survive recreation through the saved-state bundle. Outgoing
 * calls are checked against the backend to mark them free or paid. Two self-reposting runnables
 * tick the call duration and quality once a second until no call is current.
 */
package com.norrenix.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.norrenix.R;
import com.norrenix.fragments.InCallAudioFragment;
import com.norrenix.fragments.InCallDialerFragment;
import com.norrenix.fragments.InCallVideoFragment;
import com.norrenix.network.Api;
import com.norrenix.network.RequestListener;
import com.norrenix.network.VolleyErrorPlus;
import com.norrenix.ui.ConfirmDialogListener;
import com.norrenix.utils.LinphoneHelper;
import com.norrenix.utils.StringHelper;

import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.call.BandwidthManager;
import org.linphone.core.Address;
import org.linphone.core.Call;
import org.linphone.core.CallParams;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.settings.LinphonePreferences;
import org.linphone.utils.AndroidAudioManager;
import org.linphone.utils.LinphoneUtils;

/**
 * Only one instance is reachable at a time through the static instance field, which is set in
 * onCreate and cleared in onDestroy.
 */
public class InCallActivity extends BaseActivity {
  /**
   * Background states passed to updateBackground: ERROR picks red, PAID picks orange, and every
   * other value, including IDLE and ACTIVE, picks black.
   */
  private static final int STATE_OFF = 0;
  private static final int STATE_IDLE = 1;
  private static final int STATE_ACTIVE = 2;
  private static final int STATE_ERROR = 3;
  static final int STATE_PAID = 4;

  /**
   * Request codes for ActivityCompat.requestPermissions. Only CAMERA_TO_TOGGLE_VIDEO and
   * CAMERA_TO_ACCEPT_UPDATE have a case in onRequestPermissionsResult.
   */
  private static final int CAMERA_TO_TOGGLE_VIDEO = 0;
  private static final int MIC_TO_DISABLE_MUTE = 1;
  private static final int WRITE_EXTERNAL_STORAGE_FOR_RECORDING = 2;
  private static final int CAMERA_TO_ACCEPT_UPDATE = 3;

  /**
   * Despite the names, these values are in milliseconds; 30000 gives the user a 30-second window
   * before a video proposal is declined.
   */
  private static final int SECONDS_BEFORE_HIDING_CONTROLS = 3000;
  private static final int SECONDS_BEFORE_DENYING_CALL_UPDATE = 30000;

  /**
   * Cleared only for the insufficient-credits error, so the screen stays open while the buy-credit
   * dialog is shown.
   */
  private boolean shouldFinish = true;
  /**
   * Built on the thread that creates the activity, so every post runs on the UI thread, where
   * views and fragments may be touched.
   */
  private final Handler mHandler = new Handler();

  private boolean isMicMuted;
  private boolean isSpeakerEnabled;
  private boolean isCallPaused;
  private boolean isVideoCallPaused;

  private boolean isBluetoothEnabled;

  /**
   * Holds which of the three fragment ids below is in the container. It starts at 0, so the first
   * show call always commits.
   */
  private int CURRENT_FRAGMENT;
  private final int FRAGMENT_INFO = 1;
  private final int FRAGMENT_DIALER = 2;
  private final int FRAGMENT_VIDEO = 3;

  /**
   * Set from SystemClock.elapsedRealtime, a clock that does not jump when the wall clock is
   * changed.
   */
  private long callStartTime;

  private static InCallActivity instance;

  private CoreListenerStub mListener;

  private MaterialDialog callUpdateDialog;
  private CountDownTimer timer;
  private BandwidthManager mBandwidthManager;
  private View container;
  private String statusMsg;

  /**
   * Callback set for the UI fragment. Only one listener is held, and each call site checks it for
   * null first, so events that arrive before registration are dropped.
   */
  public interface InCallListener {
    void onCallEstablished();

    void onCallError(String errorMessage);

    void onCallRing();

    void onCallConnect();

    void onCallEnd();

    void onVideoPending(boolean shouldSendMessage);

    void onCallTimeTick(String text);

    void onQualityChanged(String text);

    void onNumberTypeChecked(String text);

    void onNumberSuperCharged(String number, boolean isSuperCharged);
  }

  private InCallListener inCallListener;

  public long getCurrCallStartTime() {
    return callStartTime;
  }

  @Override
  public void destroy() {
    // Releases the bandwidth manager created in onCreate.
    mBandwidthManager.destroy();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Lets the call screen show over the lock screen and keeps the display on for the whole call.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    mBandwidthManager = new BandwidthManager();

    instance = this;

    setContentView(R.layout.activity_in_call);

    container = findViewById(R.id.container);

    // The listener is only created here. It receives events between onResume and onPause, so call
    // changes that happen while the screen is paused are not seen.
    mListener = new CoreListenerStub() {

      @Override
      public void onCallStateChanged(Core core, final Call call, Call.State state, String message) {
        Log.d("VESA", "STATE " + state + " VAL " + state);
        // Each branch posts the background change to mHandler, so the animation starts on the UI
        // thread whatever thread delivers the event.
        if (state == Call.State.OutgoingInit || state == Call.State.OutgoingProgress) {
          if (inCallListener != null)
            inCallListener.onCallConnect();
          mHandler.post(new Runnable() {
            @Override
            public void run() {
              updateBackground(STATE_IDLE);
            }
          });
        } else if (state == Call.State.OutgoingRinging) {
          if (inCallListener != null)
            inCallListener.onCallRing();
          mHandler.post(new Runnable() {
            @Override
            public void run() {
              updateBackground(STATE_IDLE);
            }
          });
        } else if (state == Call.State.OutgoingEarlyMedia) {
          mHandler.post(new Runnable() {
            @Override
            public void run() {
              if (inCallListener != null)
                inCallListener.onCallRing();
              updateBackground(STATE_ACTIVE);
            }
          });
        } else if (state == Call.State.Connected) {
          // Starts the once-a-second duration tick, which stops on its own when getCurrCall
          // returns null.
          mHandler.post(durationRunnable);
        } else if (state == Call.State.StreamsRunning) {
          // Picks the audio or video fragment from the negotiated params, then reapplies the
          // speaker route because routing can reset when streams start.
          switchVideo(isVideoEnabled(call));
          if (LinphonePreferences.instance().isVideoEnabled()) {
            onCallEstablished();
          } else {
            if (inCallListener != null) {
              inCallListener.onVideoPending(false);
            }
          }

          if (isSpeakerEnabled) {
            LinphoneManager.getAudioManager().routeAudioToSpeaker();
          }
        } else if (state == Call.State.Error) {
          // Convert Core message for internalization
          statusMsg = message;
          // Maps engine reason strings, compared case-insensitively, to user texts; for example
          // "Temporarily unavailable" becomes "No answer". Any other reason keeps its raw text in
          // statusMsg, and no error message is sent for it.
          if ("Call ended".equalsIgnoreCase(message) || "Call terminated".equalsIgnoreCase(message)) {
            statusMsg = "Call ended";
            updateErrorMessage(statusMsg);
          } else if ("Forbidden".equalsIgnoreCase(message)) {
            statusMsg = "Call rejected";
            updateErrorMessage(statusMsg);
          } else if ("Network error".equalsIgnoreCase(message)) {
            statusMsg = "Call failed";
            updateErrorMessage(statusMsg);
          } else if ("Temporarily unavailable".equalsIgnoreCase(message)) {
            statusMsg = "No answer";
            updateErrorMessage(statusMsg);
          } else if ("Not Implemented".equalsIgnoreCase(message)) {
            // Insufficient credits: the screen must stay open for the buy dialog, so shouldFinish
            // is cleared and the return skips the auto-finish check at the end.
            updateErrorMessage(statusMsg = "Insufficient credits");
            shouldFinish = false;
            mHandler.post(new Runnable() {
              @Override
              public void run() {
                showConfirmBuyCredit();
              }
            });
            return;
          }
        } else if (state == Call.State.Paused || state == Call.State.PausedByRemote || state == Call.State.Pausing) {
        } else if (state == Call.State.UpdatedByRemote) {
          // If the correspondent proposes video while audio call
          boolean remoteVideo = call.getRemoteParams().videoEnabled();
          boolean localVideo = call.getCurrentParams().videoEnabled();
          boolean autoAcceptCameraPolicy = LinphonePreferences.instance().shouldAutomaticallyAcceptVideoRequests();
          // A dialog is only shown when the remote side adds video to an audio call, auto-accept
          // is off and there is no conference; otherwise nothing is done here.
          if (remoteVideo && !localVideo && !autoAcceptCameraPolicy && core != null && !core.isInConference()) {
            callUpdateDialog = new MaterialDialog.Builder(InCallActivity.this)
                .content(R.string.call_update_desc)
                .positiveText(R.string.accept)
                .negativeText(R.string.decline)
                .callback(new MaterialDialog.ButtonCallback() {
                  @Override
                  public void onPositive(MaterialDialog dialog) {
                    // Without the camera permission the request is made with
                    // CAMERA_TO_ACCEPT_UPDATE, and onRequestPermissionsResult accepts the update
                    // once it is granted.
                    if (checkPermission(Manifest.permission.CAMERA)) {
                      acceptCallUpdate(true);
                    } else {
                      checkAndRequestPermission(Manifest.permission.CAMERA, CAMERA_TO_ACCEPT_UPDATE);
                    }

                    super.onPositive(dialog);
                  }

                  @Override
                  public void onNegative(MaterialDialog dialog) {
                    acceptCallUpdate(false);
                    super.onNegative(dialog);
                  }
                })
                .cancelListener(new DialogInterface.OnCancelListener() {
                  @Override
                  public void onCancel(DialogInterface dialog) {
                    // Backing out of the dialog counts as declining, so the remote side is
                    // answered either way.
                    acceptCallUpdate(false);
                  }
                })
                .show();

            // Declines automatically after the window unless acceptCallUpdate cancels the timer
            // first; ticks every second but does nothing on each tick.
            timer = new CountDownTimer(SECONDS_BEFORE_DENYING_CALL_UPDATE, 1000) {
              @Override
              public void onTick(long millisUntilFinished) {
              }

              @Override
              public void onFinish() {
                if (callUpdateDialog != null)
                  callUpdateDialog.dismiss();
                acceptCallUpdate(false);
              }
            }.start();
          }
        } else if (state == Call.State.End || state == Call.State.Released) {
          if (inCallListener != null) {
            inCallListener.onCallEnd();
          }
        }

        // After any state change, with no calls left, the finisher runs one second later. The
        // CONFIRM_BUY tag check keeps the screen open while the buy-credit dialog is up.
        if (core != null && core.getCallsNb() == 0 && shouldFinish) {
          if (getSupportFragmentManager().findFragmentByTag("CONFIRM_BUY") == null)
            mHandler.postDelayed(finisher, 1000);
        }
      }
    };

    // Applies call settings and picks up a call already in progress when the activity is created
    // or recreated.
    Core core = LinphoneManager.getCore();
    if (core != null) {
      // disable linphone server bandwidth managment
      core.setUploadBandwidth(0);
      core.setDownloadBandwidth(0);

      LinphoneManager.getInstance().enableProximitySensing(true);

      LinphoneManager.getCore().setPreferredFramerate(30.0F);
      if (LinphoneManager.getCore().getCallsNb() > 0) {
        final Call call = LinphoneManager.getCore().getCalls()[0];
        // Starts the free or paid number lookup for the first call unless a check has already run
        // or is running.
        if (!phoneChecked && !phoneChecking) {
          mHandler.post(new Runnable() {
            @Override
            public void run() {
              checkPhoneNumber(call);
            }
          });
        }
        // When the screen is opened on a call that is already up, the established handling runs at
        // once, since the core listener will not report that state again.
        if (LinphoneUtils.isCallEstablished(call))
          onCallEstablished();
      }
    }

    // On recreation the toggle flags come back from the bundle under the keys written in
    // onSaveInstanceState. On a fresh start the audio fragment is shown, and the pause flag is
    // read from the engine.
    if (savedInstanceState != null) {
      isSpeakerEnabled = savedInstanceState.getBoolean("Speaker");
      isMicMuted = savedInstanceState.getBoolean("Mic");
      isCallPaused = savedInstanceState.getBoolean("CallPaused");
      isVideoCallPaused = savedInstanceState.getBoolean("VideoCallPaused");
      isBluetoothEnabled = savedInstanceState.getBoolean("isBluetoothEnabled");
    } else {
      if (core != null) {
        isCallPaused = LinphoneHelper.isCurrentCallPaused();
      }
      showInfo();
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // These keys must match the ones read back in onCreate.
    outState.putBoolean("Speaker", isSpeakerEnabled);
    outState.putBoolean("Mic", isMicMuted);
    outState.putBoolean("CallPaused", isCallPaused);
    outState.putBoolean("VideoCallPaused", isVideoCallPaused);
    outState.putBoolean("isBluetoothEnabled", isBluetoothEnabled);
  }

  /**
   * Returns null when no InCallActivity exists, so callers should check isInstanciated first.
   */
  public static InCallActivity instance() {
    return instance;
  }

  public static boolean isInstanciated() {
    return instance != null;
  }

  /**
   * The listener gets the text at once, while the red background is posted to the UI thread.
   */
  private void updateErrorMessage(final String message) {
    if (inCallListener != null)
      inCallListener.onCallError(message);
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        updateBackground(STATE_ERROR);
      }
    });
  }

  boolean freeCall;

  public boolean isFreeCall() {
    return freeCall;
  }

  private void showConfirmBuyCredit() {
    // The CONFIRM_BUY tag is the one the core listener checks before it schedules the finisher.
    // Confirming returns RESULT_OK with action 14 to the caller; dismissing returns
    // RESULT_CANCELED. Both close the screen.
    showConfirmDialog(null, getString(R.string.insufficient_credits), getString(R.string.buy_credit), getString(R.string.dismiss), false, new ConfirmDialogListener() {
      @Override
      public void onConfirmed() {
        Intent returnIntent = new Intent();
        returnIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        returnIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        returnIntent.putExtra("action", 14);
        setResult(RESULT_OK, returnIntent);
        finish();
      }

      @Override
      public void onCanceled() {
        setResult(RESULT_CANCELED);
        finish();
      }
    }, "CONFIRM_BUY");
  }

  @Override
  protected void onResume() {
    super.onResume();
    Core core = LinphoneManager.getCore();
    if (core != null) {
      core.addListener(mListener);
    }
  }

  @Override
  protected void onPause() {

    super.onPause();
    Core core = LinphoneManager.getCore();
    if (core != null) {
      core.removeListener(mListener);
    }
  }

  @Override
  protected void onDestroy() {
    // Status update errors are caught and logged so the cleanup below still runs.
    try {
      if (LinphoneManager.getInstance() != null) {
        LinphoneManager.getInstance().changeStatusToOnline();
        Log.d("VESA", " ProximitySensor off InCall onDestroy");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    if (callUpdateDialog != null) {
      callUpdateDialog.dismiss();
      callUpdateDialog = null;
    }

    // Clears the static reference and drops pending finisher, quality and duration posts so none
    // of them runs on a destroyed activity.
    instance = null;
    mHandler.removeCallbacks(finisher);
    mHandler.removeCallbacks(qualityRunnable);
    mHandler.removeCallbacks(durationRunnable);

    super.onDestroy();
  }

  final private Runnable finisher = new Runnable() {
    @Override
    public void run() {
      finish();
    }
  };

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Ends the current call if there is one, else the conference, else every call, then closes the
   * screen whether or not a core exists.
   */
  public void endCall() {
    Core core = LinphoneManager.getCore();
    Log.d("VESA", " endCall" + core);
    if (core != null) {
      Call call = core.getCurrentCall();
      Log.d("VESA", " endCall currentCall " + call);
      if (call != null) {
        Log.d("VESA", " endCall currentCall terminateCall");
        core.terminateCall(call);
      } else if (core.isInConference()) {
        core.terminateConference();
      } else {
        core.terminateAllCalls();
      }
    }

    finish();
  }

  @Override
  public void startHomeActivity() {
    Log.d("VESA", "++++++INCALLACTIVITY----startHomeActivity");
    // Opens the main screen and closes this one; overridePendingTransition(0, 0) turns off the
    // switch animation.
    startActivity(new Intent(this, LinphoneActivity.class));
    finish();
    overridePendingTransition(0, 0);
  }

  public void startIncomingCallActivity() {
    Log.d("VESA", "++++++INCALLACTIVITY----startIncomingCallActivity");
    startActivity(new Intent(this, IncomingCallActivity.class));
  }

  public void showDialer() {
    // Each show method skips a replace when its fragment is already shown. commitAllowingStateLoss
    // lets the commit go through even after the state has been saved.
    if (CURRENT_FRAGMENT == FRAGMENT_DIALER)
      return;

    CURRENT_FRAGMENT = FRAGMENT_DIALER;
    getSupportFragmentManager().beginTransaction().replace(R.id.container, InCallDialerFragment.newInstance(null)).commitAllowingStateLoss();
  }

  public void showInfo() {
    if (CURRENT_FRAGMENT == FRAGMENT_INFO)
      return;

    CURRENT_FRAGMENT = FRAGMENT_INFO;
    getSupportFragmentManager().beginTransaction().replace(R.id.container, InCallAudioFragment.newInstance(null))
        .commitAllowingStateLoss();
  }

  public void showVideo() {
    if (CURRENT_FRAGMENT == FRAGMENT_VIDEO)
      return;

    CURRENT_FRAGMENT = FRAGMENT_VIDEO;
    getSupportFragmentManager().beginTransaction().replace(R.id.container, InCallVideoFragment.newInstance(null))
        .commitAllowingStateLoss();
  }

  public void showInfoOrVideo() {
    switchVideo(isVideoEnabled());
  }

  /**
   * When the remote side is in low-bandwidth mode, video is not shown: a toast appears and the
   * current fragment stays. With no current call nothing changes.
   */
  private void switchVideo(final boolean displayVideo) {
    final Call call = LinphoneManager.getCore().getCurrentCall();
    if (call == null) {
      return;
    }

    if (!displayVideo) {
      showInfo();
    } else {
      if (call.getRemoteParams().lowBandwidthEnabled()) {
        displayCustomToast(getString(R.string.error_low_bandwidth), Toast.LENGTH_LONG);
        return;
      }

      showVideo();
    }
  }

  /**
   * Turns the background black, notifies the listener, records the start time, and starts the
   * duration tick and the quality poll.
   */
  private void onCallEstablished() {
    Log.i("VSIM", "ON CALL ESTABLISHED");
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        updateBackground(STATE_ACTIVE);
      }
    });

    if (inCallListener != null) {
      inCallListener.onCallEstablished();
    }

    callStartTime = SystemClock.elapsedRealtime();

    mHandler.post(durationRunnable);

    mHandler.post(new Runnable() {
      @Override
      public void run() {
        checkConnectivityStatus();
      }
    });
  }

  /**
   * Incoming calls are marked free at once. For outgoing calls the backend is asked about the
   * remote username: "OK" in any case marks the call free, and any other non-null reply is shown
   * as the number type with the orange paid background.
   */
  private void checkPhoneNumber(final Call call) {
    if (call == null)
      return;

    phoneChecking = true;
    Log.d("VESA", " checkPhoneNumber " + call.getDir().equals(Call.Dir.Incoming) + (call.getDir().toInt() == 1));
    final Address ad = call.getRemoteAddress();
    if (call.getDir().equals(Call.Dir.Incoming)) {
      freeCall = true;
      setNumberType(getString(R.string.free_call));
      phoneChecking = false;
      phoneChecked = true;
    } else {
      Api.getInstance().checkIfAppNumberOld(ad.getUsername(), new RequestListener<String>() {
        @Override
        public void onRequestFailure(VolleyErrorPlus error) {
          // Replies that arrive after the screen started closing are ignored.
          if (isFinishing()) {
            return;
          }
          // On failure only phoneChecking is reset, so phoneChecked stays false.
          checkAuthorization(error);
          phoneChecking = false;
        }

        @Override
        public void onRequestSuccess(String response) {

          if (isFinishing()) {
            return;
          }
          if (response != null) {
            if ("OK".equalsIgnoreCase(response)) {
              freeCall = true;
              setNumberType(getString(R.string.free_call));
            } else {
              freeCall = false;
              setNumberType(response);
              updateBackground(STATE_PAID);
            }
            phoneChecking = false;
            phoneChecked = true;
          }
        }
      });
    }
  }

  boolean phoneChecked = false;
  boolean phoneChecking = false;

  final void setNumberType(String type) {
    Log.d("VESA", "number_type setNumberType " + type + inCallListener);
    if (inCallListener != null) {
      inCallListener.onNumberTypeChecked(type);

      Log.d("VESA", "number_type setNumberType CALL" + type);
    }
  }

  final void setNumberSuperChage(String message, boolean isSuperCharged) {
    if (inCallListener != null) {
      inCallListener.onNumberSuperCharged(message, isSuperCharged);
    }
  }

  /**
   * Starting colour of the first animation: opaque ARGB with RGB 0x0089D0.
   */
  private int currBackgroundColor = 0xFF0089D0;
  private int newBackgroundColor;

  final void updateBackground(int newState) {
    if (newState == STATE_ERROR) {
      newBackgroundColor = getResources().getColor(R.color.red_dark);
    } else if (newState == STATE_PAID) {
      newBackgroundColor = getResources().getColor(R.color.orange);
    } else {
      newBackgroundColor = getResources().getColor(R.color.solid_black);
    }

    // Animates the container colour over 100 ms, with ARGB blending, from the last colour that
    // finished animating. currBackgroundColor only moves forward in onAnimationEnd, so an
    // animation started before the previous one ends begins from the older colour.
    ValueAnimator anim = ObjectAnimator.ofInt(container, "backgroundColor", currBackgroundColor, newBackgroundColor);
    anim.setDuration(100)
        .setEvaluator(new ArgbEvaluator());
    anim.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        currBackgroundColor = newBackgroundColor;
      }

      @Override
      public void onAnimationCancel(Animator animation) {
      }

      @Override
      public void onAnimationRepeat(Animator animation) {
      }
    });

    anim.start();
  }

  public void toggleSpeaker() {
    // The flag flips even when no core exists. The route is then applied on the next
    // StreamsRunning only if the flag is on.
    isSpeakerEnabled = !isSpeakerEnabled;

    if (LinphoneManager.getInstance() != null && LinphoneManager.getCore() != null) {
      AndroidAudioManager mAudioManager = LinphoneManager.getAudioManager();
      if (isSpeakerEnabled) {
        mAudioManager.routeAudioToSpeaker();
      } else {
        org.linphone.mediastream.Log.d("Toggle speaker off, routing back to earpiece");
        mAudioManager.routeAudioToEarPiece();
      }
    }
  }

  public void toggleMicro() {
    isMicMuted = !isMicMuted;

    Core core = LinphoneManager.getCore();
    if (core != null) {
      // The engine takes an enabled flag, so the muted state is passed inverted.
      core.enableMic(!isMicMuted);
    }
  }

  public void toggleBluetooth() {
    Log.d("VSIM", "bluetooth InCallActivity toggleBluetooth");
    isBluetoothEnabled = !isBluetoothEnabled;

    Log.d("VSIM", "bluetooth InCallActivity isBluetoothEnabled=" + isBluetoothEnabled());

    if (isBluetoothEnabled) {
      Log.d("VSIM", "bluetooth InCallActivity disableBluetoothSCO");
    } else {
      Log.d("VSIM", "bluetooth InCallActivity routeAudioToBluetooth");
    }
  }

  public void togglePause() {
    pauseOrResumeCall();
  }

  private void pauseOrResumeCall() {
    Core core = LinphoneManager.getCore();
    if (core == null)
      return;

    // Pauses or resumes the first call in the engine's list; with zero calls nothing happens.
    if (core.getCallsNb() >= 1) {
      pauseOrResumeCall(core.getCalls()[0]);
    }
  }

  public void pauseOrResumeCall(Call call) {
    Core core = LinphoneManager.getCore();

    // An established call in a conference is taken out of it, and the conference is left once one
    // or no member remains. Any other established call is paused. A Paused call is resumed, and
    // calls in other states are left alone.
    if (call != null && LinphoneUtils.isCallEstablished(call)) {
      if (call.getConference() != null) {
        core.removeFromConference(call);
        if (core.getConferenceSize() <= 1)
          core.leaveConference();
      } else {
        core.pauseCall(call);
        isCallPaused = true;
      }
    } else if (call != null && call.getState() == Call.State.Paused) {
      core.resumeCall(call);
      isCallPaused = false;
    }
  }

  /**
   * Sends the duration each second; getDuration gives seconds, so 65 becomes 65000 ms before
   * formatting. The loop ends when there is no current call.
   */
  private final Runnable durationRunnable = new Runnable() {
    @Override
    public void run() {
      if (getCurrCall() != null) {
        if (inCallListener != null) {
          inCallListener.onCallTimeTick(StringHelper.formatDuration(getCurrCall().getDuration() * 1000));
        }
        mHandler.postDelayed(durationRunnable, 1000);
      }
    }
  };

  private final Runnable qualityRunnable = new Runnable() {
    @Override
    public void run() {
      checkConnectivityStatus();
    }
  };

  /**
   * Maps call quality to a label: 4 or more is excellent, 2 up to 4 is average, 0 up to 2 is low,
   * and a negative value gives an empty string. It reposts itself every second and stops when the
   * core or the current call is gone.
   */
  private void checkConnectivityStatus() {
    Core core = LinphoneManager.getCore();
    if (core == null)
      return;

    Call call = core.getCurrentCall();
    if (call == null)
      return;

    float currentQuality = call.getCurrentQuality();
    String qualityStr = "";
    if (currentQuality >= 4) {
      qualityStr = getString(R.string.quality_excelent);
    } else if (currentQuality >= 2) {
      qualityStr = getString(R.string.quality_average);
    } else if (currentQuality >= 0) {
      qualityStr = getString(R.string.quality_low);
    }

    if (inCallListener != null) {
      inCallListener.onQualityChanged(qualityStr);
    }

    mHandler.postDelayed(qualityRunnable, 1000);
  }

  public void setInCallListener(InCallListener listener) {
    this.inCallListener = listener;
  }

  public InCallListener getInCallListener() {
    return inCallListener;
  }

  public boolean isCallPaused() {
    return isCallPaused;
  }

  public boolean isMicMuted() {
    return isMicMuted;
  }

  public boolean isSpeakerEnabled() {
    return isSpeakerEnabled;
  }

  /**
   * False when there is no core or no call; otherwise it reads the video flag from the current
   * call's negotiated params.
   */
  public boolean isVideoEnabled() {
    Core core = LinphoneManager.getCore();
    if (core == null || core.getCallsNb() < 1)
      return false;
    return isVideoEnabled(core.getCurrentCall());
  }

  public Call getCurrCall() {
    Core core = LinphoneManager.getCore();
    if (core != null)
      return core.getCurrentCall();

    return null;
  }

  public boolean isVideoEnabled(Call call) {
    if (call != null)
      return call.getCurrentParams().videoEnabled();
    return false;
  }

  /**
   * Checks the permission through PackageManager for this app's package and logs the outcome.
   */
  public boolean checkPermission(String permission) {
    PackageManager pm = getPackageManager();
    int hasPerm = pm.checkPermission(permission, getPackageName());
    Log.i("VESA", "[Permission] " + permission + " permission is " + (hasPerm == PackageManager.PERMISSION_GRANTED ? "granted" : "denied"));
    return hasPerm == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Returns true only when the permission is already granted. Otherwise it asks for it and returns
   * false, and the answer comes back in onRequestPermissionsResult under the given code.
   */
  public boolean checkAndRequestPermission(String permission, int result) {
    if (checkPermission(permission)) {
      return true;
    } else {
      Log.i("VESA", "[Permission] Asking for " + permission);
      ActivityCompat.requestPermissions(this, new String[]{permission}, result);
    }

    return false;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // An interrupted request delivers no results
    if (grantResults.length == 0) {
      return;
    }
    // Only the first result is read, since each request here asks for one permission. A denial
    // does nothing.
    int result = grantResults[0];
    if (result != PackageManager.PERMISSION_GRANTED) {
      return;
    }
    switch (requestCode) {
      case CAMERA_TO_TOGGLE_VIDEO:
        // Reloads the camera list before using video, so the newly permitted camera can be found.
        LinphoneUtils.reloadVideoDevices();
        toggleVideo();
        break;
      case CAMERA_TO_ACCEPT_UPDATE:
        LinphoneUtils.reloadVideoDevices();
        acceptCallUpdate(true);
        break;
    }
  }

  public void toggleVideo() {
    Log.i("VSIM", "TOGGLE VIDEO");
    Core core = LinphoneManager.getCore();
    if (core != null) {
      boolean isVideoEnabled = isVideoEnabled(core.getCurrentCall());
      enabledOrDisabledVideo(isVideoEnabled);
    }
  }

  /**
   * Chooses by the current call's negotiated params: video that is on is removed and video that is
   * off is added, through the call manager.
   */
  private void enabledOrDisabledVideo(boolean isVideoEnabled) {
    final Call call = LinphoneManager.getCore().getCurrentCall();
    if (call == null) {
      return;
    }

    if (call.getCurrentParams().videoEnabled()) {
      LinphoneManager.getCallManager().removeVideo();
    } else {
      LinphoneManager.getCallManager().addVideo();
    }
  }

  public void acceptCallUpdate(boolean accept) {
    // Cancels the 30-second auto-decline first, so it cannot answer again after the user has
    // chosen.
    if (timer != null)
      timer.cancel();
    Call call = LinphoneManager.getCore().getCurrentCall();
    if (call == null) {
      return;
    }

    CallParams params = call.getCurrentParams();
    // Accepting turns on video in the current params and on local capture and display before the
    // call manager sends the answer. Any exception from the call manager is caught and printed.
    if (accept) {
      params.enableVideo(true);
      LinphoneManager.getCore().enableVideoCapture(true);
      LinphoneManager.getCore().enableVideoDisplay(true);
    }
    try {
      LinphoneManager.getCallManager().acceptCallUpdate(accept);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public boolean isBluetoothEnabled() {
    return isBluetoothEnabled;
  }

  public void setBluetoothEnabled(boolean bluetoothEnabled) {
    this.isBluetoothEnabled = bluetoothEnabled;
  }

  public void addVideo() {
    final Call call = LinphoneManager.getCore().getCurrentCall();
    // Calls that have ended or been released are skipped. Otherwise video is only added when it is
    // off: the camera is enabled and a re-invite is sent.
    if (call.getState() == Call.State.End || call.getState() == Call.State.Released) {
      return;
    }
    CallParams params = call.getCurrentParams();
    if (!params.videoEnabled()) {
      enableCamera(call, true);
      reinviteWithVideo();
    }
  }

  public void removeVideo() {
    Core core = LinphoneManager.getCore();
    Call call = core.getCurrentCall();
    // Builds fresh params from the call, turns video off, and sends them as a call update.
    CallParams params = core.createCallParams(call);
    params.enableVideo(false);
    call.update(params);
  }

  public void switchCamera() {
    Core core = LinphoneManager.getCore();
    try {
      String currentDevice = core.getVideoDevice();
      String[] devices = core.getVideoDevicesList();
      // Finds the index of the current camera; i equals the list length when it is not found.
      int i = 0;
      for (String d : devices) {
        if (d.equals(currentDevice)) {
          break;
        }
        i++;
      }
      // Worked cases: with [A, B] and current B, i is 1 and A is picked; with current A, B is
      // picked; with one device, it stays. An empty list reads devices[0] and throws, which the
      // catch below logs as no camera.
      core.setVideoDevice(i == 1 ? devices[0] : devices.length > 1 ? devices[1] : devices[i]);

      Call call = core.getCurrentCall();
      if (call == null) {
        Log.w("VESA", "[Call Manager] Trying to switch camera while not in call");
        return;
      }
      // Updating with null params makes the ongoing call use the newly chosen camera.
      call.update(null);

    } catch (ArrayIndexOutOfBoundsException ae) {
      Log.e("VESA", "[Call Manager] [Video] Cannot switch camera: no camera");
    }
  }

  private boolean reinviteWithVideo() {
    Core core = LinphoneManager.getCore();
    Call call = core.getCurrentCall();
    if (call == null) {
      Log.e("VESA", "[Call Manager] Trying to add video while not in call");
      return false;
    }

    // Gives up when the remote side is in low-bandwidth mode or video is already on. Otherwise the
    // bandwidth profile settings are applied and the update is sent only if video ended up enabled
    // in the params.
    if (call.getRemoteParams().lowBandwidthEnabled()) {
      Log.e("VESA", "[Call Manager] Remote has low bandwidth, won't be able to do video");
      return false;
    }

    // Not yet in video call
    CallParams params = core.createCallParams(call);
    if (!params.videoEnabled()) {
      mBandwidthManager.updateWithProfileSettings(params);
    } else {
      return false;
    }

    if (!params.videoEnabled()) {
      return false;
    }

    call.update(params);
    return true;
  }

  private void enableCamera(Call call, boolean enabled) {
    if (call != null) {
      call.enableCamera(enabled);
      // When the resource flag is on, the call notification is also refreshed to reflect the
      // camera change.
      if (getResources().getBoolean(R.bool.enable_call_notification)) {
        LinphoneService.instance().getNotificationManager().displayCallNotification(LinphoneManager.getCore().getCurrentCall());
      }
    }
  }
}
