package com.norrenix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.linphone.LinphoneManager;
import org.linphone.core.Core;

/** On a connectivity change: once connected again, the SIP account registers anew. */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        Core core = LinphoneManager.getCore();
        if (network != null && network.isConnected() && core != null) {
            core.refreshRegisters();
        }
    }
}
