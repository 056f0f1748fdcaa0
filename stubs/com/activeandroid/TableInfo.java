// Stand-in for the ActiveAndroid ORM (not served here): table layout of a Model class read from
// its @Table/@Column annotations, plus the Java <-> SQLite value conversions.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TableInfo {
    private final Class<? extends Model> mType;
    private final String mTableName;
    private final String mIdName;
    private final Map<Field, Column> mColumns = new LinkedHashMap<>();

    TableInfo(Class<? extends Model> type) {
        mType = type;
        Table table = type.getAnnotation(Table.class);
        mTableName = table != null ? table.name() : type.getSimpleName();
        mIdName = table != null ? table.id() : "Id";
        List<Class<?>> chain = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) chain.add(0, c);
        for (Class<?> c : chain) {
            for (Field f : c.getDeclaredFields()) {
                Column column = f.getAnnotation(Column.class);
                if (column == null || Modifier.isStatic(f.getModifiers())) continue;
                sqlType(f.getType()); // fail early on an unsupported type
                f.setAccessible(true);
                mColumns.put(f, column);
            }
        }
    }

    public Class<? extends Model> getType() {
        return mType;
    }

    public String getTableName() {
        return mTableName;
    }

    public String getIdName() {
        return mIdName;
    }

    Map<Field, Column> getColumns() {
        return Collections.unmodifiableMap(mColumns);
    }

    static String columnName(Field f, Column column) {
        return column.name().isEmpty() ? f.getName() : column.name();
    }

    /** CREATE TABLE and CREATE INDEX statements for this table. */
    List<String> createSql() {
        List<String> sql = new ArrayList<>();
        StringBuilder b = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(mTableName)
                .append(" (").append(mIdName).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Map.Entry<Field, Column> e : mColumns.entrySet()) {
            String name = columnName(e.getKey(), e.getValue());
            b.append(", ").append(name).append(' ').append(sqlType(e.getKey().getType()));
            if (e.getValue().unique()) b.append(" UNIQUE ON CONFLICT ").append(e.getValue().onUniqueConflict().name());
            if (e.getValue().index()) {
                sql.add("CREATE INDEX IF NOT EXISTS index_" + mTableName + "_" + name
                        + " ON " + mTableName + " (" + name + ")");
            }
        }
        sql.add(0, b.append(')').toString());
        return sql;
    }

    static String sqlType(Class<?> t) {
        if (t == boolean.class || t == Boolean.class || t == byte.class || t == Byte.class
                || t == short.class || t == Short.class || t == int.class || t == Integer.class
                || t == long.class || t == Long.class || t == Date.class || Model.class.isAssignableFrom(t)) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "REAL";
        // char and Character fields fall through to the exception here, while the real
        // ActiveAndroid stores them as TEXT.
        if (t == String.class || t.isEnum()) return "TEXT";
        if (t == byte[].class) return "BLOB";
        throw new IllegalArgumentException("Unsupported column type: " + t.getName());
    }

    /** Turns a Java value into what SQLite stores: Long, Double, String, byte[] or null. */
    public static Object toSqlValue(Object v) {
        if (v == null || v instanceof String || v instanceof byte[]) return v;
        if (v instanceof Boolean) return (Boolean) v ? 1L : 0L;
        if (v instanceof Float || v instanceof Double) return ((Number) v).doubleValue();
        if (v instanceof Number) return ((Number) v).longValue();
        if (v instanceof Date) return ((Date) v).getTime();
        if (v instanceof Model) return ((Model) v).getId();
        if (v instanceof Enum) return ((Enum<?>) v).name();
        return v.toString();
    }

    static void put(ContentValues values, String column, Object v) {
        v = toSqlValue(v);
        if (v == null) values.putNull(column);
        else if (v instanceof Long) values.put(column, (Long) v);
        else if (v instanceof Double) values.put(column, (Double) v);
        else if (v instanceof byte[]) values.put(column, (byte[]) v);
        else values.put(column, (String) v);
    }

    /** Reads a non-null cell as a value of Java type t. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object read(Cursor c, int i, Class<?> t) {
        if (t == boolean.class || t == Boolean.class) return c.getLong(i) != 0;
        if (t == byte.class || t == Byte.class) return (byte) c.getLong(i);
        if (t == short.class || t == Short.class) return c.getShort(i);
        if (t == int.class || t == Integer.class) return c.getInt(i);
        if (t == long.class || t == Long.class) return c.getLong(i);
        if (t == float.class || t == Float.class) return c.getFloat(i);
        if (t == double.class || t == Double.class) return c.getDouble(i);
        if (t == String.class) return c.getString(i);
        if (t == byte[].class) return c.getBlob(i);
        if (t == Date.class) return new Date(c.getLong(i));
        if (t.isEnum()) return Enum.valueOf((Class<Enum>) t, c.getString(i));
        // Each related row is fetched with a new query here, while the real ActiveAndroid first
        // looks it up in its entity cache.
        if (Model.class.isAssignableFrom(t)) return Model.load((Class<? extends Model>) t, c.getLong(i));
        throw new IllegalArgumentException("Unsupported column type: " + t.getName());
    }
}
