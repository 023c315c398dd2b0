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

    fun load(zoneId: String, listener: RewardVideoLoadListener) {
        if (AdLoader.inventory.containsKey(zoneId)) {
            loaded.add(zoneId)
            listener.success(zoneId)
        } else {
            listener.fail(1)
        }
    }

    fun play(zoneId: String, listener: RewardVideoPlayListener) {
        if (zoneId in loaded) {
            listener.show()
            listener.success()
            listener.complete()
            listener.adClose()
        } else {
            listener.fail()
        }
    }

    fun preloadEncourageVideo(zoneIds: String, callback: PreloadCallback) {
        val zoneId = zoneIds.split(",").firstOrNull { AdLoader.inventory.containsKey(it) }
        if (zoneId != null) {
            loaded.add(zoneId)
            callback.success(zoneId)
        } else {
            callback.fail(1)
        }
    }

    /** Plays the video whose callback setVideoCallBack registered last. */
    fun playEncourageVideo(requestCode: Int) {
        this.requestCode = requestCode
        val (id, callback) = video ?: return
        if (AdLoader.inventory.containsKey(id)) {
            callback.show()
            callback.success()
            callback.complete()
            callback.adClose()
        } else {
            callback.fail()
        }
    }

    fun setVideoCallBack(id: String, callback: VideoPlayCallback) {
        video = id to callback
    }
}
