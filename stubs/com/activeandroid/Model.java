// Stand-in for the ActiveAndroid ORM (not served here): base class of the stored models; each
// instance is one row of its class's table, keyed by the local row id.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.lang.reflect.Field;
import java.util.Map;

public abstract class Model {
    /** Local row id, null until saved or loaded. */
    private Long mId = null;
    private final transient TableInfo mTableInfo;

    public Model() {
        mTableInfo = Cache.getTableInfo(getClass());
    }

    public Long getId() {
        return mId;
    }

    /** Inserts the row (when it has no id yet) or updates it by id; returns the id. */
    public final Long save() {
        SQLiteDatabase db = Cache.openDatabase();
        ContentValues values = new ContentValues();
        for (Map.Entry<Field, Column> e : mTableInfo.getColumns().entrySet()) {
            try {
                TableInfo.put(values, TableInfo.columnName(e.getKey(), e.getValue()), e.getKey().get(this));
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }
        if (mId == null) {
            long id = db.insert(mTableInfo.getTableName(), mTableInfo.getIdName(), values);
            if (id != -1) mId = id;
        } else {
            db.update(mTableInfo.getTableName(), values, mTableInfo.getIdName() + " = ?",
                    new String[]{mId.toString()});
        }
        return mId;
    }

    public final void delete() {
        if (mId != null) delete(getClass(), mId);
    }

    public static void delete(Class<? extends Model> type, long id) {
        new Delete().from(type).where(Cache.getTableInfo(type).getIdName() + " = ?", id).execute();
    }

    public static <T extends Model> T load(Class<T> type, long id) {
        return new Select().from(type).where(Cache.getTableInfo(type).getIdName() + " = ?", id).executeSingle();
    }

    /** Fills the id and the column fields from the cursor's current row. */
    public final void loadFromCursor(Cursor cursor) {
        int i = cursor.getColumnIndex(mTableInfo.getIdName());
        if (i >= 0 && !cursor.isNull(i)) mId = cursor.getLong(i);
        for (Map.Entry<Field, Column> e : mTableInfo.getColumns().entrySet()) {
            Field f = e.getKey();
            i = cursor.getColumnIndex(TableInfo.columnName(f, e.getValue()));
            if (i < 0) continue;
            try {
                if (!cursor.isNull(i)) f.set(this, TableInfo.read(cursor, i, f.getType()));
                else if (!f.getType().isPrimitive()) f.set(this, null);
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Model) || mId == null) return false;
        Model other = (Model) obj;
        return mId.equals(other.mId) && mTableInfo.getTableName().equals(other.mTableInfo.getTableName());
    }

    @Override
    public int hashCode() {
        return mId == null ? super.hashCode() : 31 * mTableInfo.getTableName().hashCode() + mId.hashCode();
    }
}
