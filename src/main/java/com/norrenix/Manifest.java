/*
 * Holds two permission name strings as constants, nested like Android's generated
 * Manifest.permission class.
 */
package com.norrenix;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.virtualsimapp.permission.C2D_MESSAGE";
        public static final String READ_PHONE_STATE = "com.virtualsimapp.permission.READ_PHONE_STATE";
    }
}
