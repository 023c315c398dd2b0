package okhttp3;

import java.io.IOException;

import okhttp3.internal.cache.CacheRequest;

/**
 * Opens the package-private entry methods of an {@link Cache} to the cache layer in cldata.
 */
public class CacheDelegate {
    private final Cache cache;

    public CacheDelegate(Cache cache) {
        this.cache = cache;
    }

    public Response get(Request request) {
        return cache.get(request);
    }

    public CacheRequest put(Response response) {
        // A response straight from a network interceptor has no networkResponse yet; the cache entry reads it.
        if (response.networkResponse() == null) {
            response = response.newBuilder().networkResponse(response.newBuilder().body(null).build()).build();
        }
        return cache.put(response);
    }

    public void remove(Request request) throws IOException {
        cache.remove(request);
    }
}
