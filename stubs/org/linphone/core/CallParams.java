// Stand-in for the Linphone SDK (liblinphone, not served here): the media parameters of a call.
package org.linphone.core;

public class CallParams {
    private boolean video;
    private boolean lowBandwidth;

    CallParams() {
    }

    CallParams(CallParams other) {
        video = other.video;
        lowBandwidth = other.lowBandwidth;
    }

    public boolean videoEnabled() {
        return video;
    }

    public void enableVideo(boolean enabled) {
        video = enabled;
    }

    public boolean lowBandwidthEnabled() {
        return lowBandwidth;
    }

    public void enableLowBandwidth(boolean enabled) {
        lowBandwidth = enabled;
    }
}
