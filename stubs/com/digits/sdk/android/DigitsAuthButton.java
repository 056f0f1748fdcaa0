// Stand-in for Twitter Digits (not served here): the sign-in button. A click signs in with the
// session the host set by Digits.setSignInResult and reports it to the callback (see Digits).
package com.digits.sdk.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class DigitsAuthButton extends Button {

    private AuthCallback callback;
    private int authTheme;

    public DigitsAuthButton(Context context) {
        this(context, null);
    }

    public DigitsAuthButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    /** Theme of the sign-in screens; kept, there are no such screens here. */
    public void setAuthTheme(int themeResId) {
        authTheme = themeResId;
    }

    public void setCallback(AuthCallback callback) {
        this.callback = callback;
    }

    private void signIn() {
        if (callback == null) {
            return;
        }
        DigitsSession session = Digits.getSignInResult();
        if (session == null) {
            callback.failure(new DigitsException("Phone sign-in failed"));
            return;
        }
        Digits.getSessionManager().setActiveSession(session);
        callback.success(session, session.getPhoneNumber());
    }
}
