package com.renlalio.baselibrary.bean

import androidx.lifecycle.MutableLiveData
import com.renlalio.baselibrary.utils.SPUtil
import org.json.JSONObject

class LoginBean(val id: Int, val vip: Int, val mobile: String?, val password: String?, val openid: String?, val type: String?) {
    val isVip get() = vip > 0

    companion object {
        private const val USER_KEY = "login_user"

        // Starts with the user kept from the last run.
        val liveData = MutableLiveData(parse(SPUtil.getInstance().getString(USER_KEY, "")))

        /** Stores the user json of the server; "" or "null" logs out. */
        fun updateUserInfo(json: String) {
            SPUtil.getInstance().putString(USER_KEY, json)
            liveData.value = parse(json)
        }

        private fun parse(json: String?): LoginBean? {
            if (json.isNullOrEmpty() || json == "null") return null
            return JSONObject(json).run {
                LoginBean(optInt("id"), optInt("vip"), optString("mobile"), optString("password"), optString("openid"), optString("type"))
            }
        }
    }
}
