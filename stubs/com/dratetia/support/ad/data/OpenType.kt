// Stand-in for the ad service SDK: how a clicked ad opens.
package com.dratetia.support.ad.data

enum class OpenType(val type: Int) {
    Web(1),
    Download(2),
    GDTApk(3)
}
