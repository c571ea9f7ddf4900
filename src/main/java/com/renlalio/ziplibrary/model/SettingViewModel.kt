/*
 * Deregisters the logged-in user through RegisterLogin, using the id from LoginBean's LiveData. On
 * success it resets the stored user info, and it reports the outcome to the caller as message
 * strings.
 */
package com.renlalio.ziplibrary.model

import androidx.lifecycle.ViewModel
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.utils.RegisterLogin

class SettingViewModel :ViewModel() {
    private val registerLogin by lazy {
        RegisterLogin(BaseConstant.context)
    }

    fun writeOff(successAction: (msg: String) -> Unit, errorAction: (msg: String) -> Unit) {
        val user = LoginBean.liveData.value
        if (user != null) {
            registerLogin.writeOff(user.id, {
                successAction("注销成功")
                // Runs after successAction, passing the literal string "null".
                LoginBean.updateUserInfo("null")
            }, {
                errorAction("注销失败:$it")
            })
        } else {
            errorAction("请先登录")
        }

    }
}
