/*
 * Runs a membership purchase screen: it shows four priced plans, lets the user pick one plan and
 * one of two pay types, and starts a web payment for the signed-in user. The chosen plan and pay
 * type live in fields that the click listeners update and the pay button reads. Paying either
 * loads the payment page in an in-memory AgentWeb instance or opens PlayActivity for a result, and
 * both paths set isPay. On the next onResume that flag triggers a fresh login, and the LoginBean
 * observer closes the screen once the user's vip value differs from the last one seen.
 */
package com.renlalio.ziplibrary.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.just.agentweb.AgentWeb
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.dialog.loaddialog.LoadingDialog
import com.renlalio.baselibrary.ui.WebViewActivity
import com.renlalio.baselibrary.utils.RegisterLogin
import com.renlalio.baselibrary.utils.iLog
import com.renlalio.baselibrary.utils.toast
import com.renlalio.ziplibrary.R
import com.renlalio.ziplibrary.bean.PayBean
import java.text.NumberFormat
import kotlin.random.Random

class OpenMemberActivity : AppCompatActivity(R.layout.activity_open_member) {
    /**
     * Each plan carries the amount shown and charged, the code passed on as the order's trade
     * field, and the display name used in the order subject.
     */
    enum class Combo(val price: Float, val trade: String, val subject: String) {
        perpetual(68f, "VIP13", "永久卡"),
        year(88f, "VIP12", "年卡"),
        quarter(58f, "VIP3", "季卡"),
        month(48f, "VIP1", "月卡")
    }

    /**
     * The type string becomes one segment of the trade id built in payByWxOrAli.
     */
    enum class PayType(val type: String) {
        ali("ALI"),
        wx("WX")
    }

    /**
     * Set when a payment was started or PlayActivity returned, then consumed once by onResume.
     */
    private var isPay = false
    private var currentInfo: LoginBean? = null
    /**
     * Starts as perpetual, which matches the first plan view being preselected in onCreate.
     */
    var currentCombo = Combo.perpetual
    private var loadingDialog: LoadingDialog? = null
    private var currentPayType = PayType.ali

    companion object {
        //支付宝付款地址
        private const val PAY_ALI_URL = "https://www.pay-vendor.example/pay/aliv2/wappay/pay.php"

        //微信付款地址
        private const val PAY_WX_URL = "https://www.pay-vendor.example/pay/wxh5/dafa.php"

        /**
         * Only results with this code mark a payment as attempted.
         */
        private const val REQUEST_CODE = 999
    }

    private val registerLogin by lazy { RegisterLogin(this) }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Taking the current value before observing means the first emission carries the same vip
        // and does not close the screen; only a later change in vip shows the success toast and
        // finishes.
        currentInfo = LoginBean.liveData.value
        LoginBean.liveData.observe(this) {
            if (it == null) return@observe
            if (currentInfo?.vip != it.vip) {
                toast("支付成功")
                finish()
            }
            currentInfo = it
        }
        // With two minimum fraction digits a price of 68f is shown as 68.00 in the device locale,
        // followed by 元.
        val format = NumberFormat.getInstance().apply { minimumFractionDigits = 2 }
        findViewById<TextView>(R.id.perpetual).text = "${format.format(Combo.perpetual.price)}元"
        findViewById<TextView>(R.id.year).text = "${format.format(Combo.year.price)}元"
        findViewById<TextView>(R.id.quarter).text = "${format.format(Combo.quarter.price)}元"
        findViewById<TextView>(R.id.month).text = "${format.format(Combo.month.price)}元"

        // Pairs each plan view with its plan so one shared listener can select the tapped view,
        // clear the others and record the plan.
        val comboViews = arrayOf(
            findViewById<RelativeLayout>(R.id.vipType1) to Combo.perpetual,
            findViewById<RelativeLayout>(R.id.vipType2) to Combo.year,
            findViewById<RelativeLayout>(R.id.vipType3) to Combo.quarter,
            findViewById<RelativeLayout>(R.id.vipType4) to Combo.month,
        )
        val onClick: (View) -> Unit = {
            comboViews.forEach { (view, bean) ->
                if (it == view) {
                    currentCombo = bean
                    view.isSelected = true
                } else {
                    view.isSelected = false
                }
            }
        }
        // Selects the first view to match the default currentCombo.
        comboViews.firstOrNull()?.first?.isSelected = true
        for (i in 0 until 4) {
            comboViews[i].first.setOnClickListener(onClick)
        }

