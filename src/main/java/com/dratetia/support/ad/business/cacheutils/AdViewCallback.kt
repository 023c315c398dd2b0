package com.dratetia.support.ad.business.cacheutils

import com.dratetia.support.ad.business.AdItemView

/**
 * What AdViewPool reports about its ad views.
 */
interface AdViewCallback {
    fun onAdLoaded(adView: AdItemView)

    /**
     * size holds the width in pixels and the height in dp.
     */
    fun onAdExposed(adView: AdItemView, size: Pair<Int, Int>)

    fun onAdReleased(adView: AdItemView)
}
