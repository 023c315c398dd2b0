package com.dratetia.support.push.core;

import java.util.Map;

public class PassThroughMessage {
    private final String content;
    private final Map<String, String> extra;

    public PassThroughMessage(String content, Map<String, String> extra) {
        this.content = content;
        this.extra = extra;
    }

    public String getContent() {
        return content;
    }

    public Map<String, String> getExtra() {
        return extra;
    }
}
