/*
 * Releases the given AdViewCache once the observed lifecycle reaches ON_DESTROY, destroying every
 * view it holds.
 */
package com.dratetia.support.ad.business.cacheutils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

class AdViewCacheObserver(private val cache: AdViewCache) : LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        cache.releaseAll()
    }
}
