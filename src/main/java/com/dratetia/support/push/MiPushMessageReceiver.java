/*
 * Receives MiPush SDK callbacks, turns them into this library's message types and hands them to
 * the listener stored in PushManager. Pass-through messages are forwarded with their content and
 * extras as given. Notification click and arrival events parse the content JSON into a string map
 * and are forwarded only when its "L" entry is non-empty. A successful registration forwards the
 * first command argument as the token, and other command results are ignored. Each event is
 * dropped when PushManager has no listener yet, which is the case until PushManager.init has run.
 */
package com.dratetia.support.push;

import android.content.Context;

import androidx.annotation.Nullable;

import com.dratetia.support.push.core.NotificationMessage;
import com.dratetia.support.push.core.PassThroughMessage;
import com.dratetia.support.push.core.PushListener;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MiPushMessageReceiver extends PushMessageReceiver {
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        PushListener listener = PushManager.getInstance().getListener();
        if (listener != null) {
            listener.onPassThroughMessage(new PassThroughMessage(miPushMessage.getContent(), miPushMessage.getExtra()));
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        // Content that is null or not valid JSON gives null here, so the click is dropped
        // silently.
        Map<String, String> data = jsonStrToMap(miPushMessage.getContent());
        if (data != null) {
            String link = data.get("L");
            // For content {"L":"x","id":5} the map is {L="x", id="5"} and the message link is "x";
            // a missing or empty "L" means nothing is forwarded.
            if (link != null && link.length() > 0) {
                NotificationMessage message = new NotificationMessage(link, data);
                PushListener listener = PushManager.getInstance().getListener();
                if (listener != null) {
                    listener.onNotificationMessageClicked(message);
                }
            }
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        // Same parsing and "L" check as the click handler, but reported as an arrival.
        Map<String, String> data = jsonStrToMap(miPushMessage.getContent());
        if (data != null) {
            String link = data.get("L");
            if (link != null && link.length() > 0) {
                NotificationMessage message = new NotificationMessage(link, data);
                PushListener listener = PushManager.getInstance().getListener();
                if (listener != null) {
                    listener.onNotificationMessageArrived(message);
                }
            }
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        PushListener listener = PushManager.getInstance().getListener();
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        // The first command argument is the registration id passed on as the token; it is null
        // when there are no arguments.
        String cmdArg = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            // Only result code 0 is reported; failed registrations reach no listener.
            if (miPushCommandMessage.getResultCode() == 0L) {
                if (listener != null) {
                    listener.onRegisterResult(Push.PLATFORM, cmdArg);
                }
            }
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
    }

    /**
     * Converts each top-level key with optString, so numbers and booleans become their text and
     * nested objects their JSON text. Returns null for null input or any parse error, never a
     * partial map.
     */
    @Nullable
    private Map<String, String> jsonStrToMap(@Nullable String jsonStr) {
        if (jsonStr == null) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            Iterator<String> it = jsonObject.keys();
            Map<String, String> map = new HashMap<>();
            while (it.hasNext()) {
                String key = it.next();
                String value = jsonObject.optString(key);
                map.put(key, value);
            }
            return map;
        } catch (Exception e) {
            return null;
        }
    }
}
