/*
 * Drives the accounts screens end to end under Robolectric, against the StubServer that the
 * Accounts helpers start on the port of server_base_url before each test and stop after it. Each
 * step clicks a view and then polls with waitFor, idling the main looper between checks, until the
 * expected toast or LoginBean state appears. StubServer's users, codes and feedback lists are both
 * the fixture and the evidence: tests seed users before acting and read the lists back afterwards.
 * LoginBean.liveData is the shared logged-in state, reset with updateUserInfo("") at the start of
 * each test and between phases.
 */
package com.renlalio.accounts

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.ViewSwitcher
import androidx.appcompat.app.AlertDialog
import com.google.android.material.tabs.TabLayout
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.feedback.SendFeedbackActivity
import com.renlalio.baselibrary.ui.WXEntryActivity
import com.renlalio.baselibrary.utils.RegisterLogin
import com.renlalio.server.StubServer
import com.renlalio.ziplibrary.R
import com.renlalio.ziplibrary.ui.activity.HomeActivity
import com.renlalio.ziplibrary.ui.activity.LoginActivity
import com.renlalio.ziplibrary.ui.activity.OpenMemberActivity
import com.renlalio.ziplibrary.ui.activity.PlayActivity
import com.renlalio.ziplibrary.ui.activity.RegisterActivity
import com.renlalio.ziplibrary.ui.fragment.MyFragment
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.valrobex.androidposition.Start
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URI

/** Helpers shared by the accounts tests: the server stand-in on the app's server_base_url port, waiting for answers. */
object Accounts {
    /**
     * The one number every test signs in with; StubServer.codes is read back under this key to
     * find the code that was sent.
     */
    const val PHONE = "13800138000"
    /**
     * Read on each access, so it is the application of the current Robolectric sandbox, not one
     * kept from an earlier test.
     */
    val app get() = RuntimeEnvironment.getApplication()

    fun startServer() {
        // Turns off HTTP connection reuse, so each request opens a fresh connection to the server
        // started here instead of reusing one left from a stopped server.
        System.setProperty("http.keepAlive", "false")
        // Listens on the port parsed from the same base URL the app uses, so app requests reach
        // StubServer unchanged; a base URL with port 8080 gives 8080, and one with no port gives
        // -1 from URI.
        StubServer.start(URI(app.getString(R.string.server_base_url)).port)
        // Drops any user kept by an earlier test, so every test starts logged out.
        LoginBean.updateUserInfo("")
    }

    /**
     * Polls done() for up to 10 seconds, idling the main looper before every check so posted
     * callbacks and toasts run, and sleeping 10 ms between tries.
     */
    fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            // The deadline is checked only after done(), so a condition met on the last try still
            // passes; the failure message names what was awaited.
            assertTrue("waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(10)
        }
    }

    /** Calls a RegisterLogin method and returns what its success callback got, or "fail:<msg>". */
    fun <T> await(call: (success: (T) -> Unit, fail: (String) -> Unit) -> Unit): Any? {
        // result stays null until a callback fires. A success that carries null is stored as Unit
        // so waitFor still sees an answer, and a failure becomes the string fail:<msg>, such as
        // fail:网络错误 in the rules test.
        var result: Any? = null
        call({ result = it ?: Unit }, { result = "fail:$it" })
        waitFor("answer") { result != null }
        return result
    }

    /**
     * Seeds a user with this id and password pw, logs in through the real RegisterLogin client,
     * and returns the user LoginBean now holds.
     */
    fun loginAs(id: Int): LoginBean {
        StubServer.users += StubServer.User(id, PHONE, "pw", "", "")
        await<LoginBean> { ok, fail -> RegisterLogin(app).loginPhone(PHONE, "pw", ok, fail) }
        return LoginBean.liveData.value!!
    }

    /**
     * Resets the toast record first, so an identical toast from an earlier click cannot end the
     * wait; then waits until the latest toast equals toast exactly.
     */
    fun View.clickFor(toast: String) {
        ShadowToast.reset()
        performClick()
        waitFor(toast) { ShadowToast.getTextOfLatestToast() == toast }
    }

    fun Activity.click(id: Int, toast: String) = findViewById<View>(id).clickFor(toast)
    fun Activity.edit(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    fun Activity.agree() { findViewById<CheckBox>(R.id.isAgree).isChecked = true }
    /**
     * Works on any view, such as an activity's decorView, not only on activities.
     */
    fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Takes the newest intent the activity started, checks that it targets T, and builds T from
     * that same intent so its extras carry over.
     */
    inline fun <reified T : Activity> next(from: Activity): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(T::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }
}

