// Stand-in for the Xiaomi push SDK: the receiver base that turns the SDK's broadcasts into callbacks.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION.equals(intent.getAction())) {
            return;
        }
        String type = intent.getStringExtra("type");
        if ("pass_through".equals(type)) {
            onReceivePassThroughMessage(context, message(intent));
        } else if ("arrived".equals(type)) {
            onNotificationMessageArrived(context, message(intent));
        } else if ("clicked".equals(type)) {
            onNotificationMessageClicked(context, message(intent));
        } else if ("register".equals(type)) {
            // In this stub a register result goes only to onReceiveRegisterResult. The Xiaomi SDK
            // also reports command results through onCommandResult, which nothing here calls.
            onReceiveRegisterResult(context, command("register", intent));
        }
    }

    private static MiPushMessage message(Intent intent) {
        Map<String, String> extra = new HashMap<>();
        Bundle bundle = intent.getBundleExtra("extra");
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                extra.put(key, bundle.getString(key));
            }
        }
        return new MiPushMessage(intent.getStringExtra("content"), extra);
    }

    private static MiPushCommandMessage command(String command, Intent intent) {
        return new MiPushCommandMessage(command, intent.getStringArrayListExtra("arguments"),
                intent.getLongExtra("result_code", 0L));
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }
}
