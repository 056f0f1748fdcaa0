// Stand-in for the ActiveAndroid ORM (not served here): the FROM/WHERE/GROUP BY/ORDER BY/LIMIT part
// of a Select or Delete; runs it with the '?' values bound.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class From {
    private final Class<? extends Model> mType;
    private final boolean mDelete;
    private final StringBuilder mWhere = new StringBuilder();
    private final List<Object> mArguments = new ArrayList<>();
    private String mGroupBy;
    private String mOrderBy;
    private int mLimit = -1;

    From(Class<? extends Model> type, boolean delete) {
        mType = type;
        mDelete = delete;
    }

    /** Several where()/and() calls are AND-ed. */
    public From where(String clause, Object... args) {
        addClause(mWhere, mArguments, " AND ", clause, args);
        return this;
    }

    public From and(String clause, Object... args) {
        return where(clause, args);
    }

    public From or(String clause, Object... args) {
        addClause(mWhere, mArguments, " OR ", clause, args);
        return this;
    }

    public From groupBy(String groupBy) {
        mGroupBy = groupBy;
        return this;
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        mLimit = limit;
        return this;
    }

    /** Select: the matching rows as models. Delete: deletes them and returns an empty list. */
    public <T extends Model> List<T> execute() {
        if (mDelete) {
            Cache.openDatabase().execSQL(toSql(mLimit), toSqlValues(mArguments));
            // Returns an empty list where the real From returns null, and sends no
            // content-provider change notification after the delete.
            return Collections.emptyList();
        }
        return select(mLimit);
    }

    /** Select: the first matching row, or null. Delete: deletes the rows and returns null. */
    public <T extends Model> T executeSingle() {
        if (mDelete) {
            // Deletes every matching row, while the real From limits a delete from executeSingle
            // to one row.
            execute();
            return null;
        }
        List<T> result = select(1);
        return result.isEmpty() ? null : result.get(0);
    }

    public boolean exists() {
        try (Cursor c = query("SELECT EXISTS(" + toSql(1) + ")")) {
            return c.moveToFirst() && c.getInt(0) != 0;
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends Model> List<T> select(int limit) {
        List<T> result = new ArrayList<>();
        try (Cursor c = query(toSql(limit))) {
            Constructor<? extends Model> constructor = mType.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (c.moveToNext()) {
                Model model = constructor.newInstance();
                model.loadFromCursor(c);
                result.add((T) model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + mType.getName(), e);
        }
        return result;
    }

    private String toSql(int limit) {
        StringBuilder sql = new StringBuilder(mDelete ? "DELETE FROM " : "SELECT * FROM ")
                .append(Cache.getTableInfo(mType).getTableName());
        if (mWhere.length() > 0) sql.append(" WHERE ").append(mWhere);
        if (!mDelete) {
            if (mGroupBy != null) sql.append(" GROUP BY ").append(mGroupBy);
            if (mOrderBy != null) sql.append(" ORDER BY ").append(mOrderBy);
            if (limit >= 0) sql.append(" LIMIT ").append(limit);
        }
        return sql.toString();
    }

    private Cursor query(String sql) {
        Object[] args = toSqlValues(mArguments);
        return Cache.openDatabase().rawQueryWithFactory((db, driver, table, query) -> {
            for (int i = 0; i < args.length; i++) DatabaseUtils.bindObjectToProgram(query, i + 1, args[i]);
            return new SQLiteCursor(driver, table, query);
        }, sql, null, null);
    }

    static void addClause(StringBuilder where, List<Object> arguments, String op, String clause, Object[] args) {
        if (!clause.isEmpty()) {
            if (where.length() > 0) where.append(op);
            where.append('(').append(clause).append(')');
        }
        if (args != null) Collections.addAll(arguments, args);
    }

    static Object[] toSqlValues(List<Object> arguments) {
        Object[] values = new Object[arguments.size()];
        for (int i = 0; i < values.length; i++) values[i] = TableInfo.toSqlValue(arguments.get(i));
        return values;
    }
}
