package com.dratetia.support.download.entity

import java.io.File

/** One download: its URL (read with O000000o()) and the file it is written to. */
class DownloadInfo(private val url: String, val file: File) {

    fun O000000o(): String = url
}
