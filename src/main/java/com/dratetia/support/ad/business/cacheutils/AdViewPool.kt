/*
 * Keeps a pool of preloaded ad views for one activity. loadAd stores the ad id, pool size and
 * callback, then preloadViews creates views and starts loading them until cacheSize are idle.
 * obtainView hands out the oldest idle view, moves it to the active list and tops the pool back
 * up. recycleActive destroys only handed-out views, while releaseAll destroys both lists and also
 * runs on the activity's ON_DESTROY.
 */
package com.dratetia.support.ad.business.cacheutils

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import android.view.View
import android.view.ViewGroup
import com.dratetia.support.ad.business.AdItemView
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.view.AdListenerAdapter
import com.dratetia.support.clutils.utils.DisplayUtils

/**
 * 广告缓存池。做了以下几件事：
 * 1. 预先加载广告
 * 2. 缓存加载好的广告
 * 3. 在依附的[Activity]中随着[Activity].onDestroy回收资源
 */
class AdViewPool(private val activity: FragmentActivity) {
    /**
     * Set by loadAd and read by every later preloadViews call, including those triggered from
     * obtainView.
     */
    private var adId: String = ""
    private var cacheSize: Int = 3
    private var listener: AdViewCallback? = null
    private val idleViews = mutableListOf<AdItemView>()
    private val activeViews = mutableListOf<AdItemView>()
    private var adSize: Int = 0

    init {
        // Registered once at construction, so the pool frees its views when the activity is
        // destroyed even without an explicit releaseAll.
        activity.lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                releaseAll()
            }
        })
    }

    fun loadAd(adId: String, cacheSize: Int, adSize: Int, listener: AdViewCallback?) {
        this.adId = adId
        this.cacheSize = cacheSize
        this.adSize = adSize
        this.listener = listener
        preloadViews()
    }

    /**
     * 预加载广告。
     */
    private fun preloadViews() {
        // The recursion stops once cacheSize views are idle, so one call fills the pool to
        // cacheSize.
        if (idleViews.size >= cacheSize) {
            return
        }

        // The view joins idleViews before its load finishes, so the count check above is met even
        // if loads fail or never call back.
        val adView = AdItemView(activity)
        idleViews.add(adView)
        adView.setup(10001, adSize)
        adView.load(activity, arrayOf(adId), object : AdListenerAdapter() {
            override fun onAdClicked() {
                listener?.onAdReleased(adView)
            }

            override fun onAdClosed() {
                listener?.onAdReleased(adView)
            }

            override fun onAdExposed() {
                listener?.onAdExposed(adView, adView.measureView())
            }

            override fun onAdLoaded(data: AdData) {
                listener?.onAdLoaded(adView = adView)
            }
        })
        preloadViews()
    }

    /**
     * 释放所有视图。
     */
    fun releaseAll() {
        //先释放显示中的视图，再释放后备的视图。
        activeViews.forEach { adView ->
            if (adView.parent != null) {
                (adView.parent as ViewGroup).removeAllViews()
            }
            adView.destroy()
        }
        activeViews.clear()
        idleViews.forEach { adView ->
            if (adView.parent != null) {
                (adView.parent as ViewGroup).removeAllViews()
            }
            adView.destroy()
        }
        idleViews.clear()
    }

    /**
     * 释放展示中的视图。
     */
    fun recycleActive() {
        activeViews.forEach { adView ->
            if (adView.parent != null) {
                (adView.parent as ViewGroup).removeAllViews()
            }
            adView.destroy()
        }
        activeViews.clear()
    }

    /**
     * 获得广告视图。
     */
    fun obtainView(): View? {
        if (idleViews.size > 0) {
            // Example with cacheSize 3: three views are idle, one is taken and becomes active, and
            // preloadViews then builds one new view, leaving three idle again.
            val adView = idleViews[0]
            if (adView.parent != null) {
                (adView.parent as ViewGroup).removeAllViews()
            }
            idleViews.remove(adView)
            activeViews.add(adView)
            preloadViews()
            return adView
        } else {
            // An empty pool returns null but starts refilling, so a later call can succeed.
            preloadViews()
            return null
        }
    }

    /**
     * 测量视图的宽度和高度。
     */
    private fun View.measureView(): Pair<Int, Int> {
        // UNSPECIFIED specs with size 0 let the view report its natural size, which is passed to
        // the exposure callback.
        val spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        measure(spec, spec)
        return measuredWidth to DisplayUtils.pxToDp(measuredHeight)
    }
}
