/*
 * Audio-only in-call screen. It inflates the in-call info layout and lets InCallBaseFragment bind
 * the controls and receive call events. It then hides the camera switch button, which this screen
 * has no use for.
 */
package com.norrenix.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.norrenix.R;
import com.norrenix.activities.InCallActivity;

public class InCallAudioFragment extends InCallBaseFragment implements InCallActivity.InCallListener {

    private ImageButton camera_switch_btn;

    /**
     * The arguments are stored unchanged, and nothing in this class reads them.
     */
    public static InCallAudioFragment newInstance(Bundle arg) {
        final InCallAudioFragment f = new InCallAudioFragment();

        f.setArguments(arg);
        return f;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_incall_info, container, false);
    }



    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        camera_switch_btn = v.findViewById(R.id.camera_switch_btn);
        // The base class never looks up this button, so it has to be hidden here.
        camera_switch_btn.setVisibility(View.GONE);
    }
}
