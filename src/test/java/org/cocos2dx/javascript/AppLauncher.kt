package org.cocos2dx.javascript

import android.view.View
import com.dratetia.support.push.PushManager
import org.cocos2dx.javascript.web.CommonBrowserActivity
import org.cocos2dx.javascript.web.CommonBrowserFragment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app under Robolectric: the manifest's application boots, the browser screen opens on
 * the URL given as -Durl=..., and what the screen holds is printed. Not part of the test suite:
 * mvn -B -q test -Dtest=AppLauncher -Durl=https://example.com/
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        println("application: ${app.javaClass.name}")
        val push = PushManager.getInstance()
        println("push platform: ${push.platform}, device token: ${push.getDeviceToken(app)}")

        CommonBrowserActivity.enter(app, System.getProperty("url", "https://example.com/"))
        val intent = shadowOf(app).nextStartedActivity
        val activity = Robolectric.buildActivity(CommonBrowserActivity::class.java, intent).setup().get()
        val fragment = activity.supportFragmentManager.fragments.single() as CommonBrowserFragment
        println("screen: ${activity.javaClass.simpleName}")
        println("web view: ${fragment.webView.javaClass.simpleName} loaded ${shadowOf(fragment.webView).lastLoadedUrl}")
        val bar = fragment.progressBar
        println("download progress bar: ${if (bar.visibility == View.VISIBLE) "shown at ${bar.progress}%" else "hidden"}")
    }
}
