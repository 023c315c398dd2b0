/*
 * Bridges ad actions requested by a web page in a CLWebView to the native ad loader, reward-video
 * players and download-reward screen, and reports each outcome back to the page as a
 * CLWebViewCallbackMsg. Action URIs enter through handleAction and are routed by host and last
 * path segment. Each action first answers the callback named in the URI fragment, then starts
 * asynchronous work whose result goes to a second callback named in a query parameter. Loaded ads
 * are kept in the ads map so a later download action can find them by id. Results from launched
 * activities come back through onActivityResult, matched by request code to the stored callback.
 */
package org.cocos2dx.javascript.extra.ad

import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import cn.eclicks.adstatistic.video.VideoAdStatistic
import com.dratetia.support.ad.AdLoader
import com.dratetia.support.ad.business.listener.EncourageVideoListener
import com.dratetia.support.ad.business.listener.PreloadCallback
import com.dratetia.support.ad.business.listener.VideoPlayCallback
import com.dratetia.support.ad.business.wrapper.MixedRewardVideoPlayWrapper
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.data.CLAdData
import com.dratetia.support.ad.data.OpenType
import com.dratetia.support.ad.data.ShowType
import com.dratetia.support.ad.load.AdLoadListener
import com.dratetia.support.ad.load.AdLoadStrategy
import com.dratetia.support.ad.ui.activity.DownloadRewardActivity
import com.dratetia.support.ad.view.BannerAdView
import com.dratetia.support.clwebview.CLWebView
import com.dratetia.support.clwebview.CLWebViewCallbackMsg
import org.cocos2dx.javascript.web.VideoWrapper

/**
 * The fragment supplies the activity and context for the players and package checks, and launches
 * the download-reward screen, so its onActivityResult must be forwarded here for those results to
 * reach the page.
 */
class CommonBrowserAdHelper(private val webView: CLWebView, private val fragment: Fragment) {

    /**
     * Ads that passed a banner or reward-download check, keyed by ad id; the download action only
     * starts for ids found here, so a check must run first.
     */
    private val ads = HashMap<String, Any>()
    private val originalAd = HashMap<String, AdData>()
    private var bannerAdView: BannerAdView? = null
    /**
     * Pending page callback for the download-reward screen; cleared once onActivityResult answers
     * it.
     */
    private var downloadRewardCallbackMsg: CLWebViewCallbackMsg? = null
    /**
     * Pending page callback for a reward-video play; whichever result path answers first sets it
     * to null, so the page gets one result per play.
     */
    private var playEncourageVideoCallbackMsg: CLWebViewCallbackMsg? = null

    /**
     * Created on first use, which needs the fragment attached to an activity; initialization is
     * not synchronized.
     */
    private val wrapper by lazy(LazyThreadSafetyMode.NONE) {
        MixedRewardVideoPlayWrapper(fragment.requireActivity())
    }

    private val videoWrapper by lazy(LazyThreadSafetyMode.NONE) {
        VideoWrapper(fragment.requireActivity())
    }

    /**
     * Main-thread handler used by webViewCallback to move callbacks off background threads.
     */
    private val handler by lazy(LazyThreadSafetyMode.NONE) {
        Handler(Looper.getMainLooper())
    }

    /**
     * Request codes that let onActivityResult tell a video-play result from a download-reward
     * result.
     */
    private val requestCodePlayEncourageVideo = 52313
    private val requestCodeRewardDownload = 55312

    /**
     * Returns true only when the URI was handled; unknown hosts or path segments give false.
     */
    fun handleAction(uri: Uri): Boolean {
        return when (uri.host) {
            "alert" -> showAlert(uri)
            "encourageVideo" -> encourageVideo(uri)
            "rewardDownload" -> rewardDownload(uri)
            else -> false
        }
    }

    private fun showAlert(uri: Uri): Boolean {
        if (uri.lastPathSegment != null) {
            uri.fragment
        }
        return false
    }

