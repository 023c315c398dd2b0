// Stand-in for the ad service SDK: loads and plays reward videos; a zone has a video when AdLoader.inventory has its id.
package com.dratetia.support.ad.business.wrapper

import android.app.Activity
import com.dratetia.support.ad.AdLoader
import com.dratetia.support.ad.business.listener.PreloadCallback
import com.dratetia.support.ad.business.listener.RewardVideoLoadListener
import com.dratetia.support.ad.business.listener.RewardVideoPlayListener
import com.dratetia.support.ad.business.listener.VideoPlayCallback

class MixedRewardVideoPlayWrapper(private val activity: Activity) {
    private val loaded = mutableSetOf<String>()
    private var requestCode = 0
    private var video: Pair<String, VideoPlayCallback>? = null

    fun load(zoneId: String, l: RewardVideoLoadListener) {
        if (AdLoader.inventory.containsKey(zoneId)) {
            loaded.add(zoneId)
            l.success(zoneId)
        } else {
            l.fail(1)
        }
    }

    fun play(zoneId: String, l: RewardVideoPlayListener) {
        if (zoneId in loaded) {
            l.show()
            l.success()
            l.complete()
            l.adClose()
        } else {
            l.fail()
        }
    }

    fun preloadEncourageVideo(zoneIds: String, cb: PreloadCallback) {
        val zoneId = zoneIds.split(",").firstOrNull { AdLoader.inventory.containsKey(it) }
        if (zoneId != null) {
            loaded.add(zoneId)
            cb.success(zoneId)
        } else {
            cb.fail(1)
        }
    }

    /** Plays the video whose callback setVideoCallBack registered last. */
    fun playEncourageVideo(requestCode: Int) {
        this.requestCode = requestCode
        val (id, cb) = video ?: return
        if (AdLoader.inventory.containsKey(id)) {
            cb.show()
            cb.success()
            cb.complete()
            cb.adClose()
        } else {
            cb.fail()
        }
    }

    fun setVideoCallBack(id: String, cb: VideoPlayCallback) {
        video = id to cb
    }
}