        // Alipay starts selected to match the default currentPayType; each pay option clears the
        // other's selection when tapped.
        findViewById<ConstraintLayout>(R.id.alipay).apply {
            isSelected = true
            setOnClickListener {
                this@OpenMemberActivity.findViewById<ConstraintLayout>(R.id.wechat).isSelected = false
                it.isSelected = true
                currentPayType = PayType.ali
            }
        }
        findViewById<ConstraintLayout>(R.id.wechat).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.alipay).isSelected = false
            it.isSelected = true
            currentPayType = PayType.wx
        }
        findViewById<TextView>(R.id.playMon).setOnClickListener {
            // Without a logged-in user the tap opens the login screen and closes this one instead
            // of paying.
            currentInfo ?: run {
                startActivity(LoginActivity.getIntent(this, true))
                finish()
                return@setOnClickListener
            }
            // The agreement check only blocks payment while the agreement row is visible; its
            // selected state is toggled by its own click listener below.
            if (findViewById<LinearLayoutCompat>(R.id.payAgreement).isVisible &&
                !findViewById<LinearLayoutCompat>(R.id.payAgreement).isSelected
            ) {
                toast("请先同意《会员服务协议》")
                return@setOnClickListener
            }
            currentInfo?.let {
                // Builds the order from the user id and the currently selected plan at the moment
                // of the tap.
                val payBean = PayBean(
                    it.id.toString(),
                    currentCombo.trade,
                    currentCombo.price,
                    currentCombo.subject
                )
                payByWxOrAli(this, currentPayType, payBean)
            }
        }
        //协议
        val clickableSpan = object : ClickableSpan() {
            // Opens the agreement page with the package name, app label, company name and contact
            // email put into the address.
            override fun onClick(widget: View) {
                val companyName = "示例企业"
                val email = "service@pay-vendor.example"
                val appName = packageManager.getApplicationLabel(applicationInfo)
                WebViewActivity.goToH5(
                    this@OpenMemberActivity,
                    "http://test.pay-vendor.example/privacy_policy/aaa_jianbao/$packageName/pay_protocol.html?appName=$appName&companyName=$companyName&email=$email"
                )
            }
        }
        val string = "《会员服务协议》"
        val spannableString = SpannableString(string)
        spannableString.setSpan(
            clickableSpan,
            0,
            spannableString.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // The color span covers only the clickable part, starting after the two characters of 同意.
        val spanColor = ForegroundColorSpan(Color.parseColor("#FF338BFF"))
        val str = SpannableStringBuilder()
        str.append("同意")
        val start = str.length
        str.append(spannableString)
        str.setSpan(spanColor, start, str.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        val ss = SpannedString(str)
        findViewById<TextView>(R.id.agreementText).text = ss
        // LinkMovementMethod is needed for the ClickableSpan to receive taps.
        findViewById<TextView>(R.id.agreementText).movementMethod =
            LinkMovementMethod.getInstance()
        findViewById<LinearLayoutCompat>(R.id.payAgreement).setOnClickListener {
            it.isSelected = !it.isSelected
        }
    }

    private var agentWeb: AgentWeb? = null

    override fun onResume() {
        super.onResume()
        // Clearing the flag first keeps repeated resumes from logging in again.
        if (isPay) {
            isPay = false
            val currentInfo = currentInfo ?: return
            // Users without a mobile number are logged in again through the third-party path with
            // their openid and type; others with mobile and password. Both use empty callbacks.
            if (currentInfo.mobile.isNullOrBlank()) {
                registerLogin.doThirdlyLogin(currentInfo.openid.toString(),
                    currentInfo.type.toString(),
                    {},
                    {})
            } else {
                registerLogin.loginPhone(
                    currentInfo.mobile ?: return,
                    currentInfo.password.toString(),
                    {},
                    {},
                    true
                )
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Hides the loading dialog when the payment page or another app takes the foreground.
        loadingDialog?.dismiss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE) {
            isPay = true
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the web view of the last payment page, if one was created.
        agentWeb?.webLifeCycle?.onDestroy()
    }

    private fun payByWxOrAli(context: Context, type: PayType, bean: PayBean) {
        // The channel loses a leading underscore, 360 is replaced by SLL, and the result is
        // upper-cased in the app's locale.
        var channel = BaseConstant.channel.removePrefix("_")
        if (channel == "360") {
            channel = "SLL"
        }
        val locale = BaseConstant.context.resources.configuration.locale
        channel = channel.uppercase(locale)

        // For grade VIP13, user 42, channel _360 and Alipay this gives VIP13_42_SLL_ALI_ followed
        // by a random number from 10000 to 99998.
        val trade =
            "${bean.grade}_${bean.userId}_${channel}_${type.type}_${Random.nextInt(10000, 99999)}"
        val appName = applicationInfo.loadLabel(packageManager)

        // Picks the base address by pay type and appends the trade id, the subject and body (app
        // label plus plan name) and the price.
        val payUrl = "${
            when (type) {
                PayType.ali -> {
                    PAY_ALI_URL
                }
                PayType.wx -> {
                    PAY_WX_URL
                }
            }
        }?trade=${trade}&subject=${appName} ${bean.subject}&price=${bean.price}&body=$appName ${bean.subject}"
        iLog(payUrl, "支付URL")

        // Marks the payment as started, destroys any earlier web view, and loads the payment
        // address in a new AgentWeb attached to a detached LinearLayout. A non-cancellable loading
        // dialog then stays up until onPause.
        val success = {
            isPay = true
            agentWeb?.webLifeCycle?.onDestroy()
            agentWeb =
                AgentWeb.with(this).setAgentWebParent(LinearLayout(this),
                    LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)).useDefaultIndicator().createAgentWeb()
                    .ready().go(payUrl)
            loadingDialog = LoadingDialog(this)
            loadingDialog?.setTitleText("加载中...")
                ?.setCancelable(false)
                ?.show()
        }
        // The package lookup throws when the app is not installed, which sends the flow to
        // PlayActivity with the same address.
        when (type) {
            PayType.ali -> {
                try {
                    packageManager.getPackageInfo("com.eg.android.AlipayGphone", 0)
                    success()
                } catch (e: Exception) {
                    toast("未安装支付宝")
                    // Started for a result so that onActivityResult can set isPay once
                    // PlayActivity returns.
                    startActivityForResult(PlayActivity.getIntent(context, payUrl),
                        REQUEST_CODE)
                }
            }
            PayType.wx -> {
                try {
                    packageManager.getPackageInfo("com.tencent.mm", 0)
                    success()
                } catch (e: Exception) {
                    toast("未安装微信")
                    startActivityForResult(PlayActivity.getIntent(context, payUrl),
                        REQUEST_CODE)
                }
            }
        }
    }
}
