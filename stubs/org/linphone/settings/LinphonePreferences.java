// Stand-in for the Linphone app's settings (not served here): video follows the Core's video switches; the
// two plain switches are kept in memory.
package org.linphone.settings;

import org.linphone.LinphoneManager;
import org.linphone.core.Core;

public class LinphonePreferences {
    private static LinphonePreferences instance;

    private boolean autoAcceptVideoRequests;
    private boolean dndSettingsPopupEnabled = true;

    public static synchronized LinphonePreferences instance() {
        if (instance == null) {
            instance = new LinphonePreferences();
        }
        return instance;
    }

    public boolean isVideoEnabled() {
        Core core = LinphoneManager.getCore();
        return core != null && (core.videoCaptureEnabled() || core.videoDisplayEnabled());
    }

    public boolean shouldAutomaticallyAcceptVideoRequests() {
        return autoAcceptVideoRequests;
    }

    public void setAutomaticallyAcceptVideoRequests(boolean accept) {
        autoAcceptVideoRequests = accept;
    }

    public boolean isDNDSettingsPopupEnabled() {
        return dndSettingsPopupEnabled;
    }

    public void enableDNDSettingsPopup(boolean enabled) {
        dndSettingsPopupEnabled = enabled;
    }
}
