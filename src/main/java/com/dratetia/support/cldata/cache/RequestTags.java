/*
 * Marks OkHttp requests for caching with one shared CacheTag instance and checks for that mark.
 * CacheCall sets the mark on its cache path, and CacheInterceptor checks it before storing a
 * response.
 */
package com.dratetia.support.cldata.cache;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

final class RequestTags {
    private static final CacheTag cacheTag = new CacheTag();

    // 通过反射把缓存标记写入 Request 的 tags，并保留原有的标记
    static void attachCacheTag(Request request) {
        // The new map gets the CacheTag first and then every existing tag, so an existing entry
        // under CacheTag.class would take its place.
        Map<Class<?>, Object> tags = new HashMap<>();
        tags.put(CacheTag.class, cacheTag);
        try {
            // The request's declared field named tags is read and replaced by reflection; any
            // failure is only printed and leaves the request untagged, so its response is not
            // stored.
            Field fieldTags = request.getClass().getDeclaredField("tags");
            fieldTags.setAccessible(true);
            Object fieldTagsObject = fieldTags.get(request);
            if (fieldTagsObject instanceof Map) {
                Map<Class<?>, Object> otherTags = (Map<Class<?>, Object>) fieldTagsObject;
                if (!otherTags.isEmpty()) {
                    copyTags(tags, otherTags);
                }
            }

            fieldTags.set(request, tags);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An exception from putAll is ignored, leaving map with whatever it already held.
     */
    private static void copyTags(Map map, Map originMap) {
        try {
            map.putAll(originMap);
        } catch (Exception e) {

        }
    }

    /**
     * Request.tag(Class) looks up the tags map by class, so this finds the entry written by
     * attachCacheTag; any exception counts as untagged.
     */
    static boolean hasCacheTag(Request request) {
        try {
            CacheTag result = request.tag(CacheTag.class);
            return result != null;
        } catch (Exception e) {
            return false;
        }
    }
}
