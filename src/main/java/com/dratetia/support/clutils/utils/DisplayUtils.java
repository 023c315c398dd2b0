package com.dratetia.support.clutils.utils;

import android.content.res.Resources;

public final class DisplayUtils {
    /**
     * Pixels to dp at the screen's density, rounded to the nearest dp.
     */
    public static int pxToDp(int px) {
        return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
    }
}
