/*
 * Runs phone login and third-party (QQ) login for a LoginActivity through one lazily created
 * RegisterLogin. doCheckRegister asks whether the openId is known, registers it first if not, then
 * logs in; outcomes are shown as toasts on the activity.
 */
package com.renlalio.ziplibrary.model

import androidx.lifecycle.ViewModel

import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.utils.RegisterLogin
import com.renlalio.baselibrary.utils.toast
import com.renlalio.ziplibrary.ui.activity.LoginActivity

class LoginViewModel : ViewModel() {

     /**
      * Created on first use with the app-wide context, not the activity.
      */
     private val registerLogin: RegisterLogin by lazy{
        RegisterLogin(BaseConstant.context)
    }


    fun login(phone: String, password: String, successAction: (LoginBean) -> Unit, errorAction: (String) -> Unit) {

        registerLogin.loginPhone(phone, password, successAction, errorAction)
    }

    fun doCheckRegister(activity: LoginActivity, openId: String, type: String) = with(activity) {
        registerLogin.checkRegister(openId, type, {
            if (it.ret == 200) {
                // Data "0" leads to registration and then login, "1" to login directly; any other
                // data with ret 200 does nothing.
                if (it.data == "0") doQqRegister(openId)
                else if (it.data == "1") doQQLogin(openId)
            } else {
                toast("QQ登陆失败")
            }
        }, {
            toast("QQ登陆失败")
        })
    }

    private fun LoginActivity.doQqRegister(openId: String) {
        registerLogin.thirdRegister(openId, "1", {
            // A registration reply without ret 200 neither logs in nor shows a toast.
            if (it.ret == 200)
                doQQLogin(openId)
        }, {
            toast("注册失败")
        })
    }

    private fun LoginActivity.doQQLogin(openId: String?) {
        // A null openId returns before any request is made.
        registerLogin.doThirdlyLogin(openId ?: return, "1", {
            toast("登录成功")
        }, {
            toast("登录失败")
        })
    }

}
