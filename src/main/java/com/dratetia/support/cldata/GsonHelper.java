package com.dratetia.support.cldata;

import com.google.gson.Gson;

/**
 * Holds the Gson shared by the data layer.
 */
public final class GsonHelper {
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
