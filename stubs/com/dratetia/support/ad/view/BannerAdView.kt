// Stand-in for the ad service SDK: a banner ad view.
package com.dratetia.support.ad.view

import android.content.Context
import android.widget.FrameLayout

class BannerAdView(context: Context) : FrameLayout(context)
