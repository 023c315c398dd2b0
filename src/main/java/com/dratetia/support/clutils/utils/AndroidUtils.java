package com.dratetia.support.clutils.utils;

import android.content.Context;

public final class AndroidUtils {
    /**
     * The OAID that the device's identifier service gave and the app stored, or "" while it gave none.
     */
    public static String getOAID(Context context) {
        return context.getSharedPreferences("cl_device", Context.MODE_PRIVATE).getString("oaid", "");
    }
}