@RunWith(RobolectricTestRunner::class)
class AccountsJobsTest {
    private val app get() = Accounts.app

    /**
     * Each test gets a fresh server and a logged-out user; stopping in tearDown frees the port for
     * the next test.
     */
    @Before
    fun setUp() = Accounts.startServer()

    @After
    fun tearDown() = StubServer.stop()

    private fun login() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    /**
     * Opens HomeActivity, selects the tab at index 2 and waits until a MyFragment exists with its
     * view created, because tests look up buttons in that view.
     */
    private fun myTab(): Pair<HomeActivity, View> {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<TabLayout>(R.id.tabLayout).getTabAt(2)!!.select()
        Accounts.waitFor("my tab") { home.supportFragmentManager.fragments.any { it is MyFragment && it.view != null } }
        return home to home.supportFragmentManager.fragments.first { it is MyFragment }.requireView()
    }

    /**
     * The newest dialog must be an AppCompat AlertDialog; idling after the click runs whatever the
     * press posted.
     */
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun registerWithTheLoggedCode() = with(Accounts) {
        val login = login()
        login.findViewById<View>(R.id.newUser).performClick()
        val register = next<RegisterActivity>(login)
        assertEquals("注册", register.window.decorView.text(R.id.justRegister))
        register.edit(R.id.inputPhoneNumber, PHONE)
        // After a code is sent, the button shows a countdown ending in " s" and stays disabled.
        register.click(R.id.getVerification, "发送成功")
        waitFor("countdown") { register.window.decorView.text(R.id.getVerification).endsWith(" s") }
        assertFalse(register.findViewById<View>(R.id.getVerification).isEnabled)
        register.agree()
        register.edit(R.id.inputPassword, "pw")
        // A wrong code is refused first; then the code StubServer recorded for PHONE is typed, as
        // a user would read it.
        register.edit(R.id.inputVerification, "1")
        register.click(R.id.justRegister, "验证码错误")
        register.edit(R.id.inputVerification, StubServer.codes[PHONE]!!)
        register.click(R.id.justRegister, "注册成功")
        // Registering also logs the new user in and closes the screen.
        waitFor("login after register") { LoginBean.liveData.value != null }
        assertEquals(PHONE, LoginBean.liveData.value!!.mobile)
        assertTrue(register.isFinishing)

        // Second phase: logged out again, a new register screen built from getIntent(app, true)
        // refuses the number that is now registered and leaves the send button enabled.
        LoginBean.updateUserInfo("")
        val again = Robolectric.buildActivity(RegisterActivity::class.java, RegisterActivity.getIntent(app, true)).setup().get()
        again.edit(R.id.inputPhoneNumber, PHONE)
        again.click(R.id.getVerification, "号码已被注册")
        assertTrue(again.findViewById<View>(R.id.getVerification).isEnabled)
    }

    @Test
    fun retrievePasswordWithTheCode() = with(Accounts) {
        // Seeds an account with password old; after the flow, the single stored user must carry
        // the new password.
        StubServer.users += StubServer.User(3, PHONE, "old", "", "")
        val login = login()
        login.findViewById<View>(R.id.losePassword).performClick()
        val retrieve = next<RegisterActivity>(login)
        // The same RegisterActivity serves both flows, and the button label tells them apart: 找回密码
        // here, 注册 in the register test.
        assertEquals("找回密码", retrieve.window.decorView.text(R.id.justRegister))
        retrieve.edit(R.id.inputPhoneNumber, PHONE)
        retrieve.click(R.id.getVerification, "发送成功")
        retrieve.agree()
        retrieve.edit(R.id.inputPassword, "new")
        retrieve.edit(R.id.inputVerification, StubServer.codes[PHONE]!!)
        retrieve.click(R.id.justRegister, "修改密码成功")
        waitFor("login") { LoginBean.liveData.value != null }
        assertEquals("new", StubServer.users.single().password)
        assertTrue(retrieve.isFinishing)
    }

