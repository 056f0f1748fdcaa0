// Stand-in for the Linphone app's call manager (not served here): answering, and adding or removing video.
package org.linphone.call;

import android.content.Context;

import org.linphone.core.Call;
import org.linphone.core.CallParams;
import org.linphone.core.Core;
import org.linphone.utils.LinphoneUtils;

public class CallManager {
    private final Context context;
    private final Core core;
    private final BandwidthManager bandwidthManager = new BandwidthManager();

    public CallManager(Context context, Core core) {
        this.context = context;
        this.core = core;
    }

    /** Answers the call (in low-bandwidth mode on a slow connection); false if it cannot be answered. */
    public boolean acceptCall(Call call) {
        if (call == null) {
            return false;
        }
        CallParams params = core.createCallParams(call);
        if (!LinphoneUtils.isHighBandwidthConnection(context)) {
            params.enableLowBandwidth(true);
        }
        return call.acceptWithParams(params) == 0;
    }

    public void addVideo() {
        Call call = core.getCurrentCall();
        if (call == null || call.getRemoteParams().lowBandwidthEnabled()) {
            return;
        }
        CallParams params = core.createCallParams(call);
        if (params.videoEnabled()) {
            return;
        }
        bandwidthManager.updateWithProfileSettings(params);
        if (params.videoEnabled()) {
            call.update(params);
        }
    }

    public void removeVideo() {
        Call call = core.getCurrentCall();
        if (call == null) {
            return;
        }
        CallParams params = core.createCallParams(call);
        params.enableVideo(false);
        call.update(params);
    }

    /** Answers the peer's pending update, with video if accepted. */
    public void acceptCallUpdate(boolean accept) {
        Call call = core.getCurrentCall();
        if (call == null) {
            return;
        }
        CallParams params = core.createCallParams(call);
        if (accept) {
            params.enableVideo(true);
        }
        call.acceptUpdate(params);
    }
}
