/*
 * Checks rules that need no screens. With no StubServer started, RegisterLogin calls fail through
 * their fail callback with 网络错误. A user saved under login_user comes back as LoginBean's value and
 * is cleared by updateUserInfo("").
 */
package com.renlalio.accounts

import com.renlalio.accounts.Accounts.PHONE
import com.renlalio.accounts.Accounts.await
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.utils.RegisterLogin
import com.renlalio.baselibrary.utils.SPUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class AccountsRulesTest {
    private val client get() = RegisterLogin(Accounts.app)

    @Test
    fun noServerAnswersANetworkError() {
        // No server is started in this class, so nothing can answer on the configured port.
        assertEquals("fail:网络错误", await<RegisterLogin.Answer> { ok, fail -> client.checkRegister("q1", "1", ok, fail) })
        assertEquals("fail:网络错误", await<String> { ok, fail -> client.writeOff(1, ok, fail) })
    }
}

/** Its own sandbox (other config), so LoginBean loads afresh as after a restart and reads the kept user. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.renlalio.accounts.restart"])
class LoginBeanRestartTest {
    @Test
    fun theUserIsKeptAcrossRestarts() {
        // Written before LoginBean is first touched in this sandbox, so its first read loads this
        // JSON.
        SPUtil.getInstance().putString("login_user", """{"id":8,"vip":0,"mobile":"$PHONE","password":"pw"}""")
        assertEquals(8, LoginBean.liveData.value!!.id)
        LoginBean.updateUserInfo("")
        // The "x" default shows that the key now holds an empty string and was not simply removed.
        assertEquals("", SPUtil.getInstance().getString("login_user", "x"))
    }
}
