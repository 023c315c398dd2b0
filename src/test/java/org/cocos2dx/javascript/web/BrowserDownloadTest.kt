/*
 * Checks the browser screen's download progress bar against a MockWebServer. open writes a
 * download whitelist into the online_config preferences and then opens two screens, one on an
 * h5.test page and one on another host. fetch hands a server URL to that screen's download
 * listener and idles the main looper until its condition holds. Files land in filesDir/downloads
 * under their path name, and toasts report completion or failure.
 */
package org.cocos2dx.javascript.web

import android.os.Looper
import android.view.View
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BrowserDownloadTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()
    /**
     * The body is 20,480 zero bytes. Throttled to 10,240 bytes per 400 ms, it is still part-way
     * done on some polls.
     */
    private val body = MockResponse().setBody(Buffer().write(ByteArray(20480)))
    private lateinit var w: CommonBrowserFragment
    private lateinit var o: CommonBrowserFragment

    @Before fun open() {
        app.getSharedPreferences("online_config", 0).edit()
            .putString("web_download_progress_white_list", "[\"https://a.test\",\"https://h5.test/x\"]").commit()
        val (a, b) = listOf("http://h5.test/page", "https://other.test/page").map {
            CommonBrowserActivity.enter(app, it)
            Robolectric.buildActivity(CommonBrowserActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
                .supportFragmentManager.fragments.single() as CommonBrowserFragment
        }
        w = a; o = b
    }

    @After fun stop() = server.shutdown()

    private fun fetch(f: CommonBrowserFragment, path: String, done: () -> Boolean) {
        shadowOf(f.webView).downloadListener.onDownloadStart(server.url(path).toString(), "", "", "", 0)
        // Allows up to 400 rounds of 25 ms, about ten seconds, before failing with the path as the
        // message.
        for (i in 1..400) { shadowOf(Looper.getMainLooper()).idle(); if (done()) return; Thread.sleep(25) }
        fail(path)
    }

    @Test fun whitelistedPageShowsDownloadMovingToCompletion() {
        server.enqueue(body.throttleBody(10240, 400, TimeUnit.MILLISECONDS))
        val bar = w.progressBar
        var mid = false
        // mid records that some poll saw progress strictly between 0 and 100, meaning the bar
        // passed through real intermediate values.
        fetch(w, "/app.apk") { mid = mid || bar.progress in 1..99; bar.progress == 100 }
        assertTrue(mid); assertEquals(View.GONE, bar.visibility)
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast())
        assertEquals(20480L, File(app.filesDir, "downloads/app.apk").length())
        // the next download is tracked too
        server.enqueue(body)
        fetch(w, "/next.apk") { ShadowToast.shownToastCount() == 2 }
    }

    @Test fun failureFreesTheBarAndOtherPagesShowNone() {
        // The server answers in the order below: o.apk gets the body, missing.apk gets the 404,
        // and b.apk gets the body again.
        server.enqueue(body); server.enqueue(MockResponse().setResponseCode(404)); server.enqueue(body)
        fetch(o, "/o.apk") { File(app.filesDir, "downloads/o.apk").length() == 20480L }
        fetch(w, "/missing.apk") { ShadowToast.getTextOfLatestToast() == "下载失败, 请重试" }
        // After the failure the bar is back at 0, and the next download on the same page still
        // reaches 100.
        assertEquals(0, w.progressBar.progress)
        fetch(w, "/b.apk") { w.progressBar.progress == 100 }
        assertEquals(View.GONE, o.progressBar.visibility)
        assertEquals(0, o.progressBar.progress)
    }
}
