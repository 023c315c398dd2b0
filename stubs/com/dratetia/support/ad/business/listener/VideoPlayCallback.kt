// Stand-in for the ad service SDK: the events of a reward video play.
package com.dratetia.support.ad.business.listener

interface VideoPlayCallback {
    fun show()
    fun adClick()
    fun adClose()
    fun complete()
    fun fail()
    fun success()
}
