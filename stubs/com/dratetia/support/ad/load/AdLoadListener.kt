// Stand-in for the ad service SDK: the answer of an ad load.
package com.dratetia.support.ad.load

import com.dratetia.support.ad.data.AdData

interface AdLoadListener {
    fun onLoadSuccessful(ad: List<AdData>)
    fun onLoadFailed(ids: Array<String>, errorMessage: String?, throwable: Throwable?)
    fun onLoadEmpty()
}
