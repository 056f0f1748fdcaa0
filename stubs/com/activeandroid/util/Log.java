// Stand-in for the ActiveAndroid ORM (not served here): logging that is on only when
// ActiveAndroid.initialize(..., true) asked for it.
package com.activeandroid.util;

public final class Log {
    private static volatile boolean sEnabled;

    private Log() {
    }

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static int d(String tag, String msg) {
        return sEnabled ? android.util.Log.d(tag, msg) : 0;
    }

    public static int i(String tag, String msg) {
        return sEnabled ? android.util.Log.i(tag, msg) : 0;
    }
}
