package com.norrenix.utils;

import android.Manifest;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.util.Collections;

/** Device identifiers sent to the server as {@code imsi} / {@code mac}. */
public class NetworkHelper {

    /** Android hides the real MAC address behind this value since version 6. */
    private static final String HIDDEN_MAC = "02:00:00:00:00:00";

    /** The SIM's subscriber id, or null (no SIM, no permission, or not allowed on this Android version). */
    public static String getIMSI(Context context) {
        if (context == null || !PermissionHelper.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
            return null;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * The Wi-Fi MAC address; where Android hides it, the device's ANDROID_ID stands in so the server still
     * gets a stable device id. Never null.
     */
    public static String getMACAddress(Context context) {
        String mac = null;
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if ("wlan0".equalsIgnoreCase(ni.getName()) && ni.getHardwareAddress() != null) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : ni.getHardwareAddress()) {
                        sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02X", b));
                    }
                    mac = sb.toString();
                }
            }
        } catch (Exception e) {
            mac = null;
        }
        if (context != null && (TextUtils.isEmpty(mac) || HIDDEN_MAC.equals(mac))) {
            try {
                WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wm == null ? null : wm.getConnectionInfo();
                mac = info == null ? null : info.getMacAddress();
            } catch (SecurityException e) {
                mac = null;
            }
            if (TextUtils.isEmpty(mac) || HIDDEN_MAC.equals(mac)) {
                mac = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        }
        return mac == null ? "" : mac;
    }
}
