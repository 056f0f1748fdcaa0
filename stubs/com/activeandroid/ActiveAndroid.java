// Stand-in for the ActiveAndroid ORM (not served here): set-up, tear-down and transactions.
package com.activeandroid;

import com.activeandroid.util.Log;

public final class ActiveAndroid {
    private ActiveAndroid() {
    }

    /** Opens (creating or upgrading) the database described by configuration on first use. */
    public static void initialize(Configuration configuration, boolean loggingEnabled) {
        Log.setEnabled(loggingEnabled);
        Cache.initialize(configuration);
    }

    public static void dispose() {
        Cache.dispose();
    }

    public static void beginTransaction() {
        Cache.openDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        Cache.openDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        Cache.openDatabase().endTransaction();
    }
}
