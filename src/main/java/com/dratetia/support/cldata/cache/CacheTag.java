package com.dratetia.support.cldata.cache;

/**
 * Request tag that marks a response for CacheInterceptor to store.
 */
final class CacheTag {
}
