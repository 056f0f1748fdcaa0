// Stand-in for the Linphone app's audio routing (not served here): speaker or earpiece through AudioManager.
package org.linphone.utils;

import android.content.Context;
import android.media.AudioManager;

public class AndroidAudioManager {
    private final AudioManager audioManager;

    public AndroidAudioManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @SuppressWarnings("deprecation")
    public void routeAudioToSpeaker() {
        audioManager.setSpeakerphoneOn(true);
    }

    @SuppressWarnings("deprecation")
    public void routeAudioToEarPiece() {
        audioManager.setSpeakerphoneOn(false);
    }
}
