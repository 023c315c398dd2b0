package org.cocos2dx.javascript.web

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.dratetia.support.clwebview.CLWebView
import com.dratetia.support.download.DownloadManager
import java.io.File
import org.cocos2dx.javascript.extra.ad.CommonBrowserAdHelper
import org.cocos2dx.javascript.extra.ad.CommonBrowserDownloadHelper
import org.cocos2dx.javascript.widget.RoundProgressBar

/**
 * Shows the "url" argument in a CLWebView: bridge URIs go to the ad helper, downloads to the
 * download manager with progress on the round bar.
 */
class CommonBrowserFragment : Fragment() {

    lateinit var webView: CLWebView
    lateinit var progressBar: RoundProgressBar

    private lateinit var adHelper: CommonBrowserAdHelper
    private lateinit var downloadHelper: CommonBrowserDownloadHelper

    private val pageUrl: String
        get() = arguments?.getString("url").orEmpty()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val root = FrameLayout(context)
        webView = CLWebView(context)
        root.addView(webView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        progressBar = RoundProgressBar(context)
        progressBar.visibility = View.GONE
        val size = (48 * resources.displayMetrics.density).toInt()
        root.addView(progressBar, FrameLayout.LayoutParams(size, size, Gravity.BOTTOM or Gravity.END))
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adHelper = CommonBrowserAdHelper(webView, this)
        downloadHelper = CommonBrowserDownloadHelper(progressBar)
        webView.actionHandler = { adHelper.handleAction(it) }
        webView.setDownloadListener { url, _, _, _, _ ->
            downloadHelper.startDownloadProgress(webView.url ?: pageUrl, url)
            DownloadManager.getInstance().download(url, File(requireContext().filesDir, "downloads"))
        }
        webView.loadUrl(pageUrl)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        adHelper.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        downloadHelper.onDestroy()
    }
}
