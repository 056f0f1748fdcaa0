package com.norrenix.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.core.Call;
import org.linphone.core.Core;

/** Static shortcuts to the SIP stack: paused-call check, SIP unregistration and a delayed stop of LinphoneService. */
public class LinphoneHelper {
    private static final long SHUTDOWN_DELAY_MS = 60 * 1000;
    private static final long QUICK_SHUTDOWN_DELAY_MS = 1000;

    private static Handler shutDownHandler;
    private static Runnable shutDown;

    /** True if the call in use (or, with none in use, the first call) is put on hold by us. */
    public static boolean isCurrentCallPaused() {
        Core core = LinphoneManager.getCore();
        if (core == null) {
            return false;
        }
        Call call = core.getCurrentCall();
        if (call == null && core.getCallsNb() > 0) {
            call = core.getCalls()[0];
        }
        return call != null && (call.getState() == Call.State.Paused || call.getState() == Call.State.Pausing);
    }

    /** Stops LinphoneService in a minute, unless cancelled or a call is going on then. */
    public static void registerShutDown(Context context) {
        scheduleShutDown(context, SHUTDOWN_DELAY_MS);
    }

    /** Like registerShutDown, after a second. */
    public static void registerShutDownQuick(Context context) {
        scheduleShutDown(context, QUICK_SHUTDOWN_DELAY_MS);
    }

    public static synchronized void cancelShutDown(Context context) {
        if (shutDown != null) {
            shutDownHandler.removeCallbacks(shutDown);
            shutDown = null;
        }
    }

    /** Stops registering the account with the SIP server. */
    public static void unregisterFromSip() {
        Core core = LinphoneManager.getCore();
        if (core != null) {
            core.enableRegister(false);
        }
    }

    private static synchronized void scheduleShutDown(Context context, long delayMs) {
        cancelShutDown(context);
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        shutDownHandler = new Handler(Looper.getMainLooper());
        shutDown = new Runnable() {
            @Override
            public void run() {
                synchronized (LinphoneHelper.class) {
                    if (shutDown == this) {
                        shutDown = null;
                    }
                }
                Core core = LinphoneManager.getCore();
                if (core != null && core.getCallsNb() > 0) {
                    return;
                }
                appContext.stopService(new Intent(appContext, LinphoneService.class));
            }
        };
        shutDownHandler.postDelayed(shutDown, delayMs);
    }
}
