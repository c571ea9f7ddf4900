/*
 * Runs a login screen with three sign-in routes: phone and password, WeChat and QQ. Each route
 * first requires the agreement checkbox to be ticked. Password login goes through
 * loginViewModel.login with callbacks that close the loading dialog. QQ login starts with
 * tencent.login, and the result returns through onActivityResult into iUiListener, which saves the
 * token and openid and then calls loginViewModel.doCheckRegister. When LoginBean.liveData emits a
 * non-null value, the screen closes, and it opens OpenMemberActivity first if the launch intent
 * asked for that.
 */
package com.renlalio.ziplibrary.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.dialog.loaddialog.LoadingDialog
import com.renlalio.baselibrary.ui.AgreementContentActivity
import com.renlalio.baselibrary.ui.WebViewActivity
import com.renlalio.baselibrary.utils.iLog
import com.renlalio.baselibrary.utils.isPhoneNum
import com.renlalio.baselibrary.utils.toast
import com.renlalio.ziplibrary.R
import com.renlalio.ziplibrary.model.LoginViewModel
import org.json.JSONObject

class LoginActivity : AppCompatActivity(R.layout.activity_login) {

    companion object {
        private const val TO_OPEN_VIP = "to_open_vip"

        /**
         * Stores toOpenVip under TO_OPEN_VIP; isToOpenVip later reads it back with false as the
         * default.
         */
        fun getIntent(context: Context, toOpenVip: Boolean = false): Intent {
            return Intent(context, LoginActivity::class.java)
                .apply { putExtra(TO_OPEN_VIP, toOpenVip) }
        }

        private const val REQUEST_CODE = 111

        private const val QQ_APP_ID = "YOUR_QQ_APP_ID"
    }

    /**
     * Lazy, so the QQ SDK instance is only created on the first QQ tap or result, using the
     * application context.
     */
    private val tencent: Tencent by lazy { Tencent.createInstance(QQ_APP_ID, applicationContext) }

    /**
     * Created on the first WeChat icon tap, when isWXAppInstalled is checked.
     */
    private val mWxapi: IWXAPI by lazy {
        WXAPIFactory.createWXAPI(
            this,
            "YOUR_WECHAT_APP_ID",
            false
        )
    }



    /**
     * Stays null until a QQ login result reaches onComplete.
     */
    private var qqOpenId: String? = null

    /*QQ登录*/
    private val iUiListener = object : IUiListener {
        // Reads access_token, expires_in and openid with getString, which throws if a key is
        // missing; the catch then ends the handler before any register call is made.
        override fun onComplete(any: Any?) {
            val json: JSONObject = any as JSONObject
            try {
                val accessToken = json.getString("access_token")
                val expires = json.getString("expires_in")
                qqOpenId = json.getString("openid")
                //让 Tencent 类记录下 access_token，openId 以及过期的时间
                tencent.run {
                    setAccessToken(accessToken, expires)
                    setOpenId(qqOpenId)
                }
                //注册或登陆
                qqOpenId?.let { loginViewModel.doCheckRegister(this@LoginActivity, it, "1") }
            } catch (e: Exception) {
            }
        }

        override fun onError(error: UiError?) {
            toast(error?.errorMessage ?: "错误")
        }

        override fun onCancel() {
            toast("取消")
        }

        override fun onWarning(code: Int) {

        }
    }

    /**
     * Read once on first use; a missing extra or null intent yields false.
     */
    private val isToOpenVip: Boolean by lazy {
        intent?.getBooleanExtra(TO_OPEN_VIP, false) ?: false
    }

    internal val loadingDialog: LoadingDialog by lazy { LoadingDialog(this).apply { setTitleText("请稍后...") } }

