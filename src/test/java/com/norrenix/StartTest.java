package com.norrenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.norrenix.activities.MainActivity;
import com.norrenix.activities.WelcomeActivity;

import backend.BackendStandIn;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void newUserStartEndsOnWelcomeWithTheCountryCodes() throws Exception {
        BackendStandIn backend = BackendStandIn.start(0);
        try {
            AppHost.useBackend(backend.baseUrl());
            // runUntil stops once WelcomeActivity is current or 10000 ms have passed, so the
            // instanceof assertion tells which happened.
            AppHost host = new AppHost().start(MainActivity.class, null).runUntil(WelcomeActivity.class, 10000);

            assertTrue(host.current instanceof WelcomeActivity);
            // Five country codes are expected on the App singleton, and the API URL check shows
            // the app used the URL given to AppHost.
            assertEquals(5, App.getApp().getCountryCodes().size());
            assertEquals(backend.baseUrl(), App.getApp().getApiUrl());
        } finally {
            backend.stop();
        }
    }

    @Test
    public void withTheBackendDownTheStartOffersARetryThatGoesOnOnceItIsUp() throws Exception {
        int port = useStoppedBackend();
        AppHost host = new AppHost().start(MainActivity.class, null);
        // Polls in 50 ms runs, at most 200 times (about 10 s), until the NETWORK_ERROR dialog
        // appears; the assertion below fails if it never did.
        for (int i = 0; i < 200 && host.dialog("NETWORK_ERROR") == null; i++) host.run(50);
        assertNotNull(host.dialog("NETWORK_ERROR"));
        assertTrue(host.texts().contains(App.getApp().getString(R.string.network_error_title)));

        // Started on the old port before the retry is clicked, so the URL the app already holds
        // answers the retried request.
        BackendStandIn backend = BackendStandIn.start(port);
        try {
            ((AlertDialog) host.dialog("NETWORK_ERROR").getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // After the positive button retries, the start goes on to WelcomeActivity as in the
            // first test.
            host.runUntil(WelcomeActivity.class, 10000);
            assertTrue(host.current instanceof WelcomeActivity);
        } finally {
            backend.stop();
        }
    }

    @Test
    public void withTheBackendDownTheWelcomeScreenOffersARetryForTheCountryCodes() throws Exception {
        int port = useStoppedBackend();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE); // granted on install
        AppHost host = new AppHost().start(WelcomeActivity.class, null);
        for (int i = 0; i < 40; i++) advance(host); // both look-ups (one of them 1 s later) fail: one dialog
        assertNotNull(host.dialog("COUNTRY_CODE_ERROR"));
        // Counting the description exactly once shows the two failed look-ups produced a single
        // dialog rather than two stacked ones.
        assertEquals(1, host.texts().stream().filter(App.getApp().getString(R.string.network_error_description)::equals).count());
        // No pager yet, since the pages are not built while the country codes are missing.
        assertNull(host.current.findViewById(R.id.pager));

        BackendStandIn backend = BackendStandIn.start(port);
        try {
            ((AlertDialog) host.dialog("COUNTRY_CODE_ERROR").getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Up to 100 advance steps (10 s of app time) for the pager to appear after the retry.
            for (int i = 0; i < 100 && host.current.findViewById(R.id.pager) == null; i++) advance(host);
            assertNotNull(host.current.findViewById(R.id.pager));
            assertEquals(5, App.getApp().getCountryCodes().size());
        } finally {
            backend.stop();
        }
    }

    /** Points the app at a backend stand-in that has stopped; gives its port, to start it again there. */
    private static int useStoppedBackend() {
        BackendStandIn backend = BackendStandIn.start(0);
        String baseUrl = backend.baseUrl();
        backend.stop();
        AppHost.useBackend(baseUrl);
        // The greedy pattern keeps the digits between the last colon and the next slash, e.g.
        // "…:41234/…" gives 41234; without a slash after the port nothing is replaced and parseInt
        // throws.
        return Integer.parseInt(baseUrl.replaceAll(".*:(\\d+)/.*", "$1"));
    }

    /** The app's time (its delayed tasks) goes on by 100 ms, and the host runs for 50 ms. */
    private static void advance(AppHost host) throws InterruptedException {
        // idleFor runs the main-looper tasks due within the next 100 ms of the scheduler's clock,
        // so a task posted 1 s ahead fires after ten calls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        host.run(50);
    }
}
