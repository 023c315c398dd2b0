// Stand-in for the Tencent ad SDK: its banner view.
package com.qq.e.ads.banner

import android.content.Context
import android.widget.FrameLayout

class BannerView(context: Context) : FrameLayout(context)
