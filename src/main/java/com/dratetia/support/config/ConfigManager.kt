package com.dratetia.support.config

import android.content.Context

/** The app's stored online config values, kept in the "online_config" SharedPreferences. */
class ConfigManager private constructor() {

    private var context: Context? = null

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    /** Null when the key is unset or init has not run. */
    fun getConfig(key: String): String? =
        context?.getSharedPreferences("online_config", Context.MODE_PRIVATE)?.getString(key, null)

    companion object {
        private val instance = ConfigManager()

        @JvmStatic
        fun getInstance(): ConfigManager = instance
    }
}
