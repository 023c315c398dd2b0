// Stand-in for the ad service SDK: whether a load may answer from the cache.
package com.dratetia.support.ad.load

enum class AdLoadStrategy { Cache, Refresh }
