package org.cocos2dx.javascript.web

import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import cn.eclicks.adstatistic.helper.stat.StatReporter
import cn.eclicks.adstatistic.video.VideoAdStatistic
import com.dratetia.support.ad.AdLoader
import com.dratetia.support.ad.business.listener.EncourageVideoListener
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.data.CLAdData
import com.dratetia.support.ad.ui.activity.DownloadRewardActivity
import com.dratetia.support.clwebview.CLWebViewCallbackMsg
import org.cocos2dx.javascript.extra.ad.CommonBrowserAdHelper
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BrowserBridgeTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var f: CommonBrowserFragment

    /**
     * The inventory is shared across tests, so it is emptied before each screen opens.
     */
    @Before fun open() {
        AdLoader.inventory.clear()
        CommonBrowserActivity.enter(app, "https://h5.test/page")
        f = Robolectric.buildActivity(CommonBrowserActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
            .supportFragmentManager.fragments.single() as CommonBrowserFragment
    }

    /**
     * Returns the handler's boolean plus the last evaluated script. A call that evaluates nothing
     * therefore shows the previous script again.
     */
    private fun go(u: String) = "${f.webView.actionHandler!!(Uri.parse("clwebview://$u"))} ${shadowOf(f.webView).lastEvaluatedJavascript}"

    @Test fun screenLoadsPageAndItsClientRoutesBridgeUris() {
        val w = shadowOf(f.webView)
        assertEquals("https://h5.test/page", w.lastLoadedUrl)
        assertEquals(View.GONE, f.progressBar.visibility)
        val q = object : WebResourceRequest {
            var u = ""
            override fun getUrl() = Uri.parse(u)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // Feeds one URL to the web view client. true means the client consumed it instead of
        // letting the web view load it.
        val r = { s: String -> q.u = s; w.webViewClient.shouldOverrideUrlLoading(f.webView, q) }
        assertTrue(r("clwebview://encourageVideo/check#cb0")); assertEquals("cb0({})", w.lastEvaluatedJavascript)
        // With no fragment there is no callback to answer, but the URI is still consumed and
        // cb0({}) remains the last script.
        assertTrue(r("clwebview://encourageVideo/check")); assertEquals("cb0({})", w.lastEvaluatedJavascript)
        // An https page URL, the alert module and an unknown module are all left to the web view,
        // and none of them evaluates a script.
        assertFalse(r("https://h5.test/encourageVideo/check#cb1") || r("clwebview://alert/x#cb1") || r("clwebview://other/check#cb1"))
        assertEquals("cb0({})", w.lastEvaluatedJavascript)
    }

    @Test fun encourageVideoCheckPlayAndStartAnswerByZone() {
        AdLoader.inventory["z1"] = AdData("z1"); VideoAdStatistic.zoneIds = "z0,z1"; VideoAdStatistic.tracked.clear()
        assertEquals("true c({\"ids\":\"z0,z1\"})", go("encourageVideo/check?ids=z0,z1&checkIdsCallback=c#f"))
        // A check without ids answers the fallback f instead of checkIdsCallback.
        assertEquals("true f({})", go("encourageVideo/check?checkIdsCallback=c#f"))
        VideoAdStatistic.zoneIds = "z0"
        assertEquals("true c({\"ids\":\"\"})", go("encourageVideo/check?ids=z0&checkIdsCallback=c#f"))
        // Play answers result 1 for z1, which is in AdLoader.inventory, and -2 for z0, which is
        // not.
        assertEquals("true p({\"result\":\"1\"})", go("encourageVideo/play?id=z1&playEncourageVideoCallback=p#f"))
        assertEquals("true p({\"result\":\"-2\"})", go("encourageVideo/play?id=z0&playEncourageVideoCallback=p#f"))
        assertEquals(listOf("3", "4", "3"), VideoAdStatistic.tracked)
        StatReporter.setRewardZoneId("z1")
        // With the reward zone set to z1, starting z0,z1 answers 1 plus an empty sdkExt. With z0
        // as both the zone and the reward zone, start answers a bare 0.
        assertEquals("true s({\"result\":\"1\",\"sdkExt\":\"\"})", go("encourageVideo/start?zoneId=z0,z1&adVideoCallBackName=s#f"))
        StatReporter.setRewardZoneId("z0")
        assertEquals("true s({\"result\":\"0\"})", go("encourageVideo/start?zoneId=z0&adVideoCallBackName=s#f"))
        assertEquals("true f({})", go("encourageVideo/start?adVideoCallBackName=s#f"))
        // An unknown action returns false and evaluates nothing, so the last script is still the
        // earlier f({}).
        assertEquals("false f({})", go("encourageVideo/stop#g"))
    }

    @Test fun rewardDownloadRetriesFailedIdsThenDownloadsStoredAdForResult() {
        // d1 names a package that is not installed, d2 names this app's own package, and d3 has a
        // deep link nothing can open.
        listOf(CLAdData("d1", openType = 2, downloadUrl = "u", packageName = "no.such.app"),
            CLAdData("d2", openType = 2, downloadUrl = "u", packageName = app.packageName),
            CLAdData("d3", openType = 3, downloadUrl = "u", deepLink = "nope://x")).forEach { AdLoader.inventory[it.id] = it }
        assertEquals("true c({\"ids\":\"d1,d3\"})", go("rewardDownload/check?ids=d1,d3&checkIdsCallback=c#f"))
        // The answer depends on earlier checks as well as on the ids: d1 came back in the first
        // check but not in this one.
        assertEquals("true c({\"ids\":\"\"})", go("rewardDownload/check?ids=d1,d2&checkIdsCallback=c#f"))
        assertEquals("true c({\"ids\":\"\"})", go("rewardDownload/check?ids=nn&checkIdsCallback=c#f"))
        assertEquals("true f({})", go("rewardDownload/check?checkIdsCallback=c#f"))
        val a = shadowOf(f.requireActivity())
        // Downloading d2 starts no activity, since the next started activity read below is d3's.
        go("rewardDownload/download?id=d2&downloadCallback=d#f")
        // The download call answers only the fallback. downloadCallback d stays pending until the
        // activity result arrives.
        assertEquals("true f({})", go("rewardDownload/download?id=d3&downloadCallback=d&rewardContent=R#f"))
        val i = a.nextStartedActivity
        assertEquals(DownloadRewardActivity::class.java.name, i.component!!.className)
        assertEquals("d3 R", i.getStringExtra("ad_id") + " " + i.getStringExtra("reward_content"))
        a.receiveResult(i, 102, null)
        assertEquals("d({\"result\":\"3\"})", shadowOf(f.webView).lastEvaluatedJavascript)
    }

    @Test fun activityResultCodesAnswerTheWaitingCallbackOnce() {
        val w = shadowOf(f.webView)
        // For play, codes 61 to 64 map to 1, 0, -1 and -2, and 60 maps to -1. Each pending
        // callback is answered by the result that follows it.
        for ((c, r) in listOf(61 to "1", 62 to "0", 63 to "-1", 64 to "-2", 60 to "-1")) {
            go("encourageVideo/play?playEncourageVideoCallback=p#f"); f.onActivityResult(52313, c, null)
            assertEquals("p({\"result\":\"$r\"})", w.lastEvaluatedJavascript)
        }
        // For download, codes 100 to 104 map to results 1 to 5, and 0 maps to 2.
        for ((c, r) in listOf(100 to "1", 101 to "2", 102 to "3", 103 to "4", 104 to "5", 0 to "2")) {
            go("rewardDownload/download?downloadCallback=d#f"); f.onActivityResult(55312, c, null)
            assertEquals("d({\"result\":\"$r\"})", w.lastEvaluatedJavascript)
        }
        f.onActivityResult(55312, 100, null); f.onActivityResult(52313, 61, null)
        // The two results above arrive with nothing pending. The play call here answers f({})
        // itself, and request code 1 leaves p unanswered, so f({}) is still the last script.
        go("encourageVideo/play?playEncourageVideoCallback=p#f"); f.onActivityResult(1, 61, null)
        assertEquals("f({})", w.lastEvaluatedJavascript)
    }

    @Test fun bannerCheckKeepsImageAdsWithPictures() {
        // Only b1 and b4 survive the banner check. b2 has a blank second field, b3 has showType 2,
        // and b5 is a plain AdData.
        listOf(CLAdData("b1", "u", showType = 1), CLAdData("b2", " ", showType = 3),
            CLAdData("b3", "u", showType = 2), CLAdData("b4", "u", showType = 3), AdData("b5", "u"))
            .forEach { AdLoader.inventory[it.id] = it }
        val h = CommonBrowserAdHelper(f.webView, f)
        h.checkBannerAd("b1,b2,b3,b4,b5", CLWebViewCallbackMsg.build("bn"))
        assertEquals("bn({\"ids\":\"b1,b4\"})", shadowOf(f.webView).lastEvaluatedJavascript)
        // An empty id list answers bn with an empty ids string, not the fallback.
        h.checkBannerAd("", CLWebViewCallbackMsg.build("bn"))
        assertEquals("bn({\"ids\":\"\"})", shadowOf(f.webView).lastEvaluatedJavascript)
    }

    @Test fun videoWrapperLoadsThenPlaysAndPassesErrorCodes() {
        AdLoader.inventory["v"] = AdData("v"); StatReporter.setRewardZoneId("v"); StatReporter.reported.clear()
        val got = mutableListOf<String>()
        var zone: String? = null
        val l = object : EncourageVideoListener() {
            // moves the reward zone between load and play, so the play fails
            override fun setSuccess(s: Boolean) { super.setSuccess(s); zone?.let { StatReporter.setRewardZoneId(it) } }
            override fun onClick() {}
            override fun onClose() { got += "close" }
            override fun onError(e: Int) { got += "e$e" }
            override fun onSuccess() { got += "ok" }
        }
        val v = VideoWrapper(f.requireActivity())
        v.startEncourageVideoAd(l); assertTrue(l.isSuccess)
        // The first start succeeded (ok, close). This one moves the reward zone during setSuccess
        // and reports error 3. The next start, with the zone still gone, reports error 1.
        zone = "gone"; v.startEncourageVideoAd(l); assertFalse(l.isSuccess)
        v.startEncourageVideoAd(l)
        assertEquals(listOf("ok", "close", "e3", "e1"), got)
        assertEquals(listOf("3", "4", "3"), StatReporter.reported)
    }
}
