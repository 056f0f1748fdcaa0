// Stand-in for the Linphone app's bandwidth manager (not served here): turns video on in call parameters
// when video is enabled and the call is not in low-bandwidth mode.
package org.linphone.call;

import org.linphone.core.CallParams;
import org.linphone.settings.LinphonePreferences;

public class BandwidthManager {
    public void updateWithProfileSettings(CallParams params) {
        if (params != null) {
            params.enableVideo(!params.lowBandwidthEnabled() && LinphonePreferences.instance().isVideoEnabled());
        }
    }

    /** Holds nothing to release. */
    public void destroy() {
    }
}
