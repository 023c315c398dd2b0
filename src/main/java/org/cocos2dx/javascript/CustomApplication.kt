package org.cocos2dx.javascript

import android.app.Application
import android.content.Context
import com.dratetia.support.config.ConfigManager
import com.dratetia.support.push.PushManager
import com.dratetia.support.push.core.NotificationMessage
import com.dratetia.support.push.core.PassThroughMessage
import com.dratetia.support.push.core.PushListener
import org.cocos2dx.javascript.web.CommonBrowserActivity

class CustomApplication : Application() {

    /** A clicked notification with a link opens it in the browser screen. */
    private val pushListener = object : PushListener {
        override fun onPassThroughMessage(msg: PassThroughMessage) {
        }

        override fun onNotificationMessageClicked(msg: NotificationMessage) {
            val link = msg.link
            if (!link.isNullOrBlank()) {
                CommonBrowserActivity.enter(this@CustomApplication, link)
            }
        }

        override fun onNotificationMessageArrived(msg: NotificationMessage) {
        }

        override fun onRegisterResult(platform: Int, token: String?) {
        }
    }

    override fun onCreate() {
        super.onCreate()
        appContext = this
        ConfigManager.getInstance().init(this)
        // Runs before any push callback can arrive, since receivers read this listener.
        PushManager.getInstance().init(this, pushListener)
    }

    companion object {
        private lateinit var appContext: Context

        @JvmStatic
        fun getAppContext(): Context = appContext
    }
}
