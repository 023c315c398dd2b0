package com.dratetia.support.push.base;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dratetia.support.push.PushManager;
import com.dratetia.support.push.core.PushInterface;
import com.dratetia.support.push.core.PushListener;

import java.util.UUID;

/**
 * 自有推送
 */
public class BasePush implements PushInterface {
    public static final int PLATFORM = 1;

    private static final String PREFS_NAME = "cl_base_push";
    private static final String KEY_STOPPED = "stopped";
    private static final String KEY_TOKEN = "device_token";

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, true).apply();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, false).apply();
    }

    @Override
    public void init(@NonNull Context context) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getBoolean(KEY_STOPPED, false)) {
            return;
        }
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        PushListener listener = PushManager.getInstance().getListener();
        if (listener != null) {
            listener.onRegisterResult(PLATFORM, token);
        }
    }

    @Nullable
    @Override
    public String getDeviceToken(@NonNull Context context) {
        return prefs(context).getString(KEY_TOKEN, null);
    }

    @Override
    public boolean isDeviceSupport(Context context) {
        return true;
    }

    @Override
    public int getPlatform() {
        return PLATFORM;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
