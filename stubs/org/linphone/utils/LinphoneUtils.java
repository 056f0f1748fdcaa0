// Stand-in for the Linphone app's utilities (not served here): call-state and connection checks.
package org.linphone.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.linphone.LinphoneManager;
import org.linphone.core.Call;
import org.linphone.core.Core;

public final class LinphoneUtils {
    private LinphoneUtils() {
    }

    /** Connected and not put on hold by us (a call we hold counts as not established, so it can be resumed). */
    public static boolean isCallEstablished(Call call) {
        if (call == null) {
            return false;
        }
        Call.State state = call.getState();
        return state == Call.State.Connected || state == Call.State.StreamsRunning
                || state == Call.State.PausedByRemote || state == Call.State.UpdatedByRemote;
    }

    public static void reloadVideoDevices() {
        Core core = LinphoneManager.getCore();
        if (core != null) {
            core.reloadVideoDevices();
        }
    }

    /** Connected, and not on a slow (2G) mobile network. */
    @SuppressWarnings("deprecation")
    public static boolean isHighBandwidthConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return true;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return false;
            default:
                return true;
        }
    }
}
