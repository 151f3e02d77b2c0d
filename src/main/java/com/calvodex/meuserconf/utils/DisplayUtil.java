package com.calvodex.meuserconf.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen unit conversion.
 */
public class DisplayUtil {

    /**
     * Converts a length in pixels to density-independent pixels for the device's density.
     */
    public static float convertPixelsToDp(float px, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return px / ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
}
