// Stand-in for the ActiveAndroid ORM (not served here): starts an "UPDATE table SET ..." statement.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Update {
    private final Class<? extends Model> mType;

    public Update(Class<? extends Model> table) {
        mType = table;
    }

    /** set is the SET part, e.g. "is_muted = ?", with its '?' values. */
    public Set set(String set, Object... args) {
        return new Set(mType, set, args);
    }
}