    /**
     * Scoped to this activity through ViewModelProvider, so the same instance survives
     * configuration changes.
     */
    private val loginViewModel: LoginViewModel by lazy { ViewModelProvider(this).get(LoginViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null values are ignored. LiveData also delivers a value already held when the observer
        // attaches, so a stored LoginBean makes the screen finish right after it opens.
        LoginBean.liveData.observe(this, Observer {
            it?.apply {
                if (isToOpenVip)
                    startActivity(Intent(this@LoginActivity, OpenMemberActivity::class.java))
                finish()
            }
        })

        initListener()


        val agreementSpanned = SpannableString("《用户服务协议》")
        val yinsiSpanned = SpannableString("《隐私政策》")
        val agreementClickSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(Intent(this@LoginActivity, AgreementContentActivity::class.java))
            }
        }
        val yinsiClickSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebViewActivity.goToPrivacyPolicy(this@LoginActivity)
            }
        }
        // Each span covers its whole fragment, and EXCLUSIVE_EXCLUSIVE stops the text appended
        // beside it from becoming clickable.
        agreementSpanned.setSpan(agreementClickSpan, 0, agreementSpanned.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        yinsiSpanned.setSpan(yinsiClickSpan, 0, yinsiSpanned.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val builder = SpannableStringBuilder()
            .append("请您在使用前仔细阅读")
            .append(agreementSpanned)
            .append("和")
            .append(yinsiSpanned)
            .append(",开始使用代表您已阅读并同意。")

        findViewById<TextView>(R.id.yinsiTipText).text = builder
        // Without LinkMovementMethod, taps would not reach ClickableSpan.onClick.
        findViewById<TextView>(R.id.yinsiTipText).movementMethod = LinkMovementMethod.getInstance()
    }


    private fun initListener() {
        findViewById<TextView>(R.id.newUser).setOnClickListener {
            // Passes true to RegisterActivity here, while the lost-password link passes false.
            startActivity(RegisterActivity.getIntent(this@LoginActivity, true))
        }
        findViewById<TextView>(R.id.justLogin).setOnClickListener {
            // Checks run in order: agreement, phone format, then non-empty password. The first
            // failure shows a toast and stops, so no request is sent.
            if (!findViewById<CheckBox>(R.id.isAgree).isChecked) {
                toast("请先同意《隐私政策》和《用户协议》")
                return@setOnClickListener
            }
            val phone = findViewById<EditText>(R.id.inputPhoneNumber).text.toString()
            val password = findViewById<EditText>(R.id.inputPassword).text.toString()
            if (!phone.isPhoneNum()) {
                toast("手机号格式错误")
                return@setOnClickListener
            }
            if (password.isEmpty()) {
                toast("请输入密码")
                return@setOnClickListener
            }
            // The dialog is shown before the request, and both the success and failure callbacks
            // dismiss it.
            loadingDialog.show()
            loginViewModel.login(phone, password, {
                loadingDialog.dismiss()
                toast("登录成功")
            }, {
                loadingDialog.dismiss()
                iLog(it, "登录")
                toast(it)
            })
        }

        findViewById<TextView>(R.id.losePassword).setOnClickListener { startActivity(RegisterActivity.getIntent(this@LoginActivity, false)) }

        findViewById<ImageView>(R.id.wechatIcon).setOnClickListener {

            if (!findViewById<CheckBox>(R.id.isAgree).isChecked) {
                toast("请先同意《隐私政策》和《用户协议》")
                return@setOnClickListener
            }

            // sendReq only runs when the WeChat app is installed; otherwise the user just gets a
            // toast.
            if (!mWxapi.isWXAppInstalled) {
                //提醒用户没有安装微信
                toast("您的设备未安装微信客户端")
            } else {
                // Requests the snsapi_userinfo scope; the state string is sent along with the
                // request.
                val req = SendAuth.Req()
                req.apply {
                    scope = "snsapi_userinfo"
                    state = "wechat_sdk_demo_test"
                }
                mWxapi.sendReq(req)
            }
        }


        findViewById<ImageView>(R.id.qqIcon).setOnClickListener {
            if (!findViewById<CheckBox>(R.id.isAgree).isChecked) {
                toast("请先同意《隐私政策》和《用户协议》")
                return@setOnClickListener
            }
            // Starts QQ authorization; its outcome comes back through onActivityResult to
            // iUiListener.
            tencent.login(this@LoginActivity, "get_simple_userinfo", iUiListener)
        }

    }


    /**
     * Every result is forwarded to Tencent.handleResultData whatever its requestCode, and that
     * call routes a QQ outcome to iUiListener.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //qq登录结果
        Tencent.handleResultData(data, iUiListener)
    }


}
