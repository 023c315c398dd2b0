package com.dratetia.support.ad.business.adapter

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.dratetia.support.ad.business.R
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.view.AdContainer
import com.dratetia.support.ad.view.AdImageWrapperView

/**
 * One banner page: the ad image with the ad label over its bottom end corner.
 */
class BannerItemView(context: Context) : FrameLayout(context) {
    private val imageView: ImageView
    private val adWrapper: AdImageWrapperView

    init {
        View.inflate(context, R.layout.cl_banner_item, this)
        imageView = findViewById(R.id.banner_image)
        adWrapper = findViewById(R.id.banner_ad_wrapper)
    }

    /**
     * A null ad leaves the page empty.
     */
    fun bind(adData: AdData?, adContainer: AdContainer, pageWidth: Int) {
        if (adData == null) {
            return
        }
        Glide.with(context)
            .load(adData.imageUrl)
            .centerCrop()
            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
            .crossFade(1000)
            .into(imageView)
        adWrapper.applyAdData(3, adData)
        setOnClickListener(AdClickListener(adData = adData))
    }

    fun release() {
        Glide.clear(imageView)
        setOnClickListener(null)
    }
}
