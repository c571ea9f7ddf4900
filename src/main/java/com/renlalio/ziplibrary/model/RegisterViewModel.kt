/*
 * Wraps RegisterLogin's network calls for sending verification codes, registering and resetting
 * passwords, and turns server replies into success or failure callbacks with message strings. A
 * successful code request starts a 60-second countdown that a TimerTask on a lazily made Timer
 * publishes through countdown. After a successful registration or password reset, the phone number
 * and password are written to SPUtil and a background login follows. onCleared cancels the shared
 * Timer.
 */
package com.renlalio.ziplibrary.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.utils.RegisterLogin
import com.renlalio.baselibrary.utils.SPUtil
import com.renlalio.baselibrary.utils.iLog
import org.json.JSONObject
import java.util.Timer
import java.util.TimerTask

class RegisterViewModel:ViewModel() {
    private val registerLogin by lazy {
        RegisterLogin(BaseConstant.context)
    }
    /**
     * Gets 59 down to 0, one value per second; postValue is used because TimerTask.run executes on
     * the Timer's thread.
     */
    val countdown = MutableLiveData<Int>()

    /**
     * ret 200 means the code was sent and starts the countdown, 700 gives a fixed "already
     * registered" message, any other ret passes the server's msg on, and request errors go
     * straight to fail.
     */
    fun requestVerification(phoneNum: String, register: Boolean, success: (msg: String) -> Unit, fail: (msg: String) -> Unit) {
        registerLogin.requestVerificationCode(phoneNum, register, {
            when(it.ret) {
                200 -> {
                    success("发送成功")
                    // Counts down from 60 once per second after the code has been sent
                    timerTask = object : TimerTask() {
                        var remaining = 60
                        // The first run comes one second after scheduling and posts 59; the
                        // sixtieth run posts 0 and cancels the task.
                        override fun run() {
                            remaining -= 1
                            countdown.postValue(remaining)
                            if (remaining == 0) {
                                timerTask?.cancel()
                            }
                        }

                    }
                    // Waits 1000 ms, then repeats every 1000 ms.
                    timer.schedule(timerTask, 1000, 1000)
                }
                700 -> {
                    fail("号码已被注册")
                }
                else -> fail(it.msg)
            }
        }, {
            fail(it)
        })
    }

    fun register(phoneNum: String, password: String, code: String, success: (msg: String) -> Unit, fail: (msg: String) -> Unit) {
        registerLogin.registerPhone(phoneNum, password, code, {
            // A body that isn't valid JSON reports a fixed server-error message; the catch yields
            // null, so the elvis returns from the lambda.
            val json = try {
                JSONObject(it)
            } catch (e: Exception) {
               fail("服务器异常")
                null
            }?:return@registerPhone

            if (json.getInt("ret") == 200) {
                success("注册成功")
                // The same phone number and password just used to register are saved, then used to
                // log in.
                SPUtil.getInstance()
                        .putString("phone_number_k", phoneNum)
                        .putString("password_k", password)
                login(phoneNum, password)
            } else {
                fail(json.getString("msg"))
            }

        }, {
            fail(it)
        })
    }

    /**
     * Follows the same steps as register, but through modifyPassword and with its own success
     * text.
     */
    fun retrievePassword(phoneNum: String, password: String, code: String, success: (msg: String) -> Unit, fail: (msg: String) -> Unit) {
        registerLogin.modifyPassword(phoneNum, password, code, {
            val json = try {
                JSONObject(it)
            } catch (e: Exception) {
                fail("服务器异常")
                null
            }?:return@modifyPassword
            if (json.getInt("ret") == 200) {
                success("修改密码成功")
                SPUtil.getInstance()
                        .putString("phone_number_k", phoneNum)
                        .putString("password_k", password)
                login(phoneNum, password)
            } else {
                fail(json.getString("msg"))
            }
        }, {

            fail(it)

        })
    }

    private fun login(phoneNum: String, password: String) {
        // The success callback is empty and failures are only logged, so callers never learn the
        // login result.
        registerLogin.loginPhone(phoneNum, password, {

        }, {
            iLog(it, "登录")

        })
    }

    /**
     * Held in a field so the running task can cancel itself once remaining reaches 0.
     */
    internal var timerTask: TimerTask?=null
    private val timer :Timer by lazy { Timer() }

    /**
     * Cancelling the Timer also drops any countdown task still scheduled on it.
     */
    override fun onCleared() {
        timer.cancel()
    }

}
