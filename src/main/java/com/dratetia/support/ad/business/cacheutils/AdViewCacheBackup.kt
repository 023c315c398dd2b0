/*
 * Keeps a separate list of string-keyed ad views. releaseAll clears each view's parent of
 * children, destroys the view and then empties the list.
 */
package com.dratetia.support.ad.business.cacheutils

import android.view.ViewGroup
import com.dratetia.support.ad.business.AdItemView

class AdViewCacheBackup {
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
