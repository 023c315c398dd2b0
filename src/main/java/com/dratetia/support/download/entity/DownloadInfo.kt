package com.dratetia.support.download.entity

import java.io.File

/** One download: its URL and the file it is written to. */
class DownloadInfo(val url: String, val file: File)
