package com.norrenix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.iid.FirebaseInstanceId;
import com.norrenix.activities.LinphoneActivity;
import com.norrenix.activities.MainActivity;
import com.norrenix.fragments.ProfileFragment;
import com.norrenix.models.ProfileData;
import com.norrenix.models.ProfileItem;
import com.norrenix.models.SipConfig;
import com.norrenix.models.Trial;
import com.norrenix.models.UserRegisterResponse;
import com.norrenix.network.Api;

import org.linphone.LinphoneService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import backend.BackendStandIn;

/** The host's part under Robolectric: starts screens as Android would, says yes to permission requests and runs the SIP service. */
public class AppHost {
    public Activity current;
    private Object answeredRequest;

    /** Points the app at the backend stand-in, as the settings pref_default_url and pref_api_url_www allow. */
    public static void useBackend(String baseUrl) {
        App.getApp().preferences.edit().putString("pref_default_url", baseUrl + "getdefaulturl.php")
                .putString("pref_api_url_www", baseUrl).commit();
    }

    /**
     * A user who registered with this e-mail on this device (MAC) at the backend stand-in, with the login stored as
     * the login screens store it; answers the SIP account.
     */
    public static SipConfig logIn(BackendStandIn backend, String email, String mac, String firstName) throws Exception {
        useBackend(backend.baseUrl());
        App app = App.getApp();
        app.setApiUrl(backend.baseUrl());
        Context context = RuntimeEnvironment.getApplication();
        app.setRegId(FirebaseInstanceId.getInstance().getToken(), context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        UserRegisterResponse response = register(email, mac);
        app.setAccount(Long.parseLong(response.auth_id));
        SipConfig sip = new SipConfig();
        sip.setAuth_id(response.auth_id);
        sip.setUser(response.user);
        sip.setPass(response.pass);
        sip.setServer(response.server);
        sip.setPort(response.port);
        sip.setProxy(response.proxy);
        sip.setTransport(response.transport);
        app.setSipConfig(sip);
        app.setUserEmail(email);
        app.setIsLogedIn(true);
        app.setIsAuthorized(true);
        ProfileData profile = new ProfileData();
        profile.first_name = firstName;
        app.setProfileData(profile);
        return sip;
    }

    /** Registers this e-mail from this device (MAC) through the app's Api. */
    public static UserRegisterResponse register(String email, String mac) throws InterruptedException {
        Object[] result = new Object[2];
        Api.getInstance().registerDevice(email, null, mac, AppTest.<UserRegisterResponse>into(result));
        return (UserRegisterResponse) AppTest.await(result)[0];
    }

    /** Takes the trial on this device (MAC) through the app's Api; answers its number. */
    public static String trial(String mac) throws InterruptedException {
        Object[] result = new Object[2];
        Api.getInstance().getTrials(mac, AppTest.<Trial>into(result));
        return ((Trial) AppTest.await(result)[0]).number;
    }

    /** The launcher's start of a logged-in user, run until the home screen has settled. */
    public LinphoneActivity home() throws InterruptedException {
        start(MainActivity.class, null).runUntil(LinphoneActivity.class, 8000).run(1500);
        return (LinphoneActivity) current;
    }

    /** Ends the SIP service the app started and the backend stand-in. */
    public static void stop(BackendStandIn backend) {
        if (LinphoneService.instance() != null) LinphoneService.instance().onDestroy();
        backend.stop();
    }

    /** Clicks the Profile tab's entry (a ProfileItem position). */
    public void openFromProfile(LinphoneActivity home, int position) throws InterruptedException {
        home.getPager().setCurrentItem(3, false);
        run(300);
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (!(f instanceof ProfileFragment)) continue;
            ListView list = f.getView().findViewById(R.id.list);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof ProfileItem && ((ProfileItem) item).position == position) {
                    list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, 0);
                    return;
                }
            }
        }
        throw new AssertionError("no profile entry " + position);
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
