/*
 * Checks when AdTipUtils.checkDownloadDialog asks before going on with an ad. tip clears the
 * shadow dialog record, runs the check with a callback that counts into n, clicks one button and
 * returns the latest dialog. A null result therefore means no dialog was shown.
 */
package org.cocos2dx.javascript.utils

import android.app.AlertDialog
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.data.CLAdData
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class AdTipUtilsTest {
    val a = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    var n = 0
    val dl = CLAdData("1", openType = 2)
    fun tip(d: AdData, button: Int = 0): AlertDialog? {
        ShadowAlertDialog.reset()
        AdTipUtils.checkDownloadDialog(a, d) { n++ }
        // -1 is DialogInterface.BUTTON_POSITIVE and -2 is BUTTON_NEGATIVE. For the default 0,
        // getButton returns null, so nothing is clicked.
        ShadowAlertDialog.getLatestAlertDialog()?.getButton(button)?.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    @Test fun downloadAdAsksFirst() {
        val d = tip(dl, -2)!!
        assertEquals("下载提示", shadowOf(d).title)
        assertFalse(shadowOf(d).isCancelable)
        assertFalse(d.isShowing)
        assertEquals(0, n)
        tip(dl, -1)
        assertEquals(1, n)
    }

    // Which ads prompt; config "1" turns prompts off
    @Test fun whichAdsAsk() {
        assertNull(tip(AdData("1")))
        assertNull(tip(CLAdData("1", openType = 1)))
        assertNull(tip(CLAdData("1", null, " ", 3, 8)))
        assertNull(tip(CLAdData("1", null, "l", 3, 7)))
        assertNotNull(tip(CLAdData("1", null, "l", 3, 8)))
        a.getSharedPreferences("online_config", 0).edit().putString("cl_disable_download_tip", "1").commit()
        assertNull(tip(dl))
        // n is 5 because the five calls that showed no dialog each ran the callback at once. The
        // one dialog that was shown was never clicked.
        assertEquals(5, n)
    }
}
