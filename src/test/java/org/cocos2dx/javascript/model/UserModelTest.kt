/*
 * Parses UserModel JSON with the app's shared Gson. Nested data maps to UserInfoModel, and when
 * only code is present, msg and data stay null.
 */
package org.cocos2dx.javascript.model

import com.dratetia.support.cldata.GsonHelper
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserModelTest {
    @Test fun parsesWithAndWithoutData() {
        val g = GsonHelper.getGson()
        val m = g.fromJson("""{"code":1,"msg":"ok","data":{"uid":"7","new_user":"1"}}""", UserModel::class.java)
        assertEquals(UserInfoModel("7", "1"), m.data)
        assertEquals(1 to "ok", m.code to m.msg)
        val e = g.fromJson("""{"code":2}""", UserModel::class.java)
        assertEquals(listOf(2, null, null), listOf(e.code, e.msg, e.data))
    }
}
