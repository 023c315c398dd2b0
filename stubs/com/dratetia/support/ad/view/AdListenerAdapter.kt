// Stand-in for the ad service SDK: the ad view listener with no-op defaults.
package com.dratetia.support.ad.view

import com.dratetia.support.ad.data.AdData

open class AdListenerAdapter {
    open fun onAdLoaded(data: AdData) {}
    open fun onAdExposed() {}
    open fun onAdClicked() {}
    open fun onAdClosed() {}
}
