/*
 * Sends StatReporter.report("2") once the OAID becomes non-blank, or after 15 seconds if it never
 * does. The single shared timer polls the OAID every second, and calling startReport again cancels
 * any countdown still pending.
 */
package org.cocos2dx.javascript.web

import android.os.CountDownTimer
import cn.eclicks.adstatistic.helper.stat.StatReporter
import com.dratetia.support.clutils.utils.AndroidUtils
import org.cocos2dx.javascript.CustomApplication

object OaidReportHelper {

    private var timer: CountDownTimer? = null

    fun startReport() {
        val oaid = AndroidUtils.getOAID(CustomApplication.getAppContext())
        if (oaid.isNotBlank()) {
            StatReporter.report("2")
            timer?.cancel()
            return
        }
        timer?.cancel()
        timer = object : CountDownTimer(15 * 1000, 1000) {

            override fun onFinish() {
                StatReporter.report("2")
                timer?.cancel()
            }

            override fun onTick(millisUntilFinished: Long) {
                val oaid = AndroidUtils.getOAID(CustomApplication.getAppContext())
                if (oaid.isNotBlank()) {
                    StatReporter.report("2")
                    // Stopping the countdown on the first non-blank tick prevents onFinish from
                    // reporting a second time.
                    cancel()
                    timer?.cancel()
                }
            }
        }
        timer?.start()
    }

}