    /**
     * Handles encourageVideo/check, encourageVideo/play and encourageVideo/start;
     * the URI fragment is the id of the callback answered right away.
     */
    private fun encourageVideo(uri: Uri): Boolean {
        when (uri.lastPathSegment) {
            "check" -> {
                val callbackMsg = CLWebViewCallbackMsg.build(uri.fragment)
                webViewCallback(callbackMsg)

                val checkIdsCallback = uri.getQueryParameter("checkIdsCallback")
                val ids = uri.getQueryParameter("ids")
                val callback = CLWebViewCallbackMsg.build(checkIdsCallback)
                if (ids != null) {
                    // The preload uses the zone ids from VideoAdStatistic; the ids parameter only
                    // decides whether the check runs at all.
                    checkEncourageVideoAds(callback)
                }
                return true
            }
            "play" -> {
                val callbackMsg = CLWebViewCallbackMsg.build(uri.fragment)
                webViewCallback(callbackMsg)

                val playEncourageVideoCallback = uri.getQueryParameter("playEncourageVideoCallback")
                val id = uri.getQueryParameter("id")
                val callback = CLWebViewCallbackMsg.build(playEncourageVideoCallback)
                playEncourageVideoCallbackMsg = callback
                if (id != null) {
                    // playEncourageVideoAd stores a newly built message for the same callback
                    // name, replacing the one stored just above.
                    playEncourageVideoAd(id, CLWebViewCallbackMsg.build(playEncourageVideoCallback))
                }
                return true
            }
            "start" -> {
                val callbackMsg = CLWebViewCallbackMsg.build(uri.fragment)
                webViewCallback(callbackMsg)

                val zoneId = uri.getQueryParameter("zoneId")
                val adVideoCallback = uri.getQueryParameter("adVideoCallBackName")
                val callback = CLWebViewCallbackMsg.build(adVideoCallback)
                if (zoneId != null) {
                    // zoneId only gates the call; startEncourageVideoAd takes no zone.
                    startPlayEncourageVideoAds(callback)
                }
                return true
            }
        }
        return false
    }

    private fun startPlayEncourageVideoAds(callback: CLWebViewCallbackMsg) {
        videoWrapper.startEncourageVideoAd(object : EncourageVideoListener() {
            override fun onClick() {
            }

            // Only a successful close reports result 1 together with sdkExt; any other close
            // reports 0.
            override fun onClose() {
                if (isSuccess()) {
                    callback.putParam("result", "1")
                    callback.putParam("sdkExt", getSdkExt())
                    webViewCallback(callback)
                } else {
                    callback.putParam("result", "0")
                    webViewCallback(callback)
                }
            }

            override fun onError(errorCode: Int) {
                callback.putParam("result", "0")
                webViewCallback(callback)
            }

            override fun onSuccess() {
            }
        })
    }

    /**
     * Handles rewardDownload/check and rewardDownload/download;
     * the URI fragment is the id of the callback answered right away.
     */
    private fun rewardDownload(uri: Uri): Boolean {
        when (uri.lastPathSegment) {
            "check" -> {
                val callbackMsg = CLWebViewCallbackMsg.build(uri.fragment)
                webViewCallback(callbackMsg)

                val checkIdsCallback = uri.getQueryParameter("checkIdsCallback")
                val ids = uri.getQueryParameter("ids")
                val callback = CLWebViewCallbackMsg.build(checkIdsCallback)
                if (ids != null) {
                    checkRewardDownloadAd(ids, mutableMapOf(), callback, 0)
                }
                return true
            }
            "download" -> {
                val callbackMsg = CLWebViewCallbackMsg.build(uri.fragment)
                webViewCallback(callbackMsg)

                val downloadCallback = uri.getQueryParameter("downloadCallback")
                val id = uri.getQueryParameter("id")
                val rewardContent = uri.getQueryParameter("rewardContent")
                val stepContent = uri.getQueryParameter("stepContent")
                val buttonContent = uri.getQueryParameter("buttonContent")

                // Stored before the id and ad checks, so if no activity starts, this message stays
                // pending until the next download action replaces it.
                downloadRewardCallbackMsg = CLWebViewCallbackMsg.build(downloadCallback)
                if (id != null) {
                    val ad = ads[id]
                    if (ad is CLAdData) {
                        // Starts only for ads with a non-blank download URL whose open type is
                        // Download or GDTApk.
                        if (!ad.downloadUrl.isNullOrBlank()
                                && (ad.openType == OpenType.Download.type
                                        || ad.openType == OpenType.GDTApk.type)
                        ) {
                            // The result comes back through onActivityResult with
                            // requestCodeRewardDownload.
                            DownloadRewardActivity.startDownloadActivity(
                                    fragment,
                                    ad,
                                    rewardContent,
                                    requestCodeRewardDownload,
                                    stepContent,
                                    buttonContent,
                            )
                        }
                    }
                }
                return true
            }
        }
        return false
    }