    @Test
    fun phoneLoginRefusesBadInput() = with(Accounts) {
        StubServer.users += StubServer.User(7, PHONE, "pw", "", "")
        val login = login()
        login.edit(R.id.inputPhoneNumber, PHONE)
        login.edit(R.id.inputPassword, "pw")
        // With a valid phone and password, only the missing agreement is refused; after agree(),
        // each later case breaks one input at a time.
        login.click(R.id.justLogin, "请先同意《隐私政策》和《用户协议》")
        login.agree()
        login.edit(R.id.inputPhoneNumber, "12345")
        login.click(R.id.justLogin, "手机号格式错误")
        login.edit(R.id.inputPhoneNumber, PHONE)
        login.edit(R.id.inputPassword, "")
        login.click(R.id.justLogin, "请输入密码")
        login.edit(R.id.inputPassword, "bad")
        login.click(R.id.justLogin, "密码错误")
        // A wrong password must leave nobody logged in.
        assertNull(LoginBean.liveData.value)
        login.edit(R.id.inputPassword, "pw")
        login.click(R.id.justLogin, "登录成功")
        assertEquals(7, LoginBean.liveData.value!!.id)
        assertTrue(login.isFinishing)
    }

    @Test
    fun qqLoginRegistersANewOpenidThenLogsIn() = with(Accounts) {
        val login = login()
        login.agree()
        // With no user seeded, the first qqIcon login creates a user of type 1 whose openid
        // becomes the logged-in openid.
        login.click(R.id.qqIcon, "登录成功")
        val user = StubServer.users.single()
        assertEquals("1", user.type)
        assertEquals(user.openid, LoginBean.liveData.value!!.openid)
        assertTrue(login.isFinishing)

        // Logging in again after logout must reuse that account: still one user, with the same id.
        LoginBean.updateUserInfo("")
        login().apply { agree() }.click(R.id.qqIcon, "登录成功")
        assertEquals(user.id, StubServer.users.single().id)
    }

