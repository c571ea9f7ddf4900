package com.renlalio.accounts

import com.renlalio.accounts.Accounts.PHONE
import com.renlalio.accounts.Accounts.await
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.utils.RegisterLogin
import com.renlalio.baselibrary.utils.SPUtil
import com.renlalio.server.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class AccountsRulesTest {
    private val client get() = RegisterLogin(Accounts.app)

    @Before
    fun setUp() = Accounts.startServer()

    @After
    fun tearDown() = StubServer.stop()

    private fun code(register: Boolean) =
        (await<RegisterLogin.Answer> { ok, fail -> client.requestVerificationCode(PHONE, register, ok, fail) } as RegisterLogin.Answer).ret

    private fun check(openId: String) =
        (await<RegisterLogin.Answer> { ok, fail -> client.checkRegister(openId, "1", ok, fail) } as RegisterLogin.Answer).data

    @Test
    fun codesAreIssuedOnlyWhereTheyFit() {
        assertEquals(200, code(true))
        assertEquals(6, StubServer.codes[PHONE]!!.length)
        StubServer.users += StubServer.User(1, PHONE, "pw", "", "")
        assertEquals(700, code(true))
        assertEquals(200, code(false))
    }

    @Test
    fun registerAndPasswordChangeNeedTheCode() {
        assertEquals("fail:验证码错误", await<String> { ok, fail -> client.registerPhone(PHONE, "pw", "", ok, fail) })
        code(true)
        val code = StubServer.codes[PHONE]!!
        assertEquals("fail:验证码错误", await<String> { ok, fail -> client.registerPhone(PHONE, "pw", "0$code", ok, fail) })
        assertTrue((await<String> { ok, fail -> client.registerPhone(PHONE, "pw", code, ok, fail) } as String).contains("\"ret\":200"))
        assertEquals("fail:验证码错误", await<String> { ok, fail -> client.modifyPassword(PHONE, "new", code, ok, fail) })
        assertEquals("fail:用户不存在", await<LoginBean> { ok, fail -> client.loginPhone("13900000000", "pw", ok, fail) })
        assertEquals("fail:密码错误", await<LoginBean> { ok, fail -> client.loginPhone(PHONE, "bad", ok, fail) })
        assertNull(LoginBean.liveData.value)
    }

    @Test
    fun thirdPartyAccountsAreCheckedByOpenidAndType() {
        assertEquals("0", check("q1"))
        await<RegisterLogin.Answer> { ok, fail -> client.thirdRegister("q1", "1", ok, fail) }
        assertEquals("1", check("q1"))
        assertEquals("0", (await<RegisterLogin.Answer> { ok, fail -> client.checkRegister("q1", "2", ok, fail) } as RegisterLogin.Answer).data)
        assertEquals("fail:用户不存在", await<LoginBean> { ok, fail -> client.doThirdlyLogin("q2", "1", ok, fail) })
        val user = await<LoginBean> { ok, fail -> client.doThirdlyLogin("q1", "1", ok, fail) } as LoginBean
        assertEquals("q1", user.openid)
        assertEquals(0, user.vip)
    }

    @Test
    fun noServerAnswersANetworkError() {
        StubServer.stop()
        assertEquals("fail:网络错误", await<RegisterLogin.Answer> { ok, fail -> client.checkRegister("q1", "1", ok, fail) })
        assertEquals("fail:网络错误", await<String> { ok, fail -> client.writeOff(1, ok, fail) })
    }

    @Test
    fun loginBeanIsVipAndLogsOutOnEmptyOrNull() {
        LoginBean.updateUserInfo("""{"id":5,"vip":0,"mobile":"$PHONE","password":"pw"}""")
        assertFalse(LoginBean.liveData.value!!.isVip)
        assertEquals("pw", LoginBean.liveData.value!!.password)
        LoginBean.updateUserInfo("""{"id":5,"vip":2}""")
        assertTrue(LoginBean.liveData.value!!.isVip)
        LoginBean.updateUserInfo("null")
        assertNull(LoginBean.liveData.value)
        assertEquals("null", SPUtil.getInstance().getString("login_user", ""))
        LoginBean.updateUserInfo("""{"id":5}""")
        LoginBean.updateUserInfo("")
        assertNull(LoginBean.liveData.value)
    }
}

/** Its own sandbox (other config), so LoginBean loads afresh as after a restart and reads the kept user. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.renlalio.accounts.restart"])
class LoginBeanRestartTest {
    @Test
    fun theUserIsKeptAcrossRestarts() {
        SPUtil.getInstance().putString("login_user", """{"id":8,"vip":0,"mobile":"$PHONE","password":"pw"}""")
        assertEquals(8, LoginBean.liveData.value!!.id)
        LoginBean.updateUserInfo("")
        assertEquals("", SPUtil.getInstance().getString("login_user", "x"))
    }
}
