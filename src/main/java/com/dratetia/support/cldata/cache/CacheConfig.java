package com.dratetia.support.cldata.cache;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

/**
 * Cache rule of a Retrofit service method, read by CacheCallAdapterFactory: cacheStrategy 1 is
 * CACHE_ELSE_NETWORK, 2 CACHE_THEN_NETWORK, 8 NETWORK_ELSE_CACHE; an entry is fresh for maxAge timeUnits.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CacheConfig {
    int cacheStrategy();

    long maxAge();

    TimeUnit timeUnit() default TimeUnit.SECONDS;
}
