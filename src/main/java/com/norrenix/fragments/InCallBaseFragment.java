/*
 * Shared base for in-call screens. onViewCreated binds whichever controls the subclass layout
 * contains and sends their clicks to the host InCallActivity. onAttach registers the fragment as
 * the activity's InCallListener so that call events (ringing, established, ended, timer ticks,
 * quality, number info) update the status labels. updateUI reads the speaker, mute, pause and
 * video state back from the activity and shows it through button alpha and icons. Most helpers
 * cast getActivity() to InCallActivity without checking, so the fragment needs an InCallActivity
 * host while it is active.
 */
package com.norrenix.fragments;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.nineoldandroids.view.ViewHelper;
import com.norrenix.R;
import com.norrenix.activities.InCallActivity;
import com.norrenix.utils.ContactHelper;
import com.norrenix.utils.PermissionHelper;

import java.net.URLDecoder;

import org.linphone.core.Address;
import org.linphone.core.Call;
import org.linphone.utils.LinphoneUtils;

public class InCallBaseFragment extends Fragment implements InCallActivity.InCallListener {
    /**
     * Request code that tells the host which action asked for a permission. The video button sends
     * CAMERA_TO_TOGGLE_VIDEO with its camera request.
     */
    private final static int CAMERA_TO_TOGGLE_VIDEO = 0;
    private final static int MIC_TO_DISABLE_MUTE = 1;
    private final static int WRITE_EXTERNAL_STORAGE_FOR_RECORDING = 2;
    private final static int CAMERA_TO_ACCEPT_UPDATE = 3;

