/*
 * Each call posts form-encoded fields to a path under server_base_url on a new thread, parses the
 * JSON reply into an Answer and hands it to the callbacks through the main handler. Calls whose
 * success takes a plain value wrap it with ok, so only ret 200 reaches it. The calls whose success
 * takes the Answer get every parsed reply. Login calls also save the user through LoginBean, which
 * updates its LiveData before success runs.
 */
package com.renlalio.baselibrary.utils

import android.content.Context
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.R
import com.renlalio.baselibrary.bean.LoginBean
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlin.concurrent.thread

/** Client of the app's server; every call runs off the main thread and answers on it. */
class RegisterLogin(private val context: Context) {

    /**
     * ret, msg and data are read with opt methods, so missing keys become 0 or empty strings; json
     * keeps the whole reply text.
     */
    class Answer(val ret: Int, val msg: String, val data: String, val json: String)

    /**
     * register is sent as "1" or "0"; success gets the raw Answer, so the caller must check ret
     * itself.
     */
    fun requestVerificationCode(phone: String, register: Boolean, success: (Answer) -> Unit, fail: (String) -> Unit) =
        post("user/code", mapOf("phone" to phone, "register" to if (register) "1" else "0"), success, fail)

    fun registerPhone(phone: String, password: String, code: String, success: (String) -> Unit, fail: (String) -> Unit) =
        post("user/register", mapOf("phone" to phone, "password" to password, "code" to code), ok(fail) { success(it.json) }, fail)

    fun modifyPassword(phone: String, password: String, code: String, success: (String) -> Unit, fail: (String) -> Unit) =
        post("user/password", mapOf("phone" to phone, "password" to password, "code" to code), ok(fail) { success(it.json) }, fail)

    /** [refresh]: asks again for the user already logged in (e.g. after paying); it is stored the same way. */
    fun loginPhone(phone: String, password: String, success: (LoginBean) -> Unit, fail: (String) -> Unit, refresh: Boolean = false) =
        post("user/login", mapOf("phone" to phone, "password" to password), ok(fail) { store(JSONObject(it.data).put("password", password), success) }, fail)

    /**
     * Like the other calls that pass the Answer through, a reply with any ret still reaches
     * success.
     */
    fun checkRegister(openId: String, type: String, success: (Answer) -> Unit, fail: (String) -> Unit) =
        post("user/check", mapOf("openid" to openId, "type" to type), success, fail)

    fun thirdRegister(openId: String, type: String, success: (Answer) -> Unit, fail: (String) -> Unit) =
        post("user/thirdRegister", mapOf("openid" to openId, "type" to type), success, fail)

    fun doThirdlyLogin(openId: String, type: String, success: (LoginBean) -> Unit, fail: (String) -> Unit) =
        post("user/thirdLogin", mapOf("openid" to openId, "type" to type), ok(fail) { store(JSONObject(it.data), success) }, fail)

    fun writeOff(id: Int, success: (String) -> Unit, fail: (String) -> Unit) =
        post("user/writeOff", mapOf("id" to id.toString()), ok(fail) { success(it.msg) }, fail)

    fun sendFeedback(content: String, success: (String) -> Unit, fail: (String) -> Unit) =
        post("feedback", mapOf("content" to content), ok(fail) { success(it.msg) }, fail)

    /** WeChat's exchange of a SendAuth code for the user's openid. */
    fun wechatOpenId(code: String, success: (String) -> Unit, fail: (String) -> Unit) =
        post("wechat/openid", mapOf("code" to code), ok(fail) { success(it.data) }, fail)

    /**
     * Saves the user JSON, which refreshes LoginBean.liveData at once on this main-thread call,
     * then passes the parsed bean on.
     */
    private fun store(user: JSONObject, success: (LoginBean) -> Unit) {
        LoginBean.updateUserInfo(user.toString())
        // If liveData holds no user, the method returns without calling success.
        success(LoginBean.liveData.value ?: return)
    }

    // Answers other than 200 go to fail with the server's message.
    private fun ok(fail: (String) -> Unit, success: (Answer) -> Unit): (Answer) -> Unit = { if (it.ret == 200) success(it) else fail(it.msg) }

    /**
     * The base URL is read on the calling thread; the connection and JSON parsing run on the new
     * thread.
     */
    private fun post(path: String, params: Map<String, String>, success: (Answer) -> Unit, fail: (String) -> Unit) {
        val url = context.getString(R.string.server_base_url) + path
        thread {
            val answer = try {
                val connection = URL(url).openConnection() as HttpURLConnection
                // 10 s to connect and 10 s per read; a timeout throws and ends in the
                // network-error path.
                connection.connectTimeout = 10000
                connection.readTimeout = 10000
                connection.requestMethod = "POST"
                connection.doOutput = true
                // Gives a body like phone=123&register=1: only the values are URL-encoded, and the
                // keys go as written.
                connection.outputStream.use { out ->
                    out.write(params.entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" }.toByteArray())
                }
                // Reading inputStream throws on HTTP error statuses, and the catch turns that into
                // the network-error path.
                val text = connection.inputStream.bufferedReader().use { it.readText() }
                // A reply that is not JSON throws JSONException, which is caught the same way.
                JSONObject(text).run { Answer(optInt("ret"), optString("msg"), optString("data"), text) }
            } catch (e: Exception) {
                eLog("$url: $e")
                null
            }
            // Both outcomes are posted to the main looper, so callbacks may touch views;
            // BaseConstant.mainHandler must already be set.
            BaseConstant.mainHandler.post {
                // Any exception above becomes the fixed network-error message, with no detail from
                // the exception.
                if (answer == null) fail("网络错误") else success(answer)
            }
        }
    }
}
