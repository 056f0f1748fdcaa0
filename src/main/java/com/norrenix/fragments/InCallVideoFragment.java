package com.norrenix.fragments;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrenix.R;
import com.norrenix.activities.InCallActivity;

import org.linphone.core.Call;

/**
 * The call screen while video is on (InCallActivity.showVideo): the other party and the call state over the video
 * area, with camera switch, mute, speaker, "stop video" and end-call buttons. Opened on a call without video, it
 * asks for video (the camera permission first); "stop video" drops it, and InCallActivity then goes back to the audio screen.
 */
public class InCallVideoFragment extends InCallBaseFragment {
    private static final int CAMERA_TO_TOGGLE_VIDEO = 0;

    public static InCallVideoFragment newInstance(Bundle arg) {
        final InCallVideoFragment f = new InCallVideoFragment();

        f.setArguments(arg);
        return f;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_incall_video, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        v.findViewById(R.id.camera_switch_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((InCallActivity) getActivity()).switchCamera();
            }
        });
        // here the video button stops the video (the base class' toggle asks for the camera first)
        video_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getCurrentCall() != null) {
                    ((InCallActivity) getActivity()).removeVideo();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        InCallActivity activity = (InCallActivity) getActivity();
        Call call = getCurrentCall();
        if (call != null && call.getState() == Call.State.StreamsRunning && !activity.isVideoEnabled(call)
                && activity.checkAndRequestPermission(Manifest.permission.CAMERA, CAMERA_TO_TOGGLE_VIDEO)) {
            activity.addVideo();
        }
    }
}
