// Stand-in for the ActiveAndroid ORM (not served here): the SET/WHERE part of an UPDATE statement.
package com.activeandroid.query;

import com.activeandroid.Cache;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Set {
    private final Class<? extends Model> mType;
    private final String mSet;
    private final List<Object> mArguments = new ArrayList<>();
    private final StringBuilder mWhere = new StringBuilder();

    Set(Class<? extends Model> type, String set, Object[] args) {
        mType = type;
        mSet = set;
        if (args != null) Collections.addAll(mArguments, args);
    }

    /** Several where() calls are AND-ed. */
    public Set where(String clause, Object... args) {
        From.addClause(mWhere, mArguments, " AND ", clause, args);
        return this;
    }

    public void execute() {
        StringBuilder sql = new StringBuilder("UPDATE ").append(Cache.getTableInfo(mType).getTableName())
                .append(" SET ").append(mSet);
        if (mWhere.length() > 0) sql.append(" WHERE ").append(mWhere);
        // Runs the UPDATE without the content-provider change notification that the real Set sends
        // afterwards.
        Cache.openDatabase().execSQL(sql.toString(), From.toSqlValues(mArguments));
    }
}
