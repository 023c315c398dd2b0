package com.dratetia.support.ad.business.cacheutils

import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.dratetia.support.ad.AdLoader
import com.dratetia.support.ad.business.AdItemView
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.clutils.utils.DisplayUtils
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi")
class AdViewPoolTest {
    val c = Robolectric.buildActivity(FragmentActivity::class.java).setup()
    val pool = AdViewPool(c.get())
    val ev = mutableListOf<Pair<String, AdItemView>>()

    // loadAd preloads four, obtainView hands out the oldest and refills, callbacks, recycleActive, activity destroy.
    @Test fun poolPreloadsHandsOutAndReleasesViews() {
        AdLoader.inventory["z"] = AdData("z")
        pool.loadAd("z", 4, 0, object : AdViewCallback {
            override fun onAdLoaded(adView: AdItemView) { ev += "L" to adView }
            override fun onAdExposed(adView: AdItemView, size: Pair<Int, Int>) { ev += "$size" to adView }
            override fun onAdReleased(adView: AdItemView) { ev += "R" to adView }
        })
        val l = ev.filter { it.first == "L" }.map { it.second }
        assertEquals(4, l.toSet().size)
        assertEquals(List(4) { listOf("L", "(${l[it].measuredWidth}, ${DisplayUtils.pxToDp(l[it].measuredHeight)})") }.flatten(), ev.map { it.first })
        val v = pool.obtainView() as AdItemView
        assertSame(l[0], v); assertEquals(10, ev.size)
        ev.clear(); v.getChildAt(0).performClick(); v.getChildAt(1).performClick()
        assertEquals(listOf("R" to v, "R" to v), ev)
        val f = FrameLayout(c.get()).apply { addView(v); addView(pool.obtainView()) }
        pool.recycleActive()
        assertEquals(0, f.childCount + v.childCount)
        val w = pool.obtainView() as AdItemView
        c.destroy()
        assertTrue((l + w).all { it.childCount == 0 })
    }

    // An empty pool answers null and starts loading.
    @Test fun emptyPoolAnswersNullAndStartsLoading() {
        assertNull(pool.obtainView()); assertTrue(pool.obtainView() is AdItemView)
    }

    // Both cache observers release on ON_DESTROY without a throw.
    @Test fun cachesReleasedOnDestroy() {
        c.get().lifecycle.run { addObserver(AdViewCacheObserver(AdViewCache())); addObserver(AdViewCacheBackupObserver(AdViewCacheBackup())) }
        c.destroy()
    }
}
