/*
 * Takes the callback intent from the WeChat SDK and, for a successful authorization response, runs
 * a chain of asynchronous steps on one lazily created RegisterLogin. The steps exchange the code
 * for an openid, check registration, register when needed and then log in with the same openid.
 * Each step's error callback goes to fail, so a failure at any point shows a toast and closes the
 * activity.
 */
package com.renlalio.baselibrary.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import com.gyf.immersionbar.ImmersionBar
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.renlalio.baselibrary.utils.RegisterLogin
import com.renlalio.baselibrary.utils.iLog
import com.renlalio.baselibrary.utils.toast
import com.tencent.mm.opensdk.modelmsg.SendAuth

class WXEntryActivity : ComponentActivity(), IWXAPIEventHandler {

    init {
        iLog("微信回调成功")
    }

    val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this)
                .statusBarColor(android.R.color.transparent)
                .statusBarDarkFont(true)
                .init()
        // The SDK reads the launching intent and reports what it carries through onReq or onResp
        // on this activity.
        WXAPIFactory.createWXAPI(this, WECHAT_APP_ID, false).handleIntent(intent, this)
    }

    override fun onReq(baseReq: BaseReq?) {
        iLog("微信回调onReq()方法")
    }

    override fun onResp(baseResp: BaseResp?) {
        // Only a SendAuth response with ERR_OK continues. A null response, another response type
        // or any error code closes the activity at once.
        if (baseResp is SendAuth.Resp && baseResp.errCode == BaseResp.ErrCode.ERR_OK) doWechatLogin(baseResp.code) else finish()
    }

    private val registerLogin by lazy { RegisterLogin(this) }

    private fun doWechatLogin(code: String) {
        registerLogin.wechatOpenId(code, { openid ->
            registerLogin.checkRegister(openid, "2", {
                // A result of "0" leads to registering before login. Any other value goes straight
                // to login, so both branches end in login(openid).
                if (it.data == "0") doWechatRegister(openid) else login(openid)
            }) { fail(it) }
        }) { fail(it) }
    }

    private fun doWechatRegister(openid: String) {
        // Once third-party registration succeeds, it logs in with the same openid. Success closes
        // the activity in login.
        registerLogin.thirdRegister(openid, "2", { login(openid) }) { fail(it) }
    }

    private fun login(openid: String) {
        registerLogin.doThirdlyLogin(openid, "2", {
            toast("登录成功")
            finish()
        }) { fail(it) }
    }

    /**
     * Every error callback in the login chain ends here, so any failed step shows its message and
     * finishes the activity.
     */
    private fun fail(msg: String) {
        toast("微信登录失败:$msg")
        finish()
    }

}
