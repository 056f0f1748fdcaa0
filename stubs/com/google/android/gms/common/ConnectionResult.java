// Stand-in for Google Play services base (needs the Play services app, not here): the one
// result code the app compares against.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
