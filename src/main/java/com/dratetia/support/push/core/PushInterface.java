package com.dratetia.support.push.core;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A push service that PushManager can start.
 */
public interface PushInterface {
    void init(@NonNull Context context);

    @Nullable
    String getDeviceToken(@NonNull Context context);

    boolean isDeviceSupport(Context context);

    int getPlatform();
}
