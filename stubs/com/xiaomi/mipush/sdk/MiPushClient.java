// Stand-in for the Xiaomi push SDK: registration, reg id and device check.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.ArrayList;
import java.util.UUID;

public final class MiPushClient {
    private static final String PREFS_NAME = "mipush";
    private static final String KEY_REG_ID = "reg_id";

    private MiPushClient() {
    }

    public static boolean shouldUseMIUIPush(Context context) {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static void registerPush(Context context, String appId, String appKey) {
        SharedPreferences prefs = prefs(context);
        String regId = prefs.getString(KEY_REG_ID, null);
        if (regId == null) {
            // In this stub the reg id is made locally and the result is broadcast at once. The
            // Xiaomi SDK registers with its servers and answers later.
            regId = appId + "-" + UUID.randomUUID();
            prefs.edit().putString(KEY_REG_ID, regId).apply();
        }
        ArrayList<String> arguments = new ArrayList<>();
        arguments.add(regId);
        Intent intent = new Intent(PushMessageReceiver.ACTION).setPackage(context.getPackageName())
                .putExtra("type", "register")
                .putExtra("result_code", 0L)
                .putStringArrayListExtra("arguments", arguments);
        context.sendBroadcast(intent);
    }

    public static String getRegId(Context context) {
        return prefs(context).getString(KEY_REG_ID, null);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
