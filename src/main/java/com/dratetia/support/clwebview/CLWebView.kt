package com.dratetia.support.clwebview

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * A WebView whose bridge URIs (scheme [SCHEME]) go to [actionHandler]; other URLs load as usual.
 */
class CLWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {

    /** Returns true when it consumed the URI. */
    var actionHandler: ((Uri) -> Boolean)? = null

    init {
        settings.javaScriptEnabled = true
        webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val uri = request.url
                if (uri.scheme == SCHEME) {
                    return actionHandler?.invoke(uri) ?: false
                }
                return false
            }
        }
    }

    /** Runs the JS function named by the message with its params; no name, no call. */
    fun sendCallback(msg: CLWebViewCallbackMsg) {
        val name = msg.name
        if (name.isNullOrBlank()) return
        evaluateJavascript("$name(${msg.toJson()})", null)
    }

    companion object {
        const val SCHEME = "clwebview"
    }
}
