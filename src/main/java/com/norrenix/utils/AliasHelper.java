package com.norrenix.utils;

import com.norrenix.models.Alias;

/** The kinds of alias (caller id) the server sends in {@code type}. */
public class AliasHelper {

    /** The user's own phone number. */
    public static boolean isRealPhone(Alias alias) {
        return alias != null && "real".equalsIgnoreCase(alias.getType());
    }

    /** The number of the app's SIM card. */
    public static boolean isAliasSim(Alias alias) {
        return alias != null && "app_sim".equalsIgnoreCase(alias.getType());
    }
}
