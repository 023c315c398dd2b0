/*
 * Shows a round progress bar for a browser download, but only when the page's host is on a
 * whitelist read from config. startDownloadProgress checks the page URL, stores the download URL,
 * shows the bar and registers one listener with the shared DownloadManager. The listener updates
 * the bar only for events whose URL matches the stored one. Completion, failure or cancellation
 * shows a toast and calls stopDownloadProgress, which unregisters the listener, hides the bar and
 * clears the state so a new download can be tracked. With a null bar, every method does nothing.
 */
package org.cocos2dx.javascript.extra.ad

import android.net.Uri
import android.view.View
import com.dratetia.libraries.clui.tips.TipsToast
import com.dratetia.support.cldata.GsonHelper
import com.dratetia.support.clutils.utils.ActivityUtils
import com.dratetia.support.config.ConfigManager
import com.dratetia.support.download.DownloadException
import com.dratetia.support.download.DownloadManager
import com.dratetia.support.download.entity.DownloadInfo
import com.dratetia.support.download.listener.DownloadListener
import com.google.gson.reflect.TypeToken
import java.io.File
import org.cocos2dx.javascript.widget.RoundProgressBar

/**
 * 下载进度辅助类, 只对白名单域名下的页面显示下载进度
 */
class CommonBrowserDownloadHelper(private val downloadProgressBar: RoundProgressBar?) {

    private var _isDownloading = false
    val isDownloading: Boolean
        get() = _isDownloading
    private var currentUrl: String? = null

    /**
     * Read from config once, on first use, as a JSON array of URL strings. Any parse error gives
     * an empty list, and then no page passes the check.
     */
    private val whiteList: List<Uri> by lazy(LazyThreadSafetyMode.NONE) {
        val whiteListString = ConfigManager.getInstance().getConfig("web_download_progress_white_list")
        try {
            val list = mutableListOf<Uri>()
            val tokens = GsonHelper.getGson().fromJson<List<String>>(
                    whiteListString, object : TypeToken<List<String>>() {}.rawType)
            tokens?.forEach {
                list.add(Uri.parse(it))
            }
            list
        } catch (e: Throwable) {
            emptyList<Uri>()
        }
    }

    private val downloadListener by lazy(LazyThreadSafetyMode.NONE) {
        object : DownloadListener() {
            override fun onDownloadingCompleted(info: DownloadInfo, file: File?) {
                // Each callback acts only on events for the tracked download URL, and only while
                // the bar's activity is still alive.
                if (downloadProgressBar != null && info.url == currentUrl && !ActivityUtils.isActivityDead(downloadProgressBar.context)) {
                    TipsToast.show(downloadProgressBar.context, "下载完成")
                    downloadProgressBar.setProgress(100)
                    stopDownloadProgress()
                }
            }

            override fun onDownloadingProgressUpdate(info: DownloadInfo, downloadSize: Long, totalSize: Long) {
                if (downloadProgressBar != null && info.url == currentUrl && !ActivityUtils.isActivityDead(downloadProgressBar.context)) {
                    // The percentage comes from the byte counts; for example, 512 of 2048 bytes
                    // gives 25.
                    downloadProgressBar.setProgress((downloadSize.toFloat() / totalSize * 100).toInt())
                }
            }

            override fun onDownloadingFailed(info: DownloadInfo, throwable: DownloadException?) {
                if (downloadProgressBar != null && info.url == currentUrl && !ActivityUtils.isActivityDead(downloadProgressBar.context)) {
                    TipsToast.show(downloadProgressBar.context, "下载失败, 请重试")
                    stopDownloadProgress()
                }
            }

            override fun onDownloadingCanceled(info: DownloadInfo) {
                if (downloadProgressBar != null && info.url == currentUrl && !ActivityUtils.isActivityDead(downloadProgressBar.context)) {
                    TipsToast.show(downloadProgressBar.context, "下载已取消")
                    stopDownloadProgress()
                }
            }
        }
    }

    /**
     * 启动下载进度
     *
     * @param url         页面 URL
     * @param downloadUrl 下载 URL
     */
    fun startDownloadProgress(url: String, downloadUrl: String) {
        // A call made while a download is already tracked is ignored, so only the first download
        // URL is followed until stop.
        if (downloadProgressBar != null && !_isDownloading && checkWhiteList(url)) {
            this._isDownloading = true
            this.currentUrl = downloadUrl

            downloadProgressBar.visibility = View.VISIBLE
            downloadProgressBar.setProgress(0)
            DownloadManager.getInstance().addListener(downloadListener)
        }
    }

    fun stopDownloadProgress() {
        if (downloadProgressBar != null && _isDownloading) {
            stop()
        }
    }

    private fun checkWhiteList(currentUrl: String): Boolean {
        val uri = Uri.parse(currentUrl)
        for (whiteUri in whiteList) {
            // Only hosts are compared, so a listed entry accepts any page on the same host,
            // whatever its scheme, port or path.
            val sameHost = whiteUri.host == uri.host
            if (sameHost) {
                return true
            }
        }
        return false
    }

    private fun stop() {
        // Removing the listener first means no further events reach this helper once tracking has
        // ended.
        DownloadManager.getInstance().removeListener(downloadListener)
        if (downloadProgressBar != null) {
            downloadProgressBar.visibility = View.GONE
        }

        this._isDownloading = false
        this.currentUrl = null
    }

    fun onDestroy() {
        stopDownloadProgress()
    }
}
