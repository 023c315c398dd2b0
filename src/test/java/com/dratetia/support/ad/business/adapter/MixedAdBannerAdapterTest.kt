package com.dratetia.support.ad.business.adapter

import android.os.Looper.getMainLooper
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.dratetia.support.ad.business.R
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.view.AdContainer
import com.dratetia.support.ad.view.AdImageWrapperView
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class MixedAdBannerAdapterTest {
    val s = MockWebServer().apply { repeat(20) { enqueue(MockResponse()) } }
    val u = s.url("/")
    val a = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    val p = ViewPager(a)
    val ad = MixedAdBannerAdapter(AdContainer(a).apply { addView(p); a.setContentView(this) }).also { p.adapter = it }
    fun pages() = shadowOf(getMainLooper()).idle().let {
        List(p.childCount) { p.getChildAt(it).let { v -> v to v.findViewById<AdImageWrapperView>(R.id.banner_ad_wrapper).adData!! } }
    }

    // Three ads: endless pages with image, label and link; known id replaced in place, new id rebuilds, release.
    @Test fun threeAdsGiveEndlessPages() {
        ad.setAds(listOf("a", "b", "c").map { AdData(it, "${u}$it", "${u}$it") })
        assertEquals(listOf("a", "b"), pages().map { it.second.id })
        assertEquals(setOf("/a", "/b"), List(2) { s.takeRequest(5, SECONDS)?.path }.toSet())
        assertEquals("b", ad.getAd(7)!!.id)
        p.setCurrentItem(7, false)
        assertEquals(setOf("a", "b", "c"), pages().map { it.second.id }.toSet())
        // pages the pager destroys are not kept
        assertEquals(pages().map { it.first }.toSet(), MixedAdBannerAdapter::class.java.getDeclaredField("itemViews").apply { isAccessible = true }.get(ad).let { (it as List<*>).toSet() })
        pages()[1].let { it.first.performClick(); assertEquals(it.second.link, shadowOf(a).nextStartedActivity.dataString) }
        val v = pages().map { it.first }; val b2 = AdData("b", "${u}b2")
        ad.addAds(listOf(b2))
        assertSame(b2, ad.getAd(7)); assertEquals(v, pages().map { it.first })
        ad.addAds(listOf(AdData("d")))
        assertEquals("d", ad.getAd(7)!!.id); assertTrue(pages().none { it.first in v })
        ad.releaseItems()
        assertTrue(pages().none { it.first.hasOnClickListeners() || it.first.findViewById<ImageView>(R.id.banner_image).tag != null })
    }

    // One ad: the same id rebinds the shown page (image, label, click); no ads: no pages.
    @Test fun oneAdRebindsInPlaceAndNoAdsGiveNoPages() {
        ad.setAds(listOf(AdData("a", "${u}a")))
        val v = pages().single().first; assertEquals("/a", s.takeRequest(5, SECONDS)?.path)
        val a2 = AdData("a", "${u}a2", "${u}a2")
        ad.addAds(listOf(a2))
        assertEquals(v to a2, pages().single()); assertEquals("/a2", s.takeRequest(5, SECONDS)?.path)
        v.performClick(); assertEquals("${u}a2", shadowOf(a).nextStartedActivity.dataString)
        ad.setAds(listOf())
        assertEquals(0, pages().size); assertNull(ad.getAd(0))
    }
}
