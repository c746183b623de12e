/*
 * Converts a density-independent length to whole pixels for the given context's display.
 */
package com.welsalor.perkscard.android.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class ViewUtil {
    public static int getPixelValue(Context c, float dp) {
        int res = 0;
        if (c != null) {
            DisplayMetrics metrics = c.getResources().getDisplayMetrics();
            // Adding 0.5 before truncating rounds to nearest: density 1.5 and 40 dp gives 60.5,
            // stored as 60.
            res = (int) (metrics.density * dp + 0.5f);
        }
        return res;
    }

}
