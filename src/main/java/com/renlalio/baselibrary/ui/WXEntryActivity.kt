package com.renlalio.baselibrary.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import com.gyf.immersionbar.ImmersionBar
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.renlalio.baselibrary.utils.iLog

class WXEntryActivity : ComponentActivity(), IWXAPIEventHandler {

    /**
     * Runs when the activity is constructed, before onCreate, so this log appears even if
     * handleIntent delivers nothing.
     */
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
        // handleIntent passes the incoming intent to onReq or onResp on this activity.
        WXAPIFactory.createWXAPI(this, WECHAT_APP_ID, false).let {
            it.handleIntent(intent, this)
        }
    }

    override fun onReq(baseReq: BaseReq?) {
        iLog("微信回调onReq()方法")
    }

    override fun onResp(baseResp: BaseResp?) {


    }

    private fun doWechatLogin(code: String) {

    }

    private fun doWechatRegister(openid: String) {

    }

}
