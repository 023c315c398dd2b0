// Stand-in for the ad service SDK: the ad loader, answering at once from an inventory a run fills.
package com.dratetia.support.ad

import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.load.AdLoadListener
import com.dratetia.support.ad.load.AdLoadStrategy

object AdLoader {
    /**
     * The ads the service has, by id.
     */
    val inventory = mutableMapOf<String, AdData>()

    @JvmStatic
    @JvmOverloads
    fun load(
        ids: Array<String>,
        listener: AdLoadListener,
        strategy: AdLoadStrategy = AdLoadStrategy.Cache,
        force: Boolean = false
    ) {
        if (ids.all { it.isBlank() }) {
            listener.onLoadFailed(ids, "no ad id", null)
            return
        }
        val ads = ids.mapNotNull { inventory[it] }
        if (ads.isEmpty()) {
            listener.onLoadEmpty()
        } else {
            listener.onLoadSuccessful(ads)
        }
    }
}
