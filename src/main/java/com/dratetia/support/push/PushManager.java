/*
 * Process-wide singleton that picks the push provider and holds the app's listener. init stores
 * the listener and tries to load the vendor Push class by reflection. If that class exists and
 * reports the device as supported, it becomes the provider and BasePush is stopped; otherwise
 * BasePush is resumed and used. getPlatform and getDeviceToken delegate to the chosen provider,
 * and the receivers read the listener through getListener.
 */
package com.dratetia.support.push;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.dratetia.support.push.base.BasePush;
import com.dratetia.support.push.core.PushInterface;
import com.dratetia.support.push.core.PushListener;

public class PushManager {

    /**
     * Holder idiom: the JVM creates the instance on first getInstance call, and class
     * initialization makes that thread-safe.
     */
    private static class InstanceHolder {
        private static final PushManager instance = new PushManager();
    }

    public static PushManager getInstance() {
        return InstanceHolder.instance;
    }

    @Nullable
    private PushInterface provider;
    /**
     * Null until init runs; receivers and PushIntentHandler drop events while it is null.
     */
    private PushListener listener;

    private PushManager() {}

    public void init(@NonNull Context context, @NonNull PushListener listener) {
        this.listener = listener;
        PushInterface provider = loadProvider();
        // A null provider, from a missing class, counts as unsupported.
        boolean isDeviceSupport = provider != null && provider.isDeviceSupport(context);
        if (isDeviceSupport) {
            // 如果设备支持，则优先选择该厂商推送，不再使用自己的推送服务
            this.provider = provider;
            // The vendor service replaces this library's own service, so that one is stopped.
            BasePush.stopPush(context);
        } else {
            BasePush.resumePush(context);
            this.provider = new BasePush();
        }
        // Whichever provider was chosen is initialised here, so provider is non-null after init
        // returns.
        this.provider.init(context);
    }

    public int getPlatform() {
        if (provider != null) {
            return provider.getPlatform();
        } else {
            // -1 means init has not chosen a provider yet.
            return -1;
        }
    }

    @Nullable
    public String getDeviceToken(Context context) {
        if (provider != null) {
            return provider.getDeviceToken(context);
        } else {
            return null;
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public PushListener getListener() {
        return listener;
    }

    @Nullable
    private PushInterface loadProvider() {
        PushInterface provider = null;
        try {
            // Loading by name lets the build omit the vendor module; newInstance needs an
            // accessible no-argument constructor.
            Class<?> providerClass = Class.forName("com.dratetia.support.push.Push");
            if (!PushInterface.class.isAssignableFrom(providerClass)) {
                // Thrown so the catch below handles a wrong type the same way as a missing class,
                // returning null.
                throw new ClassCastException("com.dratetia.support.push.Push does not implement PushInterface");
            }
            provider = (PushInterface) providerClass.newInstance();
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException | ClassCastException e) {
            Log.d("CLPush", "cannot find implementation of PushInterface");
        }
        return provider;
    }
}
