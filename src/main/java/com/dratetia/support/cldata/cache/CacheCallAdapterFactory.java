/*
 * Wraps each Retrofit Call so that GET requests carrying a CacheConfig annotation can be answered
 * from a CacheDelegate before, instead of, or after the network. The factory adapts only
 * parameterized Call return types and turns every adapted call into a CacheCall. CacheCall reads
 * the strategy and max age from the method's CacheConfig once, when it is built. On enqueue it
 * either goes straight to the network or runs fetchWithCache on ioExecutor. That path reads the
 * cache, decides which cached and network results reach the caller, and tags the request so
 * CacheInterceptor stores the new network response.
 */
package com.dratetia.support.cldata.cache;

import com.dratetia.support.clutils.utils.LogUtils;
import com.dratetia.support.clutils.utils.StringUtils;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import okhttp3.CacheDelegate;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okio.Timeout;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CacheCallAdapterFactory extends CallAdapter.Factory {
    /**
     * Query parameter names, possibly null; a request whose URL carries a non-empty value for any
     * of them skips the cache path entirely.
     */
    private String[] noCacheParams;
    /**
     * One CacheDelegate shared by every CacheCall this factory creates.
     */
    private CacheDelegate cache;
    private final Executor callbackExecutor;
    private final Executor ioExecutor;

    public CacheCallAdapterFactory(CacheDelegate cache, Executor callbackExecutor, Executor ioExecutor, String[] noCacheParams) {
        this.cache = cache;
        this.callbackExecutor = callbackExecutor;
        this.ioExecutor = ioExecutor;
        this.noCacheParams = noCacheParams;
    }

    /**
     * Returns null for non-Call return types so Retrofit tries its next factory; for Call<Foo> or
     * Call<? extends Foo> the response type is Foo, the upper bound of the first type argument.
     */
    @Override
    public CallAdapter<?, Call<?>> get(final Type returnType, final Annotation[] annotations, final Retrofit retrofit) {
        if (getRawType(returnType) != Call.class) {
            return null;
        }
        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalArgumentException(
                    "Call return type must be parameterized" + " as Call<Foo> or Call<? extends Foo>");
        }
        final Type responseType = getParameterUpperBound(0, (ParameterizedType) returnType);

        return new CallAdapter<Object, Call<?>>() {
            @Override
            public Type responseType() {
                return responseType;
            }

            @Override
            public Call<?> adapt(final Call<Object> call) {
                return createCall(call);
            }

            // Each adapted call becomes a new CacheCall that shares the factory's executors, cache
            // and noCacheParams.
            public Call<?> createCall(Call<Object> call) {
                return new CacheCall<>(callbackExecutor, ioExecutor, call, responseType(), annotations, retrofit, cache, noCacheParams);
            }
        };
    }

    /**
     * Call decorator that adds the cache paths only to enqueue; execute, cancel, isCanceled,
     * isExecuted, request and timeout all forward to delegate, so a synchronous execute never
     * reads the cache.
     */
    private static class CacheCall<T> implements Call<T> {
        private final Executor callbackExecutor;
        private final Executor ioExecutor;
        private final Call<T> delegate;
        private final Type type;
        private final Annotation[] annotations;
        private final Retrofit converter;
        private final CacheDelegate cache;
        /**
         * Captured once from the delegate; this same object is tagged and used as the cache lookup
         * key.
         */
        private final Request request;
        private final HttpUrl url;
        /**
         * Both stay 0 when the method has no CacheConfig, and a cacheStrategy of 0 keeps enqueue
         * off the cache path.
         */
        private long maxAgeMillis;
        private int cacheStrategy;
        private String[] noCacheParams;

        public CacheCall(Executor callbackExecutor, Executor ioExecutor, Call<T> delegate, Type type, Annotation[] annotations,
                  Retrofit converter, CacheDelegate cache, String[] noCacheParams) {
            this.callbackExecutor = callbackExecutor;
            this.ioExecutor = ioExecutor;
            this.delegate = delegate;
            this.type = type;
            this.annotations = annotations;
            this.converter = converter;
            this.cache = cache;
            this.noCacheParams = noCacheParams;

            request = delegate.request();
            url = request != null ? request.url() : null;

            if (annotations != null) {
                for (int i = 0; i < annotations.length; i++) {
                    Annotation annotation = annotations[i];
                    if (annotation instanceof CacheConfig) {
                        CacheConfig cacheConfig = (CacheConfig) annotation;
                        cacheStrategy = cacheConfig.cacheStrategy();
                        // Only the first CacheConfig found is used. Example: maxAge 5 with
                        // timeUnit MINUTES gives maxAgeMillis 300000.
                        maxAgeMillis = cacheConfig.timeUnit().toMillis(cacheConfig.maxAge());
                        break;
                    }
                }
            }
        }

        /**
         * Runs entirely on ioExecutor: reads the cache, perhaps delivers the cached result, then
         * enqueues the network call unless CACHE_ELSE_NETWORK(1) already had a fresh hit.
         */
        private void fetchWithCache(final Callback<T> callback) {

            Runnable getCacheRunnable = new Runnable() {
                @Override
                public void run() {
                    Throwable err = null;
                    okhttp3.Response body = null;
                    Runnable bodyCall = null;
                    // isExpired starts true so that a missing entry or a read error counts as no
                    // usable cache in cacheOk below.
                    boolean isExpired = true;

                    try {
                        // The tag is set before the lookup on every cache-path call, so the later
                        // network response is written back by CacheInterceptor.
                        RequestTags.attachCacheTag(request);
                        body = cache.get(request);

                        if (body != null) {
                            // Freshness is the time since the cached response was received.
                            // Example: with maxAgeMillis 300000, an entry received 200000 ms ago
                            // is fresh and one received 300001 ms ago is expired; a diff exactly
                            // equal to maxAgeMillis still counts as fresh.
                            long diff = System.currentTimeMillis() - body.receivedResponseAtMillis();
                            LogUtils.log("新鲜度: " + diff);
                            isExpired = (diff > maxAgeMillis);
                            if (!isExpired) {
                                // The cached body goes through the same converter, type and
                                // annotations as the network path, so both deliver the same T.
                                final T postBody = (T) converter.responseBodyConverter(type, annotations).convert(body.body());
                                if (postBody != null) {
                                    final Response<T> success = Response.success(postBody);
                                    // bodyCall is kept even when it is not run now, because
                                    // NETWORK_ELSE_CACHE(8) replays it if the network request
                                    // fails.
                                    bodyCall = new Runnable() {
                                        @Override
                                        public void run() {
                                            LogUtils.log("缓存callback");
                                            callback.onResponse(CacheCall.this, success);
                                        }
                                    };

                                    // 只有不是NETWORK_ELSE_CACHE(8) 才会立即执行缓存callback
                                    if (cacheStrategy != 8) {
                                        LogUtils.log("命中缓存: " + body.toString());
                                        callbackExecutor.execute(bodyCall);
                                    } else {
                                        LogUtils.log("缓存策略NETWORK_ELSE_CACHE 不进行缓存callback");
                                    }
                                    // CACHE_ELSE_NETWORK(1)
                                    if (cacheStrategy == 1) {
                                        LogUtils.log("缓存策略CACHE_ELSE_NETWORK 有效时间内命中直接返回不再请求网络");
                                        // 有效时间内,命中.缓存.成功后,直接返回
                                        return;
                                    }
                                } else {
                                    // A null conversion drops the entry: body becomes null, so
                                    // cacheOk is false and bodyCall stays null.
                                    LogUtils.log("无效缓存");
                                    body.close();
                                    body = null;
                                }
                            } else {
                                // An expired body is closed but not set to null; isExpired stays
                                // true, so cacheOk is still false.
                                LogUtils.log("缓存过期");
                                body.close();
                            }
                        } else {
                            LogUtils.log("缓存没有找到");
                        }
                    } catch (Exception e) {
                        // A read or conversion error is only logged and printed, and control falls
                        // through to the network request with cacheOk false.
                        LogUtils.log("去读缓存出错");
                        if (body != null) {
                            body.close();
                        }
                        err = e;
                        err.printStackTrace();
                    }

                    // cacheOk holds only for a fresh entry that converted to a non-null value; it
                    // decides below whether CACHE_THEN_NETWORK(2) suppresses the network callback.
                    boolean cacheOk = err == null && body != null && !isExpired;

                    LogUtils.log("开始网络请求");
                    // Copied into a final local so the anonymous network callback can use it.
                    final Runnable finalBodyCall = bodyCall;
                    delegate.enqueue(new Callback<T>() {
                        @Override
                        public void onResponse(Call<T> call, final Response<T> response) {
                            LogUtils.log("请求成功");
                            // 如果有缓存并且缓存有效并且缓存策略为CACHE_THEN_NETWORK(2) 则不再进行回调
                            if (cacheStrategy == 2 && cacheOk) {
                                LogUtils.log("缓存策略CACHE_THEN_NETWORK 有效时间内命中缓存更新后不再callback");
                                return;
                            }

                            // When delegate.isCanceled() is true, the caller gets
                            // IOException("Canceled") instead of the response.
                            if (delegate.isCanceled()) {
                                // Unlike the other outcomes on this path, this failure is called
                                // directly on the network callback's thread rather than posted to
                                // callbackExecutor.
                                callback.onFailure(CacheCall.this, new IOException("Canceled"));
                            } else {
                                Runnable successCall = new Runnable() {
                                    @Override
                                    public void run() {
                                        // A non-2xx response is turned into an IOException
                                        // failure, so onResponse here receives only successful
                                        // network responses.
                                        if (response.isSuccessful()) {
                                            LogUtils.log("网络callback");
                                            callback.onResponse(CacheCall.this, response);
                                        } else {
                                            callback.onFailure(CacheCall.this, new IOException("Http code not in the range [200..300) "));
                                        }
                                    }
                                };

                                callbackExecutor.execute(successCall);
                            }
                        }

                        @Override
                        public void onFailure(Call<T> call, final Throwable t) {
                            LogUtils.log("请求失败" + t.getMessage());
                            // NETWORK_ELSE_CACHE(8) 下缓存有数据就走缓存数据，无缓存数据就走失败

                            if (cacheStrategy == 8 && finalBodyCall != null) {
                                LogUtils.log("缓存策略NETWORK_ELSE_CACHE 请求失败使用缓存回调");

                                // 这里之所以使用finalBodyCall
                                // 上面在缓存callback的时候会有一个缓存成功的判断
                                // 如果这里再进行判断就是多余的了
                                // 因为有缓存数据的时候才会赋值给finalBodyCall

                                callbackExecutor.execute(finalBodyCall);
                                return;
                            }

                            // Any other strategy, or NETWORK_ELSE_CACHE(8) without a usable cached
                            // value, passes the network error through unchanged.
                            Runnable errCall = new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailure(CacheCall.this, t);
                                }
                            };
                            callbackExecutor.execute(errCall);
                        }
                    });
                }
            };

            // The cache read, the conversion and the network enqueue all start off the caller's
            // thread.
            ioExecutor.execute(getCacheRunnable);
        }

        /**
         * A null callback is replaced by a no-op one, so the paths below need no null checks.
         */
        @Override
        public void enqueue(Callback<T> callback) {

            if (callback == null) {
                callback = new NoopCallback<>();
            }

            // Example: with noCacheParams {"refresh"}, a URL with ?refresh=1 sets executeNetwork
            // and goes to the network only.
            boolean executeNetwork = false;
            if (noCacheParams != null) {
                for (String param : noCacheParams) {
                    String paramValue = request.url().queryParameter(param);
                    if (StringUtils.isNotEmpty(paramValue)) {
                        executeNetwork = true;
                        break;
                    }
                }
            }
            // The cache path needs all three: no bypass parameter, a GET request and a positive
            // cacheStrategy; anything else, such as a POST, goes only to the network.
            if (!executeNetwork && request.method().equals("GET") && cacheStrategy > 0) {
                fetchWithCache(callback);
            } else {
                // This network-only path neither reads the cache nor tags the request.
                final Callback<T> finalCallback = callback;
                delegate.enqueue(new Callback<T>() {
                    @Override
                    public void onResponse(Call<T> call, final Response<T> response) {

                        Runnable successCall = new Runnable() {
                            @Override
                            public void run() {
                                // Here the cancel check runs inside the posted runnable, on
                                // callbackExecutor.
                                if (delegate.isCanceled()) {
                                    finalCallback.onFailure(CacheCall.this, new IOException("Canceled"));
                                } else {
                                    if (response.isSuccessful()) {
                                        LogUtils.log("网络callback");
                                        finalCallback.onResponse(CacheCall.this, response);
                                    } else {
                                        finalCallback.onFailure(CacheCall.this, new IOException("Http code not in the range [200..300) "));
                                    }
                                }
                            }
                        };

                        callbackExecutor.execute(successCall);
                    }

                    @Override
                    public void onFailure(Call<T> call, final Throwable t) {
                        Runnable errCall = new Runnable() {
                            @Override
                            public void run() {
                                finalCallback.onFailure(CacheCall.this, t);
                            }
                        };
                        callbackExecutor.execute(errCall);
                    }
                });
            }
        }

        @Override
        public Response<T> execute() throws IOException {
            return delegate.execute();
        }

        @Override
        public void cancel() {
            delegate.cancel();
        }

        @Override
        public boolean isCanceled() {
            return delegate.isCanceled();
        }

        @Override
        public boolean isExecuted() {
            return delegate.isExecuted();
        }

        /**
         * The copy shares executors, cache and noCacheParams, and wraps delegate.clone().
         */
        @Override
        public Call<T> clone() {
            // The new CacheCall reads its request and CacheConfig again from the cloned delegate
            // and the same annotations.
            return new CacheCall<>(callbackExecutor, ioExecutor, delegate.clone(), type, annotations, converter, cache, noCacheParams);
        }

        @Override
        public Request request() {
            return delegate.request();
        }

        @Override
        public Timeout timeout() {
            return delegate.timeout();
        }
    }
}
