// Stands in for the QQ sign-in SDK (com.tencent.tauth.Tencent): login completes at once with an openid kept for the device.
package com.tencent.tauth

import android.app.Activity
import android.content.Context
import android.content.Intent
import org.json.JSONObject
import java.util.UUID

class Tencent private constructor(private val context: Context) {

    fun login(activity: Activity, scope: String, listener: IUiListener): Int {
        val prefs = context.getSharedPreferences("qq_stand_in", Context.MODE_PRIVATE)
        val id = prefs.getString("openid", null) ?: UUID.randomUUID().toString().replace("-", "").also {
            prefs.edit().putString("openid", it).apply()
        }
        listener.onComplete(JSONObject().put("access_token", "token_$id").put("expires_in", "7776000").put("openid", id))
        return 0
    }

    fun setAccessToken(accessToken: String, expiresIn: String) {}

    fun setOpenId(openId: String?) {}

    companion object {
        @JvmStatic
        fun createInstance(appId: String, context: Context) = Tencent(context)

        // login answers at once, so no activity result is left to handle.
        @JvmStatic
        fun handleResultData(data: Intent?, listener: IUiListener) = false
    }
}
