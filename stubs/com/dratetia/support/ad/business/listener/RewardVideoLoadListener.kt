// Stand-in for the ad service SDK: the answer of a reward video load.
package com.dratetia.support.ad.business.listener

interface RewardVideoLoadListener {
    fun success(zoneId: String)
    fun fail(errorCode: Int)
}
