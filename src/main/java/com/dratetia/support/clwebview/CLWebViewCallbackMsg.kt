package com.dratetia.support.clwebview

import org.json.JSONObject

/**
 * A JS callback for the page: the function name and the params passed to it as one JSON object.
 */
class CLWebViewCallbackMsg private constructor(val name: String?) {

    private val params = LinkedHashMap<String, String>()

    fun putParam(key: String, value: String) {
        params[key] = value
    }

    fun toJson(): String = JSONObject(params).toString()

    companion object {
        @JvmStatic
        fun build(name: String?): CLWebViewCallbackMsg = CLWebViewCallbackMsg(name)
    }
}
