/*
 * Checks CLPMBaseActivity through PmScreen, a subclass whose beforeSetContent installs a ClToolbar
 * unless the intent carries a "no" extra. One test covers the title, the soft keyboard, and the
 * toolbar's back touchable finishing the screen. The other shows that, without a toolbar, setTitle
 * does not throw and the screen counts as dead once it is destroyed.
 */
package com.dratetia.support.photomaster.ui

import android.content.Intent
import android.view.inputmethod.InputMethodManager
import com.dratetia.libraries.clui.toolbar.ClToolbar
import com.dratetia.support.photomaster.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

class PmScreen : CLPMBaseActivity() {
    override fun getLayoutId() = 0
    override fun initView() {}
    override fun beforeSetContent() {
        // Making the toolbar the whole content view is what lets findViewById(R.id.clpm_title_bar)
        // find it. The "no" extra leaves no view under that id.
        if (!intent.hasExtra("no")) setContentView(ClToolbar(this, null).apply { id = R.id.clpm_title_bar })
    }
}

@RunWith(RobolectricTestRunner::class)
class CLPMBaseActivityTest {
    @Test fun toolbarTitleBackAndKeyboard() {
        val a = Robolectric.buildActivity(PmScreen::class.java).setup().get()
        val t = a.findViewById<ClToolbar>(R.id.clpm_title_bar)
        a.setTitle("Hi")
        assertEquals("Hi", t.title)
        a.showKeyBoard(t)
        assertTrue(shadowOf(a.getSystemService(InputMethodManager::class.java)).isSoftInputVisible)
        assertFalse(a.isActivityDead)
        // single() fails unless the toolbar offers exactly one touchable view.
        t.touchables.single().performClick()
        assertTrue(a.isFinishing && a.isActivityDead)
    }

    // No toolbar; destroyed but not finishing
    @Test fun noToolbarAndDestroyed() {
        val c = Robolectric.buildActivity(PmScreen::class.java, Intent().putExtra("no", 1)).setup()
        val a = c.get()
        a.setTitle("x")
        assertFalse(a.isActivityDead)
        c.destroy()
        assertTrue(!a.isFinishing && a.isActivityDead)
    }
}
