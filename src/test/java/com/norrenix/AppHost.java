package com.norrenix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.linphone.LinphoneService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** The host's part under Robolectric: starts screens as Android would, says yes to permission requests and runs the SIP service. */
public class AppHost {
    public Activity current;
    private Object answeredRequest;

    /** Points the app at the backend stand-in, as the settings pref_default_url and pref_api_url_www allow. */
    public static void useBackend(String baseUrl) {
        App.getApp().preferences.edit().putString("pref_default_url", baseUrl + "getdefaulturl.php")
                .putString("pref_api_url_www", baseUrl).commit();
    }

    public AppHost start(Class<? extends Activity> screen, Intent intent) {
        current = Robolectric.buildActivity(screen, intent).setup().get();
        return this;
    }

    /** Lets the app run for up to the given time, following the screens and services it starts. */
    public AppHost run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            step();
            Thread.sleep(20);
        }
        return this;
    }

    /** Runs until the given screen is in front, or the time is up. */
    public AppHost runUntil(Class<? extends Activity> screen, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end && !screen.isInstance(current)) {
            shadowOf(Looper.getMainLooper()).idle();
            step();
            Thread.sleep(20);
        }
        return this;
    }

    private void step() {
        Application app = RuntimeEnvironment.getApplication();
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (LinphoneService.class.getName().equals(service.getComponent().getClassName()) && !LinphoneService.isReady())
                Robolectric.buildService(LinphoneService.class, service).create();
        }
        ShadowActivity shadow = shadowOf(current);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        if (request != null && request != answeredRequest) {
            answeredRequest = request;
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            current.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        Intent next = shadow.getNextStartedActivity();
        if (next == null) next = shadowOf(app).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            try {
                Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                current = Robolectric.buildActivity(screen, next).setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The dialog fragment shown on the current screen under the given tag, if any. */
    public DialogFragment dialog(String tag) {
        Fragment f = ((FragmentActivity) current).getSupportFragmentManager().findFragmentByTag(tag);
        return f instanceof DialogFragment ? (DialogFragment) f : null;
    }

    /** The texts the user sees: the screen's, then those of any dialog on top of it. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        collect(current.getWindow().getDecorView(), out);
        if (current instanceof FragmentActivity)
            for (Fragment f : ((FragmentActivity) current).getSupportFragmentManager().getFragments())
                if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null)
                    collect(((DialogFragment) f).getDialog().getWindow().getDecorView(), out);
        return out;
    }

    public static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