    fun checkEncourageVideoAds(callback: CLWebViewCallbackMsg) {
        // On success the page receives the whole zone id string and not just the zoneId that
        // loaded; on failure it receives an empty ids value.
        wrapper.preloadEncourageVideo(VideoAdStatistic.zoneIds(), object : PreloadCallback {
            override fun success(zoneId: String) {
                callback.putParam("ids", VideoAdStatistic.zoneIds())
                webViewCallback(callback)
            }

            override fun fail(errorCode: Int) {
                callback.putParam("ids", "")
                webViewCallback(callback)
            }
        })
    }

    fun playEncourageVideoAd(id: String, playEncourageVideoCallbackMsg: CLWebViewCallbackMsg?) {
        this.playEncourageVideoCallbackMsg = playEncourageVideoCallbackMsg
        VideoAdStatistic.trackEvent("3")
        // The callback is registered before playEncourageVideo so that success or fail can answer
        // the stored message.
        wrapper.setVideoCallBack(id, object : VideoPlayCallback {
            override fun show() {
            }

            override fun adClick() {
                VideoAdStatistic.trackEvent("5")
            }

            override fun adClose() {
            }

            override fun complete() {
            }

            override fun fail() {
                // Reads the field rather than the parameter, so a result already sent through
                // onActivityResult, which nulls it, is not sent twice.
                val callbackMsg = this@CommonBrowserAdHelper.playEncourageVideoCallbackMsg
                if (callbackMsg != null) {
                    callbackMsg.putParam("result", "-2")
                    webViewCallback(callbackMsg)
                }
                this@CommonBrowserAdHelper.playEncourageVideoCallbackMsg = null
            }

            override fun success() {
                VideoAdStatistic.trackEvent("4")
                val callbackMsg = this@CommonBrowserAdHelper.playEncourageVideoCallbackMsg
                if (callbackMsg != null) {
                    callbackMsg.putParam("result", "1")
                    webViewCallback(callbackMsg)
                }
                this@CommonBrowserAdHelper.playEncourageVideoCallbackMsg = null
            }
        })
        wrapper.playEncourageVideo(requestCodePlayEncourageVideo)
    }

    /**
     * Loads adIds and keeps ads that pass checkDownloadAd, then reloads only the rejected ids,
     * with count rising by one each pass. For example, with "a,b" where a passes and b keeps
     * failing, the calls run at counts 0, 1 and 2. The count-3 call answers with empty ids, and
     * successAd is never written to ads.
     */
    private fun checkRewardDownloadAd(adIds: String, successAd: MutableMap<String, AdData>, callback: CLWebViewCallbackMsg, count: Int) {
        // Once three load passes have run, answers with an empty list whatever successAd holds.
        if (count >= 3) {
            callback.putParam("ids", "")
            webViewCallback(callback)
            return
        }
        AdLoader.load(adIds.split(",").toTypedArray(), object : AdLoadListener {
            override fun onLoadFailed(ids: Array<String>, errorMessage: String?, throwable: Throwable?) {
                callback.putParam("ids", "")
                webViewCallback(callback)
            }

            override fun onLoadEmpty() {
                callback.putParam("ids", "")
                webViewCallback(callback)
            }

            // Ids that the loader does not return are neither kept nor retried.
            override fun onLoadSuccessful(ad: List<AdData>) {
                val idsExceptSuccess = ArrayList<String>()
                ad.forEach {
                    if (checkDownloadAd(it)) {
                        successAd[it.id] = it
                    } else {
                        idsExceptSuccess.add(it.id)
                    }
                }
                // Replaces every cached ad, including banner ads, with this check's accepted ads,
                // then sends their ids joined by commas.
                if (idsExceptSuccess.isEmpty()) {
                    ads.clear()
                    ads.putAll(successAd)
                    callback.putParam("ids", ads.keys.joinToString(","))
                    webViewCallback(callback)
                } else {
                    checkRewardDownloadAd(idsExceptSuccess.joinToString(","), successAd, callback, count + 1)
                }
            }
        }, AdLoadStrategy.Refresh, true)
    }

