// Stand-in for Twitter Digits (phone-number sign-in, Fabric kit, not served here): no SMS flow.
// The host plays the user who signs in: Digits.setSignInResult(new DigitsSession(id, token, phone))
// before the DigitsAuthButton is clicked; the click then hands that session and its phone number to
// the button's AuthCallback.success (and makes it the active session). With no session set (null),
// the click calls AuthCallback.failure.
package com.digits.sdk.android;

public class Digits {

    private static final SessionManager sessionManager = new SessionManager();
    private static DigitsSession signInResult;

    /** The session the next click of a DigitsAuthButton signs in with; null makes it fail. */
    public static void setSignInResult(DigitsSession session) {
        signInResult = session;
    }

    static DigitsSession getSignInResult() {
        return signInResult;
    }

    public static SessionManager getSessionManager() {
        return sessionManager;
    }

    /** Holds the signed-in phone session. */
    public static class SessionManager {
        private DigitsSession activeSession;

        public DigitsSession getActiveSession() {
            return activeSession;
        }

        public void setActiveSession(DigitsSession session) {
            activeSession = session;
        }

        public void clearActiveSession() {
            activeSession = null;
        }
    }
}
