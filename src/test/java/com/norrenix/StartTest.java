package com.norrenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.norrenix.activities.MainActivity;
import com.norrenix.activities.WelcomeActivity;

import backend.BackendStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void newUserStartEndsOnWelcomeWithTheCountryCodes() throws Exception {
        BackendStandIn backend = BackendStandIn.start(0);
        try {
            AppHost.useBackend(backend.baseUrl());
            AppHost host = new AppHost().start(MainActivity.class, null).runUntil(WelcomeActivity.class, 10000);

            assertTrue(host.current instanceof WelcomeActivity);
            assertEquals(5, App.getApp().getCountryCodes().size());
            assertEquals(backend.baseUrl(), App.getApp().getApiUrl());
        } finally {
            backend.stop();
        }
    }

    @Test
    public void withTheBackendDownTheStartOffersARetryThatGoesOnOnceItIsUp() throws Exception {
        BackendStandIn backend = BackendStandIn.start(0);
        String baseUrl = backend.baseUrl();
        int port = Integer.parseInt(baseUrl.replaceAll(".*:(\\d+)/.*", "$1"));
        backend.stop();

        AppHost.useBackend(baseUrl);
        AppHost host = new AppHost().start(MainActivity.class, null);
        for (int i = 0; i < 200 && host.dialog("NETWORK_ERROR") == null; i++) host.run(50);
        assertNotNull(host.dialog("NETWORK_ERROR"));
        assertTrue(host.texts().contains(App.getApp().getString(R.string.network_error_title)));

        backend = BackendStandIn.start(port);
        try {
            ((AlertDialog) host.dialog("NETWORK_ERROR").getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            host.runUntil(WelcomeActivity.class, 10000);
            assertTrue(host.current instanceof WelcomeActivity);
        } finally {
            backend.stop();
        }
    }
}
