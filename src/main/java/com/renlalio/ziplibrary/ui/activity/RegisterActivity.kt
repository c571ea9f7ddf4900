/*
 * A single screen that handles both phone-number registration and password retrieval; the mode
 * comes from a boolean extra that getIntent sets. onCreate first subscribes to the
 * RegisterViewModel countdown, which drives the verification button, and to LoginBean.liveData,
 * which closes the screen. It then sets the title and builds the clickable agreement notice. The
 * button handlers validate the input fields, show the loading dialog, and call a view model
 * method. Each call takes two callbacks, and both of them dismiss the dialog and toast the
 * returned message.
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
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.dialog.loaddialog.LoadingDialog
import com.renlalio.baselibrary.ui.AgreementContentActivity
import com.renlalio.baselibrary.ui.WebViewActivity
import com.renlalio.baselibrary.utils.isPhoneNum
import com.renlalio.baselibrary.utils.toast
import com.renlalio.ziplibrary.R
import com.renlalio.ziplibrary.model.RegisterViewModel

class RegisterActivity : AppCompatActivity(R.layout.activity_register) {

    /**
     * A true or missing IS_REGISTER extra selects registration, and false selects password
     * retrieval. The intent is read lazily, on first use in onCreate.
     */
    private val isRegister by lazy {
        intent?.getBooleanExtra(IS_REGISTER, true) ?: true
    }

    /**
     * ViewModelProvider scopes the view model to this activity, so the countdown state outlives
     * configuration changes such as rotation.
     */
    private val registerViewModel by lazy {
        ViewModelProvider(this).get(RegisterViewModel::class.java)
    }

    /**
     * Built on the first verification or submit tap that passes validation; every request callback
     * below dismisses it.
     */
    private val loadingDialog by lazy {
        LoadingDialog(this).apply {
            setTitleText("请稍后...")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null values are ignored. A positive value such as 42 shows "42 s". Zero or below
        // re-enables the button without touching its text, so the last shown label stays.
        registerViewModel.countdown.observe(this) {
            if (it==null) return@observe
            if (it <= 0) findViewById<TextView>(R.id.getVerification).isEnabled = true else findViewById<TextView>(R.id.getVerification).text = "$it s"
        }
        // LiveData hands an active observer its current value, so if a non-null login result
        // already exists this screen finishes right after starting.
        LoginBean.liveData.observe(this) {
            if (it != null) finish()
        }
        if (isRegister) findViewById<TextView>(R.id.justRegister).text = "注册" else findViewById<TextView>(R.id.justRegister).text = "找回密码"
        initListener()
        //添加隐私条例注释信息
        val agreementTitle = "《" + "用户服务协议" + "》"
        val yinsiTitle = "《" + "隐私政策" + "》"
        val agreementSpanned = SpannableString(agreementTitle)
        val yinsiSpanned = SpannableString(yinsiTitle)
        // The span runs from 0 to the full length, so a tap anywhere on the bracketed title,
        // brackets included, opens the agreement screen.
        agreementSpanned.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    startActivity(Intent(this@RegisterActivity, AgreementContentActivity::class.java))
                }
            },
            0,
            agreementSpanned.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        yinsiSpanned.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    WebViewActivity.goToPrivacyPolicy(this@RegisterActivity)
                }
            },
            0,
            yinsiSpanned.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        val spanBuilder =
            SpannableStringBuilder().append("请您在使用前仔细阅读").append(agreementSpanned).append("和")
                .append(yinsiSpanned).append(",开始使用代表您已阅读并同意。")
        findViewById<TextView>(R.id.yinsiTipText).text = spanBuilder
        // Without LinkMovementMethod, the ClickableSpans above are drawn but never receive taps.
        findViewById<TextView>(R.id.yinsiTipText).movementMethod = LinkMovementMethod.getInstance()
    }

    private fun initListener() {
        findViewById<TextView>(R.id.gotoLogin).setOnClickListener {
            finish()
        }
        // Only a number that passes isPhoneNum reaches the request. The first callback just
        // dismisses and toasts. The trailing callback also re-enables the button; otherwise the
        // countdown observer re-enables it once the count reaches zero.
        findViewById<TextView>(R.id.getVerification).setOnClickListener {
            val phoneNumber = findViewById<EditText>(R.id.inputPhoneNumber).text.toString()
            if (!phoneNumber.isPhoneNum()) {
                toast("请输入正确的手机号码")
                return@setOnClickListener
            }
            loadingDialog.show()
            registerViewModel.requestVerification(phoneNumber, isRegister, {
                loadingDialog.dismiss()
                toast(it)
            }) {
                loadingDialog.dismiss()
                findViewById<TextView>(R.id.getVerification).isEnabled = true
                toast(it)
            }
            // Disabling here blocks repeated taps while the request is pending.
            findViewById<TextView>(R.id.getVerification).isEnabled = false
        }
        // Checks run in a fixed order: agreement box, phone number, verification code, password.
        // The first failure toasts and returns, so only one message appears. The when has no else
        // branch, so input that passes every check falls through to the request.
        findViewById<TextView>(R.id.justRegister).setOnClickListener {
            if (!findViewById<CheckBox>(R.id.isAgree).isChecked) {
                toast("请先同意《隐私政策》和《用户协议》")
                return@setOnClickListener
            }
            val phoneNumber = findViewById<EditText>(R.id.inputPhoneNumber).text.toString()
            val verification = findViewById<EditText>(R.id.inputVerification).text.toString()
            val password = findViewById<EditText>(R.id.inputPassword).text.toString()
            when {
                !phoneNumber.isPhoneNum() -> {
                    toast("请输入正确的手机号码")
                    return@setOnClickListener
                }
                verification.isEmpty() -> {
                    toast("请输入验证码")
                    return@setOnClickListener
                }
                password.isEmpty() -> {
                    toast("请输入密码")
                    return@setOnClickListener
                }
            }
            loadingDialog.show()
            // Both branches pass phone, password and code in the same order. Their callback pairs
            // are identical, so the user sees the same feedback in either mode.
            if (isRegister) {
                registerViewModel.register(phoneNumber, password, verification, {
                    loadingDialog.dismiss()
                    toast(it)
                }) {
                    loadingDialog.dismiss()
                    toast(it)
                }
            } else {
                registerViewModel.retrievePassword(phoneNumber, password, verification, {
                    loadingDialog.dismiss()
                    toast(it)
                }) {
                    loadingDialog.dismiss()
                    toast(it)
                }
            }
        }
    }

    companion object {
        /**
         * This is the only key shared by getIntent and the isRegister read, so the extra must
         * always be written through this constant.
         */
        private const val IS_REGISTER = "lose_password"

        /**
         * Passing true opens registration and false opens password retrieval; the title and the
         * request made on submit follow that flag.
         */
        fun getIntent(context: Context, isRegister: Boolean): Intent {
            return Intent(context, RegisterActivity::class.java).also {
                it.putExtra(
                    IS_REGISTER,
                    isRegister
                )
            }
        }
    }
}
