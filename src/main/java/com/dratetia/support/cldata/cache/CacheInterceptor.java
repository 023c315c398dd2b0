/*
 * Writes network responses into a CacheDelegate for requests that carry the tag set by
 * RequestTags.attachCacheTag. The chain proceeds first; for a tagged response with a body, the
 * Vary header is stripped and storeResponse opens a cache entry. teeBody then wraps the body so
 * every byte the caller reads is also written to that entry. The entry is committed when the body
 * is read to its end, and aborted on a read error or when close cannot drain the rest quickly. An
 * exception while storing leaves the unmodified network response to be returned.
 */
package com.dratetia.support.cldata.cache;

import com.dratetia.support.clutils.utils.LogUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheDelegate;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.Util;
import okhttp3.internal.cache.CacheRequest;
import okhttp3.internal.cache.CacheStrategy;
import okhttp3.internal.http.HttpHeaders;
import okhttp3.internal.http.HttpMethod;
import okhttp3.internal.http.RealResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Sink;
import okio.Source;
import okio.Timeout;

public class CacheInterceptor implements Interceptor {
    /**
     * May be null, in which case storeResponse stores nothing.
     */
    private CacheDelegate cache;

    public CacheInterceptor(CacheDelegate cache) {
        this.cache = cache;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // A rebuilt copy of the request URL, set on the request attached to the stored response.
        HttpUrl url = request.url().newBuilder().build();

        // The network is always called; caching only acts afterwards, on the response.
        Response response = chain.proceed(request);

        // 只有带缓存标记且有响应体的请求才写入缓存
        if (RequestTags.hasCacheTag(request) && HttpHeaders.hasBody(response)) {
            try {
                // 去掉Vary响应头后再写入缓存
                Headers.Builder builder = response.headers().newBuilder();
                builder.removeAll("Vary");
                // copyResponse is both stored and wrapped, so the caller also receives the headers
                // without Vary.
                Response copyResponse = response.newBuilder()
                        .headers(builder.build())
                        .request(request.newBuilder().url(url).build())
                        .build();

                CacheRequest cacheRequest = storeResponse(copyResponse, request, cache);
                // A null entry means nothing is stored, and teeBody then returns copyResponse
                // unchanged.
                if (cacheRequest != null) {
                    LogUtils.log("写入缓存成功");
                }
                response = teeBody(cacheRequest, copyResponse);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    private CacheRequest storeResponse(Response response, Request request, CacheDelegate cache) throws IOException {
        if (cache == null) {
            return null;
        }

        // Responses rejected by OkHttp's CacheStrategy are not stored; for methods that invalidate
        // cache entries, any existing entry for the request is removed as well.
        if (!CacheStrategy.isCacheable(response, request)) {
            if (HttpMethod.invalidatesCache(request.method())) {
                try {
                    cache.remove(request);
                } catch (IOException ignored) {
                    // The cache cannot be written.
                }
            }
            return null;
        }

        // The returned CacheRequest is the open entry whose body sink teeBody fills.
        return cache.put(response);
    }

    /**
     * Returns the response unchanged when there is no entry or the entry has no body sink.
     */
    private Response teeBody(final CacheRequest cacheRequest, Response response) throws IOException {
        if (cacheRequest == null) {
            return response;
        }

        final Sink cacheBodyUnbuffered = cacheRequest.body();
        if (cacheBodyUnbuffered == null) {
            return response;
        }

        final BufferedSource source = response.body().source();
        final BufferedSink cacheBody = Okio.buffer(cacheBodyUnbuffered);

        Source cacheWritingSource = new Source() {
            // Ensures the entry is committed or aborted only once, whichever of a read error, end
            // of stream or close comes first.
            boolean cacheRequestClosed;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead;
                try {
                    bytesRead = source.read(sink, byteCount);
                } catch (IOException e) {
                    if (!cacheRequestClosed) {
                        cacheRequestClosed = true;
                        cacheRequest.abort();
                    }
                    throw e;
                }

                // End of stream commits the entry by closing the cache sink.
                if (bytesRead == -1) {
                    if (!cacheRequestClosed) {
                        cacheRequestClosed = true;
                        cacheBody.close();
                    }
                    return -1;
                }

                // Copies only the bytes this read appended at the tail of sink. Example: sink held
                // 100 bytes and read returned 50, so sink.size() is 150 and bytes 100 to 149 are
                // copied.
                sink.copyTo(cacheBody.buffer(), sink.size() - bytesRead, bytesRead);
                // Pushes complete segments to the cache sink now instead of holding them until
                // close.
                cacheBody.emitCompleteSegments();
                return bytesRead;
            }

            @Override
            public Timeout timeout() {
                return source.timeout();
            }

            @Override
            public void close() throws IOException {
                // If the caller closes early, Util.discard tries for up to 100 ms to read the rest
                // through this source, which also writes it to the cache and commits on end of
                // stream; if that fails, the partial entry is aborted.
                if (!cacheRequestClosed
                        && !Util.discard(this, 100, TimeUnit.MILLISECONDS)) {
                    cacheRequestClosed = true;
                    cacheRequest.abort();
                }
                source.close();
            }
        };

        // The replacement body keeps the original Content-Type and length, but reads through
        // cacheWritingSource.
        return response.newBuilder()
                .body(new RealResponseBody(
                        response.headers().get("Content-Type"),
                        HttpHeaders.contentLength(response.headers()),
                        Okio.buffer(cacheWritingSource))).build();
    }
}