    /**
     * Returns true only for a CLAdData of type GDTApk or Download whose app is not already on the
     * device. A resolvable deep link, a blank package name, or a package found by getPackageInfo
     * all give false.
     */
    private fun checkDownloadAd(adData: AdData): Boolean {
        if (adData is CLAdData
                && (adData.openType == OpenType.GDTApk.type || adData.openType == OpenType.Download.type)) {
            if (!adData.deepLink.isNullOrBlank()) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(adData.deepLink))
                if (intent.resolveActivity(fragment.requireContext().packageManager) != null) {
                    return false
                }
            } else {
                if (adData.packageName.isNullOrBlank()) return false
                val packageInfo: PackageInfo? = try {
                    fragment.requireContext().packageManager.getPackageInfo(adData.packageName, 0)
                } catch (e: Exception) {
                    // getPackageInfo throws when the package is not installed, so the exception
                    // means the download is still offered.
                    return true
                }
                if (packageInfo != null) {
                    return false
                }
            }
            return true
        }
        return false
    }

    /**
     * Keeps CLAdData entries shown as Image or Mixed that have a non-blank image URL. It adds them
     * to ads without clearing older entries, then sends the kept ids; load failure or an empty
     * result sends empty ids.
     */
    fun checkBannerAd(ids: String, callback: CLWebViewCallbackMsg) {
        AdLoader.load(ids.split(",").toTypedArray(), object : AdLoadListener {
            override fun onLoadSuccessful(ad: List<AdData>) {
                val successIds = ArrayList<String>()
                ad.forEach { adData ->
                    if (adData is CLAdData
                            && (adData.showType == ShowType.Image.type || adData.showType == ShowType.Mixed.type)) {
                        if (!adData.imageUrl.isNullOrBlank()) {
                            successIds.add(adData.id)
                            ads[adData.id] = adData
                        }
                    }
                }
                callback.putParam("ids", successIds.joinToString(","))
                webViewCallback(callback)
            }

            override fun onLoadFailed(ids: Array<String>, errorMessage: String?, throwable: Throwable?) {
                callback.putParam("ids", "")
                webViewCallback(callback)
            }

            override fun onLoadEmpty() {
                callback.putParam("ids", "")
                webViewCallback(callback)
            }
        })
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == requestCodePlayEncourageVideo) {
            // Maps the play screen's result code to the page's result string; any unlisted code,
            // for example 99, becomes "-1".
            val result = when (resultCode) {
                61 -> "1"
                62 -> "0"
                63 -> "-1"
                64 -> "-2"
                else -> "-1"
            }
            playEncourageVideoCallbackMsg?.let {
                it.putParam("result", result)
                webViewCallback(it)
            }
            playEncourageVideoCallbackMsg = null
        } else if (requestCode == requestCodeRewardDownload) {
            // Same mapping for the download-reward screen; unlisted codes fall back to "2", as 101
            // does.
            val result = when (resultCode) {
                100 -> "1"
                101 -> "2"
                102 -> "3"
                103 -> "4"
                104 -> "5"
                else -> "2"
            }
            downloadRewardCallbackMsg?.let {
                it.putParam("result", result)
                webViewCallback(it)
            }
            downloadRewardCallbackMsg = null
        }
    }

    private fun webViewCallback(callback: CLWebViewCallbackMsg) {
        // Loader and player callbacks may run off the main thread, so the callback is posted to
        // the main looper instead of being sent directly.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post {
                webView.sendCallback(callback)
            }
        } else {
            webView.sendCallback(callback)
        }
    }
}
