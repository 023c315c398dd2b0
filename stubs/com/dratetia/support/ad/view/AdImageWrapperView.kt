// Stand-in for the ad service SDK: the wrapper that marks an ad image with the "广告" label.
package com.dratetia.support.ad.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import com.dratetia.support.ad.data.AdData

class AdImageWrapperView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    var adData: AdData? = null
    private var label: TextView? = null

    fun applyAdData(type: Int, adData: AdData) {
        this.adData = adData
        if (label == null) {
            val textView = TextView(context)
            textView.text = "广告"
            textView.textSize = 10f
            addView(textView)
            label = textView
        }
    }
}
