/*
 * Receives WeChat Pay callbacks and hands the intent to a lazily created SDK API, both on first
 * launch and when an existing instance gets a new intent. The request and response callbacks only
 * log under the "微信支付" tag.
 */
package com.valrobex.androidposition.wxapi

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.renlalio.baselibrary.utils.iLog

class WXPayEntryActivity : AppCompatActivity(), IWXAPIEventHandler {

    private val api: IWXAPI by lazy {
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_PAY_APP_ID")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api.handleIntent(intent, this)

    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Calling setIntent first means later reads of intent return this newest one, not the
        // intent that first launched the activity.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    override fun onReq(baseReq: BaseReq?) {
        iLog(baseReq?.openId ?: "", "微信支付")
    }

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    override fun onResp(baseResp: BaseResp?) {
        // Only the error string is logged, or an empty string when absent. The error code is not
        // checked, and the activity stays open.
        iLog(baseResp?.errStr ?: "", "微信支付")
    }


}
