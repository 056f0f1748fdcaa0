// Stand-in for Fabric (not served here): starting kits does nothing; any kit objects are taken.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
