// Stand-in for the ad service SDK: the data of one ad.
package com.dratetia.support.ad.data

open class AdData(val id: String, val imageUrl: String? = null, val link: String? = null)
