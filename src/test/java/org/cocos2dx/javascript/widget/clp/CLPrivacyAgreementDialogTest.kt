/*
 * Robolectric tests of CLPrivacyAgreementDialog on a bare FragmentActivity. Each test calls show
 * with a Bundle of texts and one or two click listeners, runs the main looper, finds the dialog
 * fragment by its tag, reads its TextViews or clicks its buttons, and then checks what reached the
 * listeners. Every listener is l, which appends the button code it receives to hits. JUnit builds
 * a new instance for each test, so a and hits start fresh in each one.
 */
package org.cocos2dx.javascript.widget.clp

import android.content.DialogInterface.OnClickListener
import android.graphics.Color
import android.os.Bundle
import android.os.Looper
import android.text.Spanned
import android.text.TextPaint
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.auto98.fkbbb.R.id.*
import org.cocos2dx.javascript.web.CommonBrowserActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CLPrivacyAgreementDialogTest {
    val a = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    val hits = mutableListOf<Int>()
    val l = OnClickListener { _, w -> hits += w }
    val ids = listOf(cl_textview_title, cl_textview_content, cl_textview_detail)
    fun shown(): View? {
        // Runs pending main-looper tasks first, so a transaction posted by show or by a dismiss
        // takes effect before the lookup.
        shadowOf(Looper.getMainLooper()).idle()
        // Null when no fragment has this tag. The tests use that null to mean the dialog was
        // dismissed or never shown.
        return a.supportFragmentManager.findFragmentByTag("CLPrivacyAgreementDialog")?.view
    }

    @Test fun htmlContentLinkAndConfirm() {
        val b = Bundle().apply { putString("protocol_title", "T"); putString("protocol_des", "D") }
        // The content is HTML, so the test expects the tag stripped to "P!" with a link span over
        // "P".
        CLPrivacyAgreementDialog.show(a, b.apply { putString("protocol_content_text", "<a href='http://h/p'>P</a>!") }, l, l)
        val v = shown()!!
        val (t, c, d) = ids.map { v.findViewById<TextView>(it) }
        assertEquals(listOf("T", "P!", "D"), listOf(t, c, d).map { it.text.toString() })
        // single() fails if the span range over "P!" holds no link or more than one.
        val s = (c.text as Spanned).getSpans(0, 2, URLSpan::class.java).single()
        // The paint starts underlined so the assert proves updateDrawState removes the underline
        // and sets the blue color.
        val p = TextPaint().apply { isUnderlineText = true }
        s.updateDrawState(p)
        assertEquals(Color.parseColor("#4f91f3") to false, p.color to p.isUnderlineText)
        s.onClick(c)
        // The click must open CommonBrowserActivity with the href in the "url" extra.
        val i = shadowOf(a).nextStartedActivity
        assertEquals(CommonBrowserActivity::class.java.name to "http://h/p", i.component!!.className to i.getStringExtra("url"))
        v.findViewById<View>(clp_button_confirm).performClick()
        assertNull(shown())
        // -1 is DialogInterface.BUTTON_POSITIVE. A single entry shows the listener ran exactly
        // once.
        assertEquals(listOf(-1), hits)
    }

    // Missing title, blank text, id + args, second show, cancel
    @Test fun defaultsReplaceAndCancel() {
        // The title and detail are left out and the content is blank. The test expects the title
        // hidden, the detail empty and a default content text.
        CLPrivacyAgreementDialog.show(a, Bundle().apply { putString("protocol_content_text", " ") }, l, l)
        val (t, c, d) = ids.map { shown()!!.findViewById<TextView>(it) }
        assertEquals(View.GONE, t.visibility)
        assertTrue(c.text.startsWith("欢迎您使用本应用"))
        val urls = (c.text as Spanned).getSpans(0, c.length(), URLSpan::class.java).map { it.url }
        // The default text carries two links, privacy first and then terms.
        assertEquals(listOf("privacy", "terms").map { "https://legal.example/url/$it" }, urls)
        assertEquals("", d.text.toString())
        // An int under protocol_content plus format args should give a content starting with a
        // different greeting.
        val b = Bundle().apply { putInt("protocol_content", 1); putStringArrayList("content_format_args", arrayListOf("x")) }
        CLPrivacyAgreementDialog.show(a, b, l, l)
        val v = shown()!!
        assertTrue(v.findViewById<TextView>(cl_textview_content).text.startsWith("欢迎您使用疯狂飙飙飙"))
        // After a second show only one fragment remains, so show replaces the earlier dialog
        // rather than stacking it.
        assertEquals(1, a.supportFragmentManager.fragments.size)
        v.findViewById<View>(clp_button_cancel).performClick()
        assertNull(shown())
        // -2 is BUTTON_NEGATIVE. It comes from the second listener passed to show.
        assertEquals(listOf(-2), hits)
    }

    // Rotation: the recreated screen's dialog still answers the listener
    @Test fun confirmAfterRecreate() {
        val c = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        CLPrivacyAgreementDialog.show(c.get(), null, l); shadowOf(Looper.getMainLooper()).idle()
        // Recreating destroys the activity and rebuilds it, along with the dialog fragment. A
        // click on the rebuilt dialog must still reach l.
        c.recreate()
        c.get().supportFragmentManager.findFragmentByTag("CLPrivacyAgreementDialog")!!.view!!.findViewById<View>(clp_button_confirm).performClick()
        assertEquals(listOf(-1), hits)
    }

    // One-listener cancel; finishing activity
    @Test fun oneListenerAndFinishing() {
        CLPrivacyAgreementDialog.show(a, null, l)
        shown()!!.findViewById<View>(clp_button_cancel).performClick()
        assertNull(shown())
        // With only one listener, cancel closes the dialog but reports nothing.
        assertTrue(hits.isEmpty())
        a.finish()
        // On a finishing activity show must not add a dialog.
        CLPrivacyAgreementDialog.show(a, null, l)
        assertNull(shown())
    }
}
