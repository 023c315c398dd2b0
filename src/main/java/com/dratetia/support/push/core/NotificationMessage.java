package com.dratetia.support.push.core;

import java.util.Map;

public class NotificationMessage {
    private final String link;
    private final Map<String, String> data;

    public NotificationMessage(String link, Map<String, String> data) {
        this.link = link;
        this.data = data;
    }

    public String getLink() {
        return link;
    }

    public Map<String, String> getData() {
        return data;
    }
}
