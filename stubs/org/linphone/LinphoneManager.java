// Stand-in for the Linphone app's manager singleton (not served here): made by LinphoneService when it is
// created, it owns the Core (stand-in, no SIP traffic), the audio routing and the call manager.
package org.linphone;

import android.content.Context;
import android.os.PowerManager;

import org.linphone.call.CallManager;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.utils.AndroidAudioManager;

public class LinphoneManager {
    private static volatile LinphoneManager instance;

    private final Context context;
    private final Core core;
    private final AndroidAudioManager audioManager;
    private final CallManager callManager;
    private PowerManager.WakeLock proximityLock;
    private boolean online;

    private LinphoneManager(Context context) {
        this.context = context;
        core = new Core();
        audioManager = new AndroidAudioManager(context);
        callManager = new CallManager(context, core);
        core.addListener(new CoreListenerStub() {
            @Override
            public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
                if (state == Call.State.Released && core.getCallsNb() == 0) {
                    enableProximitySensing(false);
                    LinphoneService service = LinphoneService.instance();
                    if (service != null) {
                        service.getNotificationManager().displayCallNotification(null);
                    }
                }
            }
        });
    }

    static synchronized void createAndStart(Context context) {
        if (instance == null) {
            instance = new LinphoneManager(context);
        }
    }

    static synchronized void destroy() {
        if (instance != null) {
            instance.core.terminateAllCalls();
            instance.enableProximitySensing(false);
            instance = null;
        }
    }

    /** Null until LinphoneService is created. */
    public static LinphoneManager getInstance() {
        return instance;
    }

    /** Null until LinphoneService is created. */
    public static Core getCore() {
        LinphoneManager manager = instance;
        return manager == null ? null : manager.core;
    }

    public static AndroidAudioManager getAudioManager() {
        LinphoneManager manager = instance;
        return manager == null ? null : manager.audioManager;
    }

    public static CallManager getCallManager() {
        LinphoneManager manager = instance;
        return manager == null ? null : manager.callManager;
    }

    /** The SIP account (e.g. from App.getSipConfig()); read it back with getCore().getIdentity()/getPassword(). */
    public void setAccount(String username, String password, String domain) {
        core.setAccount(username, password, domain);
    }

    /** Presence is kept here only: nothing is published. */
    public void changeStatusToOnline() {
        online = true;
    }

    public boolean isOnline() {
        return online;
    }

    /** Holds a proximity wake lock (screen off near the ear) until disabled or the last call is released. */
    public void enableProximitySensing(boolean enable) {
        if (enable) {
            if (proximityLock == null) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (pm == null || !pm.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
                    return;
                }
                proximityLock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "linphone:proximity");
            }
            if (!proximityLock.isHeld()) {
                proximityLock.acquire();
            }
        } else if (proximityLock != null && proximityLock.isHeld()) {
            proximityLock.release();
        }
    }
}
