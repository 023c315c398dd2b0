/*
 * Holds a user's nullable uid and new_user values as strings.
 */
package org.cocos2dx.javascript.model

data class UserInfoModel(val uid: String?, val new_user: String?)
