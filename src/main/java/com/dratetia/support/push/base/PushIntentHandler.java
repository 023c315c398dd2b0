/*
 * Activity started from a notification with a data Uri. It builds a map from the intent's String
 * extras and merges in the fields of a JSON "extras" value taken from the intent extras or the Uri
 * query. It then reports the result to the PushManager listener as a notification click and
 * finishes at once. Without an intent or data Uri it only finishes.
 */
package com.dratetia.support.push.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.dratetia.support.push.PushManager;
import com.dratetia.support.push.core.NotificationMessage;
import com.dratetia.support.push.core.PushListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 消息传递中间页
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class PushIntentHandler extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Both the intent and its data Uri are required; otherwise no click is reported.
        if (intent != null && intent.getData() != null) {
            Uri uri = intent.getData();

            Map<String, String> data = bundleToMap(intent.getExtras());
            // The "extras" intent extra wins; the Uri query parameter is used only when the extra
            // is missing or empty.
            String extras = data.get("extras");
            if (extras == null || extras.length() == 0) {
                extras = uri.getQueryParameter("extras");
            }

            // For extras {"L":"a","n":1} the map gains L="a" and n="1", replacing any intent
            // extras with the same keys.
            if (extras != null) {
                try {
                    JSONObject jsonObject = new JSONObject(extras);
                    Iterator<String> it = jsonObject.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        String value = jsonObject.optString(key);
                        data.put(key, value);
                    }
                } catch (Exception e) {
                    // 解析失败后不添加 extras 字段
                }
            }

            // Unlike MiPushMessageReceiver, a missing link becomes "" and the click is still
            // forwarded.
            String link = data.get("L");
            if (link == null) {
                link = "";
            }

            NotificationMessage notificationMessage = new NotificationMessage(link, data);
            PushListener listener = PushManager.getInstance().getListener();
            if (listener != null) {
                listener.onNotificationMessageClicked(notificationMessage);
            }
        }

        // Runs on every path, so the activity never stays open.
        finish();
    }

    /**
     * Keeps only String values, so numbers and other types in the Bundle are dropped. Always
     * returns a mutable map, empty for null input, because onCreate adds to it.
     */
    @NonNull
    static Map<String, String> bundleToMap(@Nullable Bundle extras) {
        Map<String, String> map = new HashMap<>();
        if (extras == null) {
            return map;
        }
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof String) {
                map.put(key, (String) value);
            }
        }
        return map;
    }
}
