package org.cocos2dx.javascript.model

/**
 * Base of the server's JSON responses.
 */
open class JsonBaseResult {
    var code: Int = 0
    var msg: String? = null
}
