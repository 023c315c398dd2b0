package com.dratetia.support.download.O00000oO

import com.dratetia.support.download.DownloadException
import com.dratetia.support.download.entity.DownloadInfo
import java.io.File

/** Download listener base; every callback arrives on the main thread. */
abstract class O00000o {

    open fun onDownloadingCompleted(info: DownloadInfo, file: File?) {
    }

    open fun onDownloadingProgressUpdate(info: DownloadInfo, downloadSize: Long, totalSize: Long) {
    }

    open fun onDownloadingFailed(info: DownloadInfo, throwable: DownloadException?) {
    }

    open fun onDownloadingCanceled(info: DownloadInfo) {
    }
}
