package com.norrenix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.LinkedHashSet;
import java.util.Set;

/** Runtime permission checks; the "ask" variants request what is missing when given an Activity. */
public class PermissionHelper {

    /** Request code of {@link #hasPermissionsAskApproveBulk}. */
    public static final int REQUEST_BULK = 1;
    /** Request code of {@link #hasPermissionsAskApprove} (the screens' onRequestPermissionsResult case 2). */
    public static final int REQUEST_SINGLE = 2;

    public static boolean hasPermissions(Context context, String... permissions) {
        return context != null && missing(context, permissions).isEmpty();
    }

    /** True if all are granted; otherwise asks for the missing ones (request code 2) and returns false. */
    public static boolean hasPermissionsAskApprove(Context context, String... permissions) {
        return ask(context, REQUEST_SINGLE, permissions);
    }

    /** Like {@link #hasPermissionsAskApprove}, with request code 1 (a screen's start-up batch). */
    public static boolean hasPermissionsAskApproveBulk(Context context, String... permissions) {
        return ask(context, REQUEST_BULK, permissions);
    }

    private static boolean ask(Context context, int requestCode, String... permissions) {
        if (context == null) {
            return false;
        }
        Set<String> missing = missing(context, permissions);
        if (missing.isEmpty()) {
            return true;
        }
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, missing.toArray(new String[0]), requestCode);
        }
        return false;
    }

    private static Set<String> missing(Context context, String... permissions) {
        Set<String> missing = new LinkedHashSet<>();
        if (permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        return missing;
    }
}
