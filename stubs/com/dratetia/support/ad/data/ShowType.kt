// Stand-in for the ad service SDK: how an ad is shown.
package com.dratetia.support.ad.data

enum class ShowType(val type: Int) {
    Image(1),
    Video(2),
    Mixed(3)
}