    // UI
    protected ImageButton mute_btn, dialer_btn, video_btn, pause_btn, speaker_btn, bluetooth_btn;
    protected Button end_call_btn;
    protected ProgressBar video_progress;
    protected TextView call_number_info,  call_status, number_type, super_charge, call_info_text, quality_info ;
    protected ImageView userPhoto;
    byte[] byteArray =null;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each view is looked up only if the layout has it, because subclasses inflate different
        // layouts. A missing view leaves its field null, and every later use checks for null.
        if (view.findViewById(R.id.call_number_info) != null)
            call_number_info = view.findViewById(R.id.call_number_info);
        if (view.findViewById(R.id.call_status) != null)
            call_status = view.findViewById(R.id.call_status);
        if (view.findViewById(R.id.number_type) != null)
            number_type = view.findViewById(R.id.number_type);
        if (view.findViewById(R.id.super_charge) != null)
            super_charge = view.findViewById(R.id.super_charge);
        if (view.findViewById(R.id.quality_info) != null)
            quality_info = view.findViewById(R.id.quality_info);
        if (view.findViewById(R.id.pause_btn) != null) {
            pause_btn = view.findViewById(R.id.pause_btn);
            pause_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePause();
                }
            });
            // Pause stays hidden until the call is established. onActivityCreated, onResume,
            // onCallEstablished and updateUI show it once that happens.
            pause_btn.setVisibility(View.GONE);
        }
        if (view.findViewById(R.id.image_caller) != null)
            userPhoto = view.findViewById(R.id.image_caller);

        if (view.findViewById(R.id.mute_btn) != null) {
            mute_btn = view.findViewById(R.id.mute_btn);
            mute_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleMicro();
                }
            });
        }

        if (view.findViewById(R.id.dialer_btn) != null) {
            dialer_btn = view.findViewById(R.id.dialer_btn);
            dialer_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialer();
                }
            });
        }

        if (view.findViewById(R.id.speaker_btn) != null) {
            speaker_btn = view.findViewById(R.id.speaker_btn);
            speaker_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSpeaker();
                }
            });
        }

        if (view.findViewById(R.id.video_btn) != null) {
            video_btn = view.findViewById(R.id.video_btn);
            video_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the camera permission is not yet granted, the check returns false and
                    // this click does not toggle video. The host handles the request.
                    if (((InCallActivity) getActivity()).checkAndRequestPermission(Manifest.permission.CAMERA, CAMERA_TO_TOGGLE_VIDEO)) {
                        toggleVideo();
                    }
                }
            });
            // Video is disabled until the call is established, and the same places that reveal
            // pause enable it again.
            video_btn.setEnabled(false);
        }
        if (view.findViewById(R.id.video_progress) != null) {
            video_progress = view.findViewById(R.id.video_progress);
            video_progress.setVisibility(View.GONE);
        }
        if (view.findViewById(R.id.end_call_btn) != null) {
            end_call_btn = view.findViewById(R.id.end_call_btn);
            end_call_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    endCall();
                }
            });
        }
        if (view.findViewById(R.id.bluetooth_btn) != null) {
            bluetooth_btn = view.findViewById(R.id.bluetooth_btn);
            bluetooth_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleBluetooth();
                }
            });
        }

        Log.d("VSIM", "bluetooth InCallBaseFragment onViewCreated isBluetoothHeadsetAvailable false");

        // Bluetooth is always hidden here, and updateUI hides it again on each refresh.
        if (bluetooth_btn != null)
            bluetooth_btn.setVisibility(View.GONE);
        Log.d("VSIM", "bluetooth InCallBaseFragment onViewCreated bluetooth_btn.setVisibility(View.GONE)");


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A call that is already up gets its controls enabled at once. Otherwise the status reads
        // "connecting" until onCallRing or onCallEstablished changes it.
        if (isCallEstablished()) {
            if (pause_btn != null) {
                pause_btn.setEnabled(true);
                pause_btn.setVisibility(View.VISIBLE);
            }
            if (video_btn != null) {
                video_btn.setEnabled(true);
            }
        } else {
            if (call_status != null) {
                call_status.setVisibility(View.VISIBLE);
                call_status.setText(getString(R.string.connecting));
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This repeats the onActivityCreated check, because the call may have become established
        // while the fragment was not resumed. updateUI then brings every indicator into line with
        // the activity's current state.
        if (isCallEstablished()) {
            Log.i("VSIM", "IS CALL ESTABLISHED");

            if (pause_btn != null) {
                pause_btn.setEnabled(true);
                pause_btn.setVisibility(View.VISIBLE);
            }
            if (video_btn != null) {
                video_btn.setEnabled(true);
            }
        }
        updateUI();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registration is what makes the activity's call events reach the callbacks below.
        if (activity instanceof InCallActivity) {
            ((InCallActivity) activity).setInCallListener(this);
        }
    }

    @Override
    public void onDetach() {
        // The listener is cleared only if this fragment is still the registered one, so a fragment
        // detaching after another has registered does not unhook the newer one.
        if (getActivity() instanceof InCallActivity && ((InCallActivity) getActivity()).getInCallListener() == this) {
            ((InCallActivity) getActivity()).setInCallListener(null);
        }
        super.onDetach();
    }

    // SET CALLER NAME
    protected void setContactName(Call call) {
        // With contacts permissions the label shows the contact's display name for the remote
        // username; without them it shows the raw username. The photo is always the launcher icon
        // at 35% opacity.
        if (call_number_info != null && call != null) {
            Address address = call.getRemoteAddress();
            if (PermissionHelper.hasPermissions(getContext(), Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS)) {
                call_number_info.setText(ContactHelper.getContactDisplayName(getActivity(), address.getUsername()));
            } else {
                call_number_info.setText(address.getUsername());
            }

            if (userPhoto != null) {
                userPhoto.setVisibility(View.VISIBLE);
                userPhoto.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher));
                userPhoto.setAlpha(0.35f);
            }
        }
    }

    // DIALER SCREEN
    private void showDialer() {
        if (getActivity() instanceof InCallActivity) {
            ((InCallActivity) getActivity()).showDialer();
        }
    }

    // END CALL
    private void endCall() {
        if (getActivity() instanceof InCallActivity) {
            ((InCallActivity) getActivity()).endCall();
        }
    }

    // TOGGLE SPEAKER
    private void toggleSpeaker() {
        if (getActivity() instanceof InCallActivity) {
            ((InCallActivity) getActivity()).toggleSpeaker();
        }
        updateUI();
    }

    // TOGGLE MICROPHONE
    private void toggleMicro() {
        if (getActivity() instanceof InCallActivity) {
            ((InCallActivity) getActivity()).toggleMicro();
        }
        updateUI();
    }

    // TOGGLE CALL ON PAUSE
    private void togglePause() {
        if (getActivity() instanceof InCallActivity) {
            ((InCallActivity) getActivity()).togglePause();
        }
        updateUI();
    }

    // TOGGLE VIDEO
    private void toggleVideo() {
        if (getActivity() instanceof InCallActivity) {
            ((InCallActivity) getActivity()).toggleVideo();
        }
        updateUI();
    }

    /**
     * Each of these state getters casts the host without a check and needs an InCallActivity.
     */
    private boolean isCallPaused() {
        return (((InCallActivity) getActivity()).isCallPaused());
    }

    private boolean isSpeakerEnabled() {
        return (((InCallActivity) getActivity()).isSpeakerEnabled());
    }

    private boolean isMicMuted() {
        return (((InCallActivity) getActivity()).isMicMuted());
    }

    private boolean isVideoEnabled() {
        return (((InCallActivity) getActivity()).isVideoEnabled());
    }

    /**
     * An active option is drawn at full opacity and an inactive one at half. For example, a muted
     * mic gives mute_btn an alpha of 1 and an unmuted mic gives 0.5. The pause button shows a play
     * arrow while the call is paused and a pause icon otherwise. This method only ever makes pause
     * visible and never hides it.
     */
    protected void updateUI() {
        setContactName(getCurrentCall());

        // Audio
        if (speaker_btn != null) {
            ViewHelper.setAlpha(speaker_btn, isSpeakerEnabled() ? 1f : 0.5f);
        }
        if (mute_btn != null) {
            ViewHelper.setAlpha(mute_btn, isMicMuted() ? 1f : 0.5f);
        }

        // Pause
        if (pause_btn != null) {
            if (isCallEstablished()) {
                pause_btn.setVisibility(View.VISIBLE);
            }
            if (isCallPaused()) {
                pause_btn.setImageResource(R.drawable.ic_av_play_arrow);
            } else {
                pause_btn.setImageResource(R.drawable.ic_av_pause);
            }
        }

        // Video
        if (video_btn != null) {
            if (isCallEstablished()) {
                video_btn.setEnabled(true);
            }
            ViewHelper.setAlpha(video_btn, isVideoEnabled() ? 1f : 0.5f);
        }

        if (bluetooth_btn != null) {
            bluetooth_btn.setVisibility(View.GONE);
        }

    }

    /**
     * Returns the activity's current call, which setContactName and isCallEstablished both rely
     * on.
     */
    protected Call getCurrentCall() {
        return (((InCallActivity) getActivity()).getCurrCall());
    }

    /**
     * Establishment is decided by LinphoneUtils from the activity's current call, so every check
     * reflects live call state.
     */
    private boolean isCallEstablished() {
        return LinphoneUtils.isCallEstablished(((InCallActivity) getActivity()).getCurrCall());
    }

    /**
     * Each status callback below only touches its label when the layout has one.
     */
    @Override
    public void onCallConnect() {
        if (call_status != null) {
            call_status.setVisibility(View.VISIBLE);
            call_status.setText(getString(R.string.connecting));
        }
    }

    @Override
    public void onCallRing() {
        if (call_status != null) {
            call_status.setVisibility(View.VISIBLE);
            call_status.setText(getString(R.string.ringing));
        }
    }

    @Override
    public void onCallEstablished() {
        if (pause_btn != null) {
            pause_btn.setEnabled(true);
            pause_btn.setVisibility(View.VISIBLE);
        }
        if (video_btn != null) {
            video_btn.setEnabled(true);
        }
        updateUI();
    }

    @Override
    public void onCallEnd() {
        // The end notice stays until another callback overwrites the status.
        if (call_status != null) {
            call_status.setText(getString(R.string.call_end));
            call_status.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCallError(String errorMessage) {
        if (call_status != null) {
            call_status.setText(errorMessage);
            call_status.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The quality text is shown exactly as received.
     */
    @Override
    public void onQualityChanged(String quality) {
        if (quality_info != null) {
            quality_info.setText(quality);
        }
    }

    @Override
    public void onNumberTypeChecked(String number_type_s) {
        // The raw text is the fallback if decoding throws. A value such as "Mobile%20Line" or
        // "Mobile+Line" decodes to "Mobile Line".
        String number_type_local = number_type_s;
        try {
            number_type_local = URLDecoder.decode( number_type_s, "UTF-8" );
        }catch (Exception e){
            Log.d("VESA", "number_type " + e);
            e.printStackTrace(); }
        Log.d("VESA", "number_type " + number_type_s);

        if (number_type != null) {

            number_type.setText(number_type_local);
            Log.d("VESA", "number_type "+"SETT");
        }
    }

    @Override
    public void onNumberSuperCharged(String number_super_fast, boolean super_fast_bol) {
        Log.d("VESA", "onNumberSuperCharged " + super_fast_bol);
        try {
            // Decoded the same way, and the received value is kept if decoding throws.
            number_super_fast = URLDecoder.decode( number_super_fast, "UTF-8" );
        }catch (Exception e){e.printStackTrace();}


        // An empty value leaves the label untouched. When the flag is true the decoded text is
        // shown alone. When it is false, a space and the super_charge string are appended, e.g.
        // "X" becomes "X " followed by that string.
        if (super_charge != null && !number_super_fast.equals("")) {
            if(super_fast_bol){
                Log.d("VESA", "true "+ "onNumberSuperCharged " + super_fast_bol);

                super_charge.setText(number_super_fast);
            }else {
                Log.d("VESA", "false "+ "onNumberSuperCharged " + super_fast_bol);
                super_charge.setText(number_super_fast+" "+getResources().getString(R.string.super_charge));
            }
        }
    }

    @Override
    public void onCallTimeTick(String tickTimer) {
        if (call_status != null) {
            call_status.setText(tickTimer);
            call_status.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onVideoPending(boolean enabled) {
        if (enabled) {
            if (video_progress != null) {
                video_progress.setVisibility(View.VISIBLE);
            }
            if (video_btn != null) {
                video_btn.setVisibility(View.GONE);
            }
        } else {
            if (video_progress != null) {
                video_progress.setVisibility(View.GONE);
            }
            if (video_btn != null && isCallEstablished()) {
                video_btn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only shows a toast; this click never changes the audio route.
     */
    private void toggleBluetooth(){
        Toast.makeText(getActivity(), "Bluetooth headset not present", Toast.LENGTH_SHORT).show();
    }
}
