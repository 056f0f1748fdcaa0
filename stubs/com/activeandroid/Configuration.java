// Stand-in for the ActiveAndroid ORM (not served here): database name, version and model classes.
package com.activeandroid;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class Configuration {
    final Context context;
    final String databaseName;
    final int databaseVersion;
    final List<Class<? extends Model>> modelClasses;

    private Configuration(Builder b) {
        context = b.context;
        databaseName = b.databaseName;
        databaseVersion = b.databaseVersion;
        modelClasses = b.modelClasses;
    }

    public static class Builder {
        private final Context context;
        private String databaseName = "Application.db";
        private int databaseVersion = 1;
        /**
         * Left empty, no tables get created here, while the real builder scans the app for Model
         * subclasses and reads name and version from manifest meta-data.
         */
        private List<Class<? extends Model>> modelClasses = Collections.emptyList();

        public Builder(Context context) {
            Context app = context.getApplicationContext();
            this.context = app != null ? app : context;
        }

        public Builder setDatabaseName(String databaseName) {
            this.databaseName = databaseName;
            return this;
        }

        public Builder setDatabaseVersion(int databaseVersion) {
            this.databaseVersion = databaseVersion;
            return this;
        }

        @SafeVarargs
        public final Builder setModelClasses(Class<? extends Model>... modelClasses) {
            this.modelClasses = Arrays.asList(modelClasses);
            return this;
        }

        public Configuration create() {
            return new Configuration(this);
        }
    }
}
