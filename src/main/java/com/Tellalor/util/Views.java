/*
 * Converts a length in dip to whole pixels through the context's display metrics, dropping any
 * fraction.
 */
package com.Tellalor.util;

import android.content.Context;
import android.util.TypedValue;

public class Views {

    public static int dipToPixels(Context context, int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics());
    }
}
