/*
 * Runs an ad action either at once or only after the user confirms a download dialog.
 * checkDownloadDialog calls positiveClick straight away in three cases: the config value
 * "cl_disable_download_tip" is "1", the data is not a CLAdData, or a CLAdData is neither a
 * Download type nor the GDTApk case (subType 8 with a non-blank link). Otherwise it shows a dialog
 * whose confirm button runs the callback through PositiveClickListener and whose cancel button
 * does nothing.
 */
package org.cocos2dx.javascript.utils

import android.app.AlertDialog
import android.content.DialogInterface
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.dratetia.support.config.ConfigManager
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.data.CLAdData
import com.dratetia.support.ad.data.OpenType

object AdTipUtils {

    fun checkDownloadDialog(context: FragmentActivity, data: AdData,
                            positiveClick: () -> Unit) {
        val disable = ConfigManager.getInstance().getConfig(
                "cl_disable_download_tip")
        // TextUtils.equals accepts null, so a missing config value does not skip the dialog and
        // falls through to the data checks.
        if (TextUtils.equals(disable, "1")) {
            positiveClick()
            return
        }
        if (data is CLAdData) {
            // The GDTApk branch is empty on purpose so it falls through to the dialog, and a
            // CLAdData whose openType is Download also reaches the dialog.
            if (data.openType == OpenType.GDTApk.type
                    && data.subType == 8
                    && !data.link.isNullOrBlank()) {
                // 广点通下载，需要提示
            } else if (data.openType != OpenType.Download.type) {
                // 不是下载内容，不提示
                positiveClick()
                return
            }
        } else {
            positiveClick()
            return
        }
        // 显示下载弹窗
        val builder = AlertDialog.Builder(context)
        // Back press and outside touches cannot dismiss the dialog, so it closes only through a
        // button, and the callback runs only on confirm.
        builder.setCancelable(false)
        builder.setTitle("下载提示")
        builder.setMessage("即将开始下载来自广告的内容")
        builder.setNegativeButton("取消", NoOpClickListener)
        builder.setPositiveButton("确认", PositiveClickListener(positiveClick))
        val dialog = builder.create()
        dialog.show()
    }

    private object NoOpClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {}
    }

    private class PositiveClickListener(private val positiveClick: () -> Unit
    ) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            positiveClick()
        }
    }

}
