// Stand-in for the ActiveAndroid ORM (not served here): holds the application context, the open
// database and the table layout of each Model class.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Cache {
    private static final Map<Class<? extends Model>, TableInfo> sTableInfos = new ConcurrentHashMap<>();
    private static volatile Context sContext;
    private static volatile SQLiteOpenHelper sHelper;

    private Cache() {
    }

    static synchronized void initialize(Configuration configuration) {
        // Calling initialize again closes and replaces the open helper here, while the real
        // ActiveAndroid Cache ignores a repeat call once it is initialized.
        dispose();
        sContext = configuration.context;
        sHelper = new Helper(configuration);
    }

    static synchronized void dispose() {
        if (sHelper != null) sHelper.close();
        sHelper = null;
        sContext = null;
    }

    public static Context getContext() {
        return sContext;
    }

    public static SQLiteDatabase openDatabase() {
        SQLiteOpenHelper helper = sHelper;
        if (helper == null) throw new IllegalStateException("ActiveAndroid is not initialized");
        return helper.getWritableDatabase();
    }

    public static TableInfo getTableInfo(Class<? extends Model> type) {
        return sTableInfos.computeIfAbsent(type, TableInfo::new);
    }

    private static final class Helper extends SQLiteOpenHelper {
        private final List<Class<? extends Model>> mModels;

        Helper(Configuration c) {
            super(c.context, c.databaseName, null, c.databaseVersion);
            mModels = c.modelClasses;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            createTables(db);
        }

        private void createTables(SQLiteDatabase db) {
            for (Class<? extends Model> type : mModels) {
                for (String sql : getTableInfo(type).createSql()) db.execSQL(sql);
            }
        }
    }
}