    @Test
    fun wechatLoginThroughWXEntryActivity() = with(Accounts) {
        // A successful auth response with code c0de is sent to the app through the WeChat SDK's
        // own channel; the test expects the openid wx_c0de and a new user of type 2, where the
        // qqIcon login stored 1.
        val resp = SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "c0de" }
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            content = "weixin://sendresp"
            bundle = Bundle().also { resp.toBundle(it) }
        })
        // As WeChat delivers it: to <package>.wxapi.WXEntryActivity, which the manifest aliases.
        val intent = shadowOf(app).nextStartedActivity.putExtra("wx_token_key", "com.tencent.mm.openapi.token")
        // The intent names the package's wxapi class, not WXEntryActivity's own class, so the
        // activity is built directly from WXEntryActivity using the same intent.
        assertEquals("${app.packageName}.wxapi.WXEntryActivity", intent.component?.className)
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, intent).setup().get()
        waitFor("wechat login") { LoginBean.liveData.value != null }
        assertEquals("wx_c0de", LoginBean.liveData.value!!.openid)
        assertEquals("2", StubServer.users.single().type)
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast())
        assertTrue(entry.isFinishing)
    }

    @Test
    fun myTabShowsTheUserAndLogsOut() = with(Accounts) {
        val (home, my) = myTab()
        val switcher = my.findViewById<ViewSwitcher>(R.id.loginViewSwitcher)
        // Logged out, the switcher shows the login view, and clicking it opens LoginActivity.
        assertEquals(R.id.login, switcher.currentView.id)
        my.findViewById<View>(R.id.login).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(home).nextStartedActivity.component?.className)
        // Logging in outside the screen must still update the tab through LoginBean.liveData,
        // turning the user line into 用户:9.
        loginAs(9)
        assertEquals("用户:9", my.text(R.id.userInfo))
        assertEquals(R.id.userInfo, switcher.currentView.id)
        my.findViewById<View>(R.id.exit).performClick()
        confirm()
        assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast())
        assertNull(LoginBean.liveData.value)
        assertEquals(R.id.login, switcher.currentView.id)
    }

    @Test
    fun writeOffRemovesTheAccount() = with(Accounts) {
        val (_, my) = myTab()
        loginAs(11)
        my.findViewById<View>(R.id.writeOff).performClick()
        // Reset before confirming, so only the toast caused by the confirm can end the wait.
        ShadowToast.reset()
        confirm()
        waitFor("write off") { ShadowToast.getTextOfLatestToast() == "注销成功" }
        assertNull(LoginBean.liveData.value)
        // The account must be gone from StubServer, not only logged out locally.
        assertTrue(StubServer.users.isEmpty())
    }

    @Test
    fun feedbackReachesTheServer() = with(Accounts) {
        val (home, my) = myTab()
        my.findViewById<View>(R.id.feedback).performClick()
        val feedback = next<SendFeedbackActivity>(home)
        // An empty message is refused, and nothing reaches StubServer.feedback.
        feedback.click(R.id.sendFeedback, "请输入反馈内容")
        feedback.edit(R.id.feedbackContent, "很好用")
        feedback.click(R.id.sendFeedback, "反馈成功")
        assertEquals(listOf("很好用"), StubServer.feedback)
        assertTrue(feedback.isFinishing)
    }

    /**
     * Clicks pay expecting toast, opens the PlayActivity the screen started for a result, checks
     * that its WebView loaded the url extra, then brings the user back with RESULT_CANCELED;
     * returns that url.
     */
    private fun payAndReturn(member: ActivityController<OpenMemberActivity>, toast: String): String = with(Accounts) {
        val activity = member.get()
        activity.click(R.id.playMon, toast)
        val pay = shadowOf(activity).nextStartedActivityForResult
        val url = pay.intent.getStringExtra("url_key")!!
        val play = Robolectric.buildActivity(PlayActivity::class.java, pay.intent).setup().get()
        val web = Start.views(play.window.decorView).filterIsInstance<WebView>().single()
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        play.finish()
        // Keeps the current LoginBean and waits for a different instance (!== is identity), which
        // shows that coming back triggered a fresh user request, whatever its content.
        val before = LoginBean.liveData.value
        // pause and resume around the result mimic returning from another activity, so both the
        // result handling and the resume handling run.
        member.pause()
        shadowOf(activity).receiveResult(pay.intent, Activity.RESULT_CANCELED, null)
        member.resume()
        waitFor("user asked again") { LoginBean.liveData.value !== before }
        url
    }

    @Test
    fun openMemberNeedsLoginAndAgreementAndPayStaysUnpaid() = with(Accounts) {
        // Without a logged-in user, pay opens LoginActivity and closes the member screen.
        val first = Robolectric.buildActivity(OpenMemberActivity::class.java).setup().get()
        first.findViewById<View>(R.id.playMon).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(first).nextStartedActivity.component?.className)
        assertTrue(first.isFinishing)

        loginAs(21)
        val member = Robolectric.buildActivity(OpenMemberActivity::class.java).setup()
        val activity = member.get()
        activity.findViewById<View>(R.id.vipType3).performClick()
        activity.findViewById<View>(R.id.wechat).performClick()
        // currentCombo follows the selected plan: vipType3 gives Combo.quarter, and each selection
        // clears its sibling.
        assertEquals(OpenMemberActivity.Combo.quarter, activity.currentCombo)
        assertTrue(activity.findViewById<View>(R.id.vipType3).isSelected && !activity.findViewById<View>(R.id.vipType1).isSelected)
        assertTrue(activity.findViewById<View>(R.id.wechat).isSelected && !activity.findViewById<View>(R.id.alipay).isSelected)
        // Pay is refused until payAgreement has been clicked.
        activity.click(R.id.playMon, "请先同意《会员服务协议》")
        activity.findViewById<View>(R.id.payAgreement).performClick()
        val url = payAndReturn(member, "未安装微信")
        // The url holds VIP3_21_ for vipType3 and user 21, and _WX_ after choosing wechat.
        assertTrue(url, url.contains("trade=VIP3_21_") && url.contains("_WX_"))
        // The stub user still has vip 0, so coming back leaves them unpaid and the screen open.
        assertEquals(0, LoginBean.liveData.value!!.vip)
        assertNotEquals("支付成功", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun paidUserUnlocksVipAfterPay() = with(Accounts) {
        loginAs(22)
        val member = Robolectric.buildActivity(OpenMemberActivity::class.java).setup()
        member.get().findViewById<View>(R.id.payAgreement).performClick()
        // Every stub user is made vip before paying, so the user request after coming back sees a
        // paid account.
        StubServer.users.forEach { it.vip = 1 }
        // Without a wechat click, the pay button gives the 未安装支付宝 toast instead.
        payAndReturn(member, "未安装支付宝")
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast())
        assertTrue(LoginBean.liveData.value!!.isVip)
        assertTrue(member.get().isFinishing)
    }
}
