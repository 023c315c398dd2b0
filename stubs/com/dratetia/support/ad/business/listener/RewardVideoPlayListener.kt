// Stand-in for the ad service SDK: the events of a reward video play.
package com.dratetia.support.ad.business.listener

interface RewardVideoPlayListener {
    fun success()
    fun show()
    fun fail()
    fun adClick()
    fun complete()
    fun adClose()
}
