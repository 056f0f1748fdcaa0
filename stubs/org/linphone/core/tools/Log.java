// Stand-in for the Linphone SDK (liblinphone, not served here): its logger, writing to android.util.Log.
package org.linphone.core.tools;

public final class Log {
    private static final String TAG = "Linphone";

    private Log() {
    }

    public static void w(Object... objects) {
        android.util.Log.w(TAG, join(objects));
    }

    private static String join(Object[] objects) {
        StringBuilder sb = new StringBuilder();
        for (Object o : objects) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(o);
        }
        return sb.toString();
    }
}
