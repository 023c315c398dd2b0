/*
 * Holds ad views keyed by string. On releaseAll it detaches each one by clearing its parent's
 * children, destroys it and empties the list.
 */
package com.dratetia.support.ad.business.cacheutils

import android.view.ViewGroup
import com.dratetia.support.ad.business.AdItemView

class AdViewCache {
    private val entries = mutableListOf<Pair<String, AdItemView>>()

    fun releaseAll() {
        entries.forEach {
            it.second.let { adView ->
                adView.run {
                    if (parent != null) {
                        (parent as ViewGroup).removeAllViews()
                    }
                    destroy()
                }
            }
        }
        entries.clear()
    }
}
