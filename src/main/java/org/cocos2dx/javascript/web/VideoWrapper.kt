/*
 * Loads and then plays a reward video through one wrapper and forwards each outcome to an
 * EncourageVideoListener. A load success resets isSuccess and starts playback, a load failure
 * passes its error code on, and a play failure sends code 3. The wrapper reports "3" before
 * playing, "4" on success and "5" on click.
 */
package org.cocos2dx.javascript.web

import android.app.Activity
import cn.eclicks.adstatistic.helper.stat.StatReporter
import com.dratetia.support.ad.business.listener.EncourageVideoListener
import com.dratetia.support.ad.business.listener.RewardVideoLoadListener
import com.dratetia.support.ad.business.listener.RewardVideoPlayListener
import com.dratetia.support.ad.business.wrapper.MixedRewardVideoPlayWrapper

class VideoWrapper(private val activity: Activity) {

    /**
     * The wrapper is created on first use without synchronization, so it must only be touched from
     * one thread, and it lives as long as this object.
     */
    private val wrapper by lazy(LazyThreadSafetyMode.NONE) {
        MixedRewardVideoPlayWrapper(activity)
    }

    fun startEncourageVideoAd(listener: EncourageVideoListener) {
        wrapper.load(StatReporter.getRewardZoneId(),
                object : RewardVideoLoadListener {
                    override fun success(zoneId: String) {
                        // Resetting the flag here means it turns true only when the play callback
                        // reports success.
                        listener.isSuccess = false
                        // The zone id is read from StatReporter again rather than taken from the
                        // callback's zoneId parameter.
                        playRewardVideoAd(StatReporter.getRewardZoneId(), listener)
                    }

                    override fun fail(errorCode: Int) {
                        listener.onError(errorCode)
                    }
                }
        )
    }

    private fun playRewardVideoAd(zoneId: String, listener: EncourageVideoListener) {
        StatReporter.report("3")
        wrapper.play(zoneId,
                object : RewardVideoPlayListener {
                    override fun success() {
                        StatReporter.report("4")
                        listener.isSuccess = true
                        listener.onSuccess()
                    }

                    // Show and complete events are ignored, and only success sets isSuccess and
                    // notifies the listener.
                    override fun show() {}

                    override fun fail() {
                        listener.onError(3)
                    }

                    override fun adClick() {
                        listener.onClick()
                        StatReporter.report("5")
                    }

                    override fun complete() {}

                    override fun adClose() {
                        listener.onClose()
                    }
                })
    }
}
