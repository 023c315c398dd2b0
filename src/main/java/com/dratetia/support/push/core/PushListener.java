package com.dratetia.support.push.core;

/**
 * Receives the messages and register results of the active push service.
 */
public interface PushListener {
    void onPassThroughMessage(PassThroughMessage message);

    void onNotificationMessageClicked(NotificationMessage message);

    void onNotificationMessageArrived(NotificationMessage message);

    void onRegisterResult(int platform, String token);
}
