package com.dratetia.support.push

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import com.dratetia.support.push.base.BasePush
import com.dratetia.support.push.base.PushIntentHandler
import com.dratetia.support.push.core.*
import com.xiaomi.mipush.sdk.PushMessageReceiver
import org.cocos2dx.javascript.web.CommonBrowserActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

private val B = CommonBrowserActivity::class.java.name

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app = RuntimeEnvironment.getApplication()
    private val pm = PushManager.getInstance()
    private val ev = mutableListOf<List<Any?>>()
    private val rec = object : PushListener {
        override fun onPassThroughMessage(m: PassThroughMessage) { ev += listOf("p", m.content, m.extra) }
        override fun onNotificationMessageClicked(m: NotificationMessage) { ev += listOf("c", m.link, m.data) }
        override fun onNotificationMessageArrived(m: NotificationMessage) { ev += listOf("a", m.link, m.data) }
        override fun onRegisterResult(p: Int, t: String?) { ev += listOf("r", p, t) }
    }
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun send(type: String, f: Intent.() -> Unit) {
        app.sendBroadcast(Intent(PushMessageReceiver.ACTION).setPackage(app.packageName).putExtra("type", type).apply(f)); idle()
    }
    private fun content(type: String, c: String) = send(type) { putExtra("content", c) }
    private fun handler(i: Intent) = Robolectric.buildActivity(PushIntentHandler::class.java, i).create().get()
    private fun opened() = shadowOf(app).nextStartedActivity?.let { it.component!!.className + " " + it.getStringExtra("url") }
    private fun listen() { pm.init(app, rec); idle(); ev.clear() }

    // the app starts the built-in push on a device that is not a Xiaomi one
    @Test fun appStartsBuiltInPush() {
        assertEquals(1, pm.platform)
        assertNotNull(pm.getDeviceToken(app))
    }

    // Xiaomi device: platform 2, register result with the reg id, built-in push stopped; back off Xiaomi: same built-in token
    @Test fun startOnXiaomiAndBack() {
        val t = pm.getDeviceToken(app)
        ShadowBuild.setManufacturer("Xiaomi")
        pm.init(app, rec); idle()
        val id = pm.getDeviceToken(app)!!
        assertTrue(id.startsWith("mi-app-id-"))
        assertEquals(2, pm.platform)
        BasePush().init(app)
        assertEquals(listOf(listOf("r", 2, id)), ev)
        ShadowBuild.setManufacturer("Google"); ev.clear()
        pm.init(app, rec); idle()
        assertEquals(listOf(listOf("r", 1, t)), ev)
        assertEquals(t, pm.getDeviceToken(app))
    }

    // a clicked Xiaomi notification opens its link in the app's browser screen
    @Test fun xiaomiClickOpensBrowser() {
        content("clicked", """{"L":"https://x.cn/a","n":"1"}""")
        assertEquals("$B https://x.cn/a", opened())
    }

    // receiver: pass-through as is, JSON without (non-empty) "L" or non-JSON dropped, register result code and first argument
    @Test fun receiverBranches() {
        listen()
        send("pass_through") { putExtra("content", "raw{").putExtra("extra", Bundle().apply { putString("k", "v") }) }
        content("arrived", """{"L":"u","n":1}""")
        content("clicked", """{"n":1}""")
        content("clicked", "no json")
        content("arrived", """{"L":""}""")
        content("arrived", "no json")
        send("register") { putExtra("result_code", 5L).putStringArrayListExtra("arguments", arrayListOf("x")) }
        send("register") { putStringArrayListExtra("arguments", arrayListOf("id1", "id2")) }
        send("register") {}
        assertEquals(listOf(listOf("p", "raw{", mapOf("k" to "v")), listOf("a", "u", mapOf("L" to "u", "n" to "1")),
            listOf("r", 2, "id1"), listOf("r", 2, null)), ev)
        // no listener yet: a pass-through is dropped, the receiver does not throw
        PushManager::class.java.getDeclaredField("listener").apply { isAccessible = true }.set(pm, null)
        send("pass_through") { putExtra("content", "x") }
    }

    // a clicked built-in notification opens its link, the handler finishes; no link opens nothing
    @Test fun handlerOpensBrowser() {
        val u = Uri.parse("app://push")
        assertTrue(handler(Intent().setData(u).putExtra("extras", """{"L":"https://x.cn/b"}""")).isFinishing)
        assertEquals("$B https://x.cn/b", opened())
        handler(Intent().setData(u))
        assertNull(opened())
    }

    // handler: intent extras win over the URI's, JSON keys over extras, bad JSON ignored, no data URI only finishes
    @Test fun handlerBranches() {
        listen()
        val u = Uri.parse("app://push?extras=" + Uri.encode("""{"L":"q","k":"u"}"""))
        handler(Intent().setData(u).putExtra("k", "i").putExtra("extras", """{"L":"e"}""").putExtra("n", 3))
        handler(Intent().setData(u).putExtra("k", "i").putExtra("extras", ""))
        handler(Intent().setData(Uri.parse("app://push")).putExtra("extras", "bad"))
        assertTrue(handler(Intent().putExtra("L", "e")).isFinishing)
        assertEquals(listOf(listOf("c", "e", mapOf("k" to "i", "extras" to """{"L":"e"}""", "L" to "e")),
            listOf("c", "q", mapOf("k" to "u", "extras" to "", "L" to "q")), listOf("c", "", mapOf("extras" to "bad"))), ev)
    }
}
