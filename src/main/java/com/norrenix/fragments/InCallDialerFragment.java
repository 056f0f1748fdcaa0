/*
 * Gives twelve buttons one shared listener that takes the first character of the button's label as
 * the DTMF digit. The digit is sent on the current call and shown in dtmf_digits only if the send
 * returns 0. The hide button tells the InCallActivity host to go to the video or the info screen,
 * depending on whether video is enabled.
 */
package com.norrenix.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norrenix.R;
import com.norrenix.activities.InCallActivity;

import org.linphone.core.Call;

/**
 * The keypad shown during a call (InCallActivity.showDialer): each key sends its digit to the other party as DTMF
 * (e.g. for a voice menu) and adds it to the line above the keys. "Hide keypad" goes back to the call screen.
 */
public class InCallDialerFragment extends InCallBaseFragment {

    /**
     * The order of the ids does not matter, because each button's label supplies its digit. The
     * labels must therefore begin with 0-9, * or #.
     */
    private static final int[] KEYS = {R.id.dtmf_1, R.id.dtmf_2, R.id.dtmf_3, R.id.dtmf_4, R.id.dtmf_5, R.id.dtmf_6,
            R.id.dtmf_7, R.id.dtmf_8, R.id.dtmf_9, R.id.dtmf_star, R.id.dtmf_0, R.id.dtmf_hash};

    private TextView dtmf_digits;

    public static InCallDialerFragment newInstance(Bundle arg) {
        final InCallDialerFragment f = new InCallDialerFragment();

        f.setArguments(arg);
        return f;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_incall_dialer, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        dtmf_digits = v.findViewById(R.id.dtmf_digits);
        View.OnClickListener keyListener = new View.OnClickListener() {
            @Override
            public void onClick(View key) {
                // Only the first character is used: a label "1" sends '1', and any further
                // characters in a label are ignored.
                sendDtmf(((Button) key).getText().charAt(0));
            }
        };
        for (int id : KEYS) {
            v.findViewById(id).setOnClickListener(keyListener);
        }
        v.findViewById(R.id.hide_keypad_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast assumes the host is InCallActivity; any other host would throw
                // ClassCastException here.
                InCallActivity activity = (InCallActivity) getActivity();
                if (activity.isVideoEnabled()) {
                    activity.showInfoOrVideo();
                } else {
                    activity.showInfo();
                }
            }
        });
    }

    private void sendDtmf(char digit) {
        Call call = getCurrentCall();
        // Anything but 0, or no current call, leaves the line unchanged, so it only ever shows
        // digits that were accepted.
        if (call != null && call.sendDtmf(digit) == 0) {
            dtmf_digits.append(String.valueOf(digit));
        }
    }
}
