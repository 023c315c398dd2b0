/*
 * Feeds a ViewPager with banner pages from a list of AdData. With two or more ads it reports
 * Int.MAX_VALUE pages and maps each position back with a modulo, so the carousel loops. Pages from
 * createAdView stay in itemViews until destroyItem, and setAds releases them before swapping the
 * list. addAds merges by id, then either rebuilds every page, since getItemPosition always returns
 * POSITION_NONE, or rebinds the one visible page recorded by setPrimaryItem.
 */
package com.dratetia.support.ad.business.adapter

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.dratetia.support.ad.business.R
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.view.AdContainer
import com.dratetia.support.ad.view.AdImageWrapperView
import com.dratetia.support.clutils.utils.DisplayUtils
import com.qq.e.ads.banner.BannerView

/**
 * 混合广告的Adapter，使用广告数据渲染视图。
 */
open class MixedAdBannerAdapter(
    private val adContainer: AdContainer,
    val pageWidth: Int = DisplayUtils.pxToDp(adContainer.context.resources.displayMetrics.widthPixels)
) : PagerAdapter() {
    private val handler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * Page the pager last made primary; bindSingleAd rebinds it and does nothing while it is null.
     */
    private var currentView: View? = null
    /**
     * Every page in the pager is kept here, until destroyItem, so releaseItems can release it
     * when the ads are replaced.
     */
    private val itemViews = ArrayList<BannerItemView>()
    private val ads = ArrayList<AdData>()

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val adData = getAd(position)
        val itemView = createAdView(adData, container.context)
        container.addView(itemView)
        itemViews.add(itemView)
        return itemView
    }

    open fun createAdView(adData: AdData?, context: Context): BannerItemView {
        return BannerItemView(context).also { it.bind(adData, adContainer, pageWidth) }
    }

    override fun getCount(): Int {
        //ads重设时，如果个数变化且>1，会调用到notifyDataSetChanged
        //如果个数变化且=1或只有一个item但是更新，会调用bindSingleAd。这时收到的position都是0，只会更新最新的一个
        //所以个数只要是>1或=0就行
        return when (ads.size) {
            0 -> 0
            1 -> 1
            else -> Int.MAX_VALUE
        }
    }

    /**
     * Old pages are released before the list is cleared, and the notify call then rebuilds every
     * page, since none keeps its position.
     */
    fun setAds(ads: List<AdData>) {
        releaseItems()
        this.ads.clear()
        this.ads.addAll(ads)
        notifyDataSetChanged()
    }

    /**
     * An ad whose id is already present replaces that entry in place; a new id is appended and
     * forces a rebuild. With [A] held and [A'] passed, nothing is appended and the single page is
     * rebound.
     */
    fun addAds(ads: List<AdData>) {
        var notifyStruct = false
        ads.forEach { adData ->
            val existIndex =
                this.ads.indexOfFirst { localAdData -> localAdData.id == adData.id }
            if (existIndex != -1) {
                this.ads[existIndex] = adData
            } else {
                this.ads.add(adData)
                notifyStruct = true
            }
        }
        if (notifyStruct) {
            notifyDataSetChanged()
        } else if (this.ads.size == 1) {
            bindSingleAd()
        }
    }

    private fun bindSingleAd() {
        val itemView = currentView
        if (itemView == null) {
            return
        }
        // Only a page with the banner_ad_wrapper layout can be updated in place; SDK banners and
        // pages tagged as third-party fall back to a full rebuild.
        if (itemView is BannerView
            || itemView.tag == "pangolin" || itemView.tag == "gdt"
            || itemView.findViewById<View>(R.id.banner_ad_wrapper) == null
        ) {
            notifyDataSetChanged()
            return
        }
        val adData = ads[0]
        Glide.with(itemView.context)
            .load(adData.imageUrl)
            .centerCrop()
            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
            .crossFade(1000)
            .into(itemView.findViewById<ImageView>(R.id.banner_image))
        itemView.findViewById<AdImageWrapperView>(R.id.banner_ad_wrapper)
            .applyAdData(3, adData)
        // Replacing the listener makes clicks report the new ad rather than the one first bound.
        itemView.setOnClickListener(AdClickListener(adData = adData, adapter = this))
    }

    fun getAd(position: Int): AdData? {
        // Null when no ads are held, since wrapPosition then gives -1.
        val wrapPosition = wrapPosition(position)
        return if (wrapPosition < 0 || count < wrapPosition) {
            null
        } else ads[wrapPosition]
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        if (obj is View) {
            container.removeView(obj)
        }
        // Dropped from the list so releaseItems no longer reaches a page the pager has discarded.
        itemViews.remove(obj)
    }

    override fun getItemPosition(obj: Any): Int {
        return POSITION_NONE
    }

    /**
     * With 3 ads, position 7 maps to 7 % 3 = 1, so pages cycle through the list.
     */
    private fun wrapPosition(position: Int) = when {
        ads.isNotEmpty() -> position % ads.size
        else -> -1
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        super.setPrimaryItem(container, position, obj)
        currentView = obj as? View
    }

    fun releaseItems() {
        itemViews.forEach {
            it.release()
        }
    }
}
