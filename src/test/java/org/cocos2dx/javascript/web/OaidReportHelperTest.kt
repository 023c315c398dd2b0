/*
 * Checks the timing of OaidReportHelper.startReport using the main looper's fake clock. It reports
 * as soon as the cl_device preferences hold an oaid, keeps polling until then, and reports anyway
 * after a timeout. StatReporter.reported collects one entry per report.
 */
package org.cocos2dx.javascript.web

import android.os.Looper
import cn.eclicks.adstatistic.helper.stat.StatReporter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OaidReportHelperTest {
    /**
     * reported is shared static state, so every test instance clears it before use.
     */
    val r = StatReporter.reported.apply { clear() }
    val p = RuntimeEnvironment.getApplication().getSharedPreferences("cl_device", 0)
    fun run(s: Long, oaid: String? = null) {
        oaid?.let { p.edit().putString("oaid", it).commit() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s))
    }

    @Test fun reportsAtOnceWithOaid() {
        run(0, "x")
        OaidReportHelper.startReport()
        assertEquals(listOf("2"), r)
    }

    // Polls, else reports at 15 s
    @Test fun pollsThenTimesOut() {
        OaidReportHelper.startReport()
        run(3)
        assertEquals(0, r.size)
        // Writing an oaid at 4 s lets the next poll report.
        run(1, "x")
        assertEquals(1, r.size)
        run(20, "")
        OaidReportHelper.startReport()
        // An empty oaid does not trigger a report: nothing new arrives 14 s after this start, and
        // the timeout has fired by 36 s.
        run(14)
        assertEquals(1, r.size)
        run(22)
        assertEquals(2, r.size)
    }

    // A second start replaces the first timer: one report
    @Test fun olderTimerReportsOnce() {
        OaidReportHelper.startReport()
        run(5)
        OaidReportHelper.startReport()
        run(2)
        run(20, "x")
        assertEquals(listOf("2"), r)
    }
}
