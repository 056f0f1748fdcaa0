/*
 * Converts font sizes in sp to pixels using the device display metrics.
 */
package com.torrevan.swipe_button.Util;

import android.content.Context;
import android.util.TypedValue;

public class Dimension_Util {

    //convert sp to px
    public static float spToPx(int sp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

}
