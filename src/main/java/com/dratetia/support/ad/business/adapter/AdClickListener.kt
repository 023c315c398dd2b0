package com.dratetia.support.ad.business.adapter

import android.content.Intent
import android.net.Uri
import android.view.View
import com.dratetia.support.ad.data.AdData

/**
 * Opens the ad's link; an ad without a link opens nothing.
 */
class AdClickListener(val adData: AdData, val adapter: MixedAdBannerAdapter? = null) : View.OnClickListener {
    override fun onClick(v: View) {
        val link = adData.link
        if (link.isNullOrBlank()) {
            return
        }
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        v.context.startActivity(intent)
    }
}
