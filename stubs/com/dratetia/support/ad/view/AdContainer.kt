// Stand-in for the ad service SDK: the view that holds ad banners.
package com.dratetia.support.ad.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class AdContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs)
