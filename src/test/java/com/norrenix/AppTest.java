/*
 * Checks that the application object exists and that an ActiveAndroid model saved to the database
 * reads back through a Select. It also checks that Api requests sent to a local HttpServer parse a
 * JSON reply into a model, and that a 400 reply reaches the listener as a VolleyErrorPlus carrying
 * the status and the body text. Requests finish asynchronously. Each test gives Api a listener
 * from into, which writes into a two-slot array, then polls that array with await while the main
 * looper runs. The other test classes reuse into and await.
 */
package com.norrenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.activeandroid.query.Select;
import com.norrenix.models.AppUpdateResponse;
import com.norrenix.models.CallDbLog;
import com.norrenix.messaging.GroupChat;
import com.norrenix.models.UserRegisterResponse;
import com.norrenix.network.Api;
import com.norrenix.network.RequestListener;
import com.norrenix.network.VolleyErrorPlus;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /** Waits on the main looper until the listener got an answer. */
    static Object[] await(Object[] result) throws InterruptedException {
        // Polls at most 500 times with a 10 ms sleep each, about five seconds plus looper time,
        // and stops once either slot is set. On timeout it returns the array unchanged, so the
        // caller finds both slots null.
        for (int i = 0; i < 500 && result[0] == null && result[1] == null; i++) {
            // Idling the main looper runs the work posted to it. Without this, a listener called
            // on the main thread would never run while the test thread sleeps.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result;
    }

    /**
     * Slot 0 gets the parsed payload on success and slot 1 gets the error on failure. The caller
     * owns the two-element array and reads it after await.
     */
    static <T> RequestListener<T> into(final Object[] result) {
        return new RequestListener<T>() {
            @Override
            public void onRequestSuccess(T payload) {
                result[0] = payload;
            }

            @Override
            public void onRequestFailure(VolleyErrorPlus error) {
                result[1] = error;
            }
        };
    }

    @Test
    public void appStartsAndKeepsItsModelsInTheDatabase() {
        assertNotNull(App.getApp());
        CallDbLog log = new CallDbLog();
        log.call_id = "call-1";
        log.call_no = "38160111222";
        log.save();

        // Reads the row back through a new query on call_id, so the assert checks what was stored
        // rather than the object in memory.
        CallDbLog read = new Select().from(CallDbLog.class).where("call_id = ?", "call-1").executeSingle();
        assertEquals("38160111222", read.call_no);
    }

    @Test
    public void apiParsesModelsAndHandsOnTheServersError() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String[] query = new String[1];
        // One handler serves every path under /api6/ and records the raw query of the latest
        // request. It answers checkupdate.php with 200 and a JSON body, and every other path with
        // 400 and the plain text "Wrong password".
        server.createContext("/api6/", exchange -> {
            query[0] = exchange.getRequestURI().getRawQuery();
            boolean update = exchange.getRequestURI().getPath().endsWith("checkupdate.php");
            byte[] body = (update ? "{\"update_available\":true}" : "Wrong password").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(update ? 200 : 400, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // The base URL must end with the same /api6/ prefix the context was registered under,
            // or the requests would miss the handler.
            App.getApp().setApiUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/api6/");

            Object[] update = new Object[2];
            Api.getInstance().checkUpdate(AppTest.<AppUpdateResponse>into(update));
            await(update);
            assertTrue(((AppUpdateResponse) update[0]).update_available);

            Object[] login = new Object[2];
            Api.getInstance().loginDevice("a@example.com", "bad", null, "mac", AppTest.<UserRegisterResponse>into(login));
            await(login);
            VolleyErrorPlus error = (VolleyErrorPlus) login[1];
            assertEquals(400, error.getStatusCode());
            assertEquals("Wrong password", error.getMessage());

            Object[] group = new Object[2];
            Api.getInstance().createGroup("38160111222", null, Arrays.asList("+38164111222"), AppTest.<GroupChat>into(group));
            await(group);
            // URLDecoder turns a bare plus into a space. This check therefore passes only if the
            // request sent the member number's leading plus encoded as %2B. The raw query is the
            // failure message.
            assertTrue(query[0], URLDecoder.decode(query[0], "UTF-8").endsWith("&group_members=+38164111222"));
        } finally {
            // Runs even when an assert fails, stopping the server at once and freeing its port.
            server.stop(0);
        }
    }
}
