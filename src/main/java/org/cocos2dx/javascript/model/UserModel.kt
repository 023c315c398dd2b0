/*
 * Extends JsonBaseResult with an optional UserInfoModel carried in data.
 */
package org.cocos2dx.javascript.model

data class UserModel(val data: UserInfoModel?) : JsonBaseResult()
