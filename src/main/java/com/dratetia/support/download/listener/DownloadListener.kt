package com.dratetia.support.download.listener

import com.dratetia.support.download.DownloadException
import com.dratetia.support.download.entity.DownloadInfo
import java.io.File

/** Download listener base; every callback arrives on the main thread. */
abstract class DownloadListener {

    open fun onDownloadingCompleted(info: DownloadInfo, file: File?) {
    }

    open fun onDownloadingProgressUpdate(info: DownloadInfo, downloadSize: Long, totalSize: Long) {
    }

    open fun onDownloadingFailed(info: DownloadInfo, throwable: DownloadException?) {
    }

    open fun onDownloadingCanceled(info: DownloadInfo) {
    }
}
