package org.cocos2dx.javascript.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity

/** The browser screen: a CommonBrowserFragment showing the "url" extra. */
class CommonBrowserActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated screen gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            val fragment = CommonBrowserFragment()
            fragment.arguments = Bundle().apply { putString("url", intent.getStringExtra("url")) }
            supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commit()
        }
    }

    companion object {
        @JvmStatic
        fun enter(context: Context, url: String?) {
            val intent = Intent(context, CommonBrowserActivity::class.java).putExtra("url", url)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
