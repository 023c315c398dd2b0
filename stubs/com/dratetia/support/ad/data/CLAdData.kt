// Stand-in for the ad service SDK: an ad of the service's own kind, with how it opens and shows.
package com.dratetia.support.ad.data

class CLAdData(
    id: String,
    imageUrl: String? = null,
    link: String? = null,
    val openType: Int = 0,
    val subType: Int = 0,
    val showType: Int = 0,
    val downloadUrl: String? = null,
    val deepLink: String? = null,
    val packageName: String? = null
) : AdData(id, imageUrl, link)
