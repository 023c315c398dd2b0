// Stand-in for the ad service SDK: a view that loads and shows one ad.
package com.dratetia.support.ad.business

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.dratetia.support.ad.AdLoader
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.load.AdLoadListener
import com.dratetia.support.ad.view.AdListenerAdapter

class AdItemView(context: Context) : FrameLayout(context) {
    private var listener: AdListenerAdapter? = null

    /** The stand-in shows every ad type and size the same way. */
    fun setup(type: Int, adSize: Int) {
    }

    fun load(activity: Activity, ids: Array<String>, listener: AdListenerAdapter) {
        this.listener = listener
        AdLoader.load(ids, object : AdLoadListener {
            override fun onLoadSuccessful(ad: List<AdData>) {
                show(ad[0])
            }

            override fun onLoadFailed(ids: Array<String>, errorMessage: String?, throwable: Throwable?) {
            }

            override fun onLoadEmpty() {
            }
        })
    }

    private fun show(ad: AdData) {
        val adView = TextView(context)
        adView.text = ad.id
        adView.setOnClickListener { listener?.onAdClicked() }
        addView(adView)
        val closeView = TextView(context)
        closeView.text = "×"
        closeView.setOnClickListener { listener?.onAdClosed() }
        addView(
            closeView,
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.TOP or Gravity.END
            )
        )
        listener?.onAdLoaded(ad)
        listener?.onAdExposed()
    }

    fun destroy() {
        removeAllViews()
        listener = null
    }
}
