// Stand-in for the KlikTV player library (not served here): the player view. It signs in with the
// account's TV credentials at the TV service and shows who is signed in; there is no TV stream to play
// here. The TV service is the backend stand-in's tvlogin.php at the address given to useServer (it
// accepts only the credentials the backend issued). Missing or refused credentials are an
// authentication error; no connection, or no TV service to reach, a network error.
package rs.pink.kliktvlib;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class KlikTVView extends FrameLayout {

    private static String server;

    private final TextView status;

    /** Where the player signs in: the base address of the TV service (the backend stand-in's). */
    public static void useServer(String baseUrl) {
        server = baseUrl;
    }

    public KlikTVView(Context context) {
        this(context, null);
    }

    public KlikTVView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        status = new TextView(context);
        status.setTextColor(Color.WHITE);
        status.setGravity(Gravity.CENTER);
        addView(status, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void login(final String userName, final String password, final KlikTVErrorListener listener) {
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            if (listener != null) {
                listener.authenticationError();
            }
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            if (listener != null) {
                listener.networkError();
            }
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int answer = signIn(userName, password);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (answer == HttpURLConnection.HTTP_OK) {
                            status.setText("KlikTV: " + userName);
                        } else if (listener != null && (answer == HttpURLConnection.HTTP_UNAUTHORIZED || answer == HttpURLConnection.HTTP_FORBIDDEN)) {
                            listener.authenticationError();
                        } else if (listener != null) {
                            listener.networkError();
                        }
                    }
                });
            }
        }).start();
    }

    /** The TV service's HTTP status for the login (200 signed in, 401/403 refused), or -1 when it can't be reached. */
    private static int signIn(String userName, String password) {
        if (server == null) {
            return -1;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server + "tvlogin.php").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(("user_name=" + URLEncoder.encode(userName, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8")).getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            connection.disconnect();
            return code;
        } catch (IOException e) {
            return -1;
        }
    }

    /** Stops the player and signs out. */
    public void shutDown() {
        status.setText("");
    }

    /** The same as shutDown, for a player not hosted in a fragment. */
    public void shutDownWithOutFrahment() {
        shutDown();
    }
}
