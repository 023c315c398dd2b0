// Stand-in for the ad service SDK: the answer of a reward video preload.
package com.dratetia.support.ad.business.listener

interface PreloadCallback {
    fun success(zoneId: String)
    fun fail(errorCode: Int)
}
