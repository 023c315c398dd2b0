package com.dratetia.support.clutils.utils;

import android.util.Log;

public final class LogUtils {
    public static void log(String message) {
        Log.d("CLUtils", message);
    }
}
