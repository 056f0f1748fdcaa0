// Stand-in for the KlikTV player library (not served here): the player view. It signs in with the
// account's TV credentials and shows who is signed in; there is no TV stream to play here. Missing
// credentials are an authentication error, no connection a network error.
package rs.pink.kliktvlib;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class KlikTVView extends FrameLayout {

    private final TextView status;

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

    public void login(String userName, String password, KlikTVErrorListener listener) {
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
        status.setText("KlikTV: " + userName);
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
