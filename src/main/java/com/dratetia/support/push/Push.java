/*
 * PushInterface implementation backed by MiPushClient. init reads an app id and key from the
 * manifest meta-data and registers with them. The token is the SDK's registration id, and device
 * support is decided by shouldUseMIUIPush. PushManager loads this class by its fully qualified
 * name through reflection, so renaming it or removing its no-argument constructor makes
 * PushManager fall back to BasePush.
 */
package com.dratetia.support.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.core.util.Pair;

import com.dratetia.support.push.core.PushInterface;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * 小米推送
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class Push implements PushInterface {
    /**
     * Returned by getPlatform and passed by MiPushMessageReceiver to onRegisterResult.
     */
    static final int PLATFORM = 2;

    public void init(@NonNull Context context) {
        Pair<String, String> value = getAppMetaData(context);
        // When either credential is missing no registration is attempted, and nothing reports the
        // failure.
        if (value != null) {
            MiPushClient.registerPush(context, value.first, value.second);
        }
    }

    @Nullable
    @Override
    public String getDeviceToken(@NonNull Context context) {
        return MiPushClient.getRegId(context);
    }

    @Override
    public boolean isDeviceSupport(Context context) {
        return MiPushClient.shouldUseMIUIPush(context);
    }

    private Pair<String, String> getAppMetaData(Context context) {
        if (context == null) {
            return null;
        } else {
            try {
                PackageManager packageManager = context.getPackageManager();
                // GET_META_DATA is needed; without it applicationInfo.metaData is null.
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                String accessId = null;
                String accessKey = null;
                Bundle metaData = applicationInfo.metaData;
                if (metaData != null && metaData.containsKey("XIAOMI_ACCESS_ID")) {
                    // String.valueOf is used because a numeric manifest value is stored in the
                    // Bundle as a number; for example 12345 becomes "12345".
                    accessId = String.valueOf(metaData.get("XIAOMI_ACCESS_ID"));
                }
                if (metaData != null && metaData.containsKey("XIAOMI_ACCESS_KEY")) {
                    accessKey = String.valueOf(metaData.get("XIAOMI_ACCESS_KEY"));
                }
                // Both values are required; either one missing gives null.
                if (accessId != null && accessKey != null) {
                    return new Pair<>(accessId.trim(), accessKey.trim());
                } else {
                    return null;
                }
            } catch (Exception ignored) {
                return null;
            }
        }
    }

    @Override
    public int getPlatform() {
        return PLATFORM;
    }
}
