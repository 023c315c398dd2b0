package com.dratetia.support.download

class DownloadException(message: String, cause: Throwable? = null) : Exception(message, cause)
