// Stands in for the app's server (accounts, feedback, ad config, WeChat's code-to-openid exchange):
// a plain loopback service, users kept in memory, every user vip 0 (billing answers unpaid).
package com.renlalio.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.random.Random

object StubServer {
    class User(val id: Int, val mobile: String, var password: String, val openid: String, val type: String) {
        /** 0: nothing here pays. Only test code writes it. */
        var vip = 0
    }

    val users = CopyOnWriteArrayList<User>()
    val codes = ConcurrentHashMap<String, String>()
    val feedback = CopyOnWriteArrayList<String>()

    private var nextId = 10000
    private var server: HttpServer? = null

    @JvmStatic
    fun start(port: Int) {
        users.clear(); codes.clear(); feedback.clear()
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/") { exchange ->
                val bytes = answer(exchange.requestURI.path.trim('/'), params(exchange)).toByteArray()
                exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
            start()
        }
    }

    @JvmStatic
    fun stop() {
        server?.stop(0)
        server = null
    }

    @JvmStatic
    fun main(args: Array<String>) {
        start(args.firstOrNull()?.toInt() ?: 8765)
        println("StubServer on ${server?.address}")
    }

    private fun params(exchange: HttpExchange) =
        (exchange.requestURI.rawQuery.orEmpty() + "&" + exchange.requestBody.readBytes().decodeToString())
            .split("&").filter { "=" in it }
            .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    private fun answer(path: String, p: Map<String, String>): String {
        val phone = p["phone"].orEmpty()
        val user = users.find { phone != "" && it.mobile == phone }
        val third = users.find { p["openid"] != null && it.openid == p["openid"] && it.type == p["type"] }
        val codeOk = !p["code"].isNullOrEmpty() && codes[phone] == p["code"]
        return when (path) {
            "adconfig" -> ret(200, "", """{"adStatus":true,"splashAdTime":5,"incentiveVideoState":true}""")
            "user/code" -> if (user != null && p["register"] != "0") ret(700, "号码已被注册") else {
                codes[phone] = Random.nextInt(100000, 1000000).toString()
                println("StubServer: verification code for $phone: ${codes[phone]}")
                ret(200, "发送成功")
            }
            "user/register" -> when {
                !codeOk -> ret(400, "验证码错误")
                user != null -> ret(700, "号码已被注册")
                else -> {
                    codes.remove(phone)
                    users += User(nextId++, phone, p["password"].orEmpty(), "", "")
                    ret(200, "注册成功")
                }
            }
            "user/password" -> when {
                !codeOk -> ret(400, "验证码错误")
                user == null -> ret(404, "用户不存在")
                else -> {
                    codes.remove(phone)
                    user.password = p["password"].orEmpty()
                    ret(200, "修改密码成功")
                }
            }
            "user/login" -> when {
                user == null -> ret(404, "用户不存在")
                user.password != p["password"] -> ret(400, "密码错误")
                else -> ret(200, "登录成功", json(user))
            }
            "user/check" -> ret(200, "", if (third != null) "\"1\"" else "\"0\"")
            "user/thirdRegister" -> {
                if (third == null) users += User(nextId++, "", "", p["openid"].orEmpty(), p["type"].orEmpty())
                ret(200, "注册成功")
            }
            "user/thirdLogin" -> if (third == null) ret(404, "用户不存在") else ret(200, "登录成功", json(third))
            "user/writeOff" -> if (users.removeIf { it.id.toString() == p["id"] }) ret(200, "注销成功") else ret(404, "用户不存在")
            "feedback" -> {
                feedback += p["content"].orEmpty()
                ret(200, "反馈成功")
            }
            "wechat/openid" -> ret(200, "", quote("wx_" + p["code"].orEmpty()))
            else -> ret(404, "not found")
        }
    }

    private fun json(user: User) = """{"id":${user.id},"vip":${user.vip},"mobile":${quote(user.mobile)},"openid":${quote(user.openid)},"type":${quote(user.type)}}"""

    private fun ret(ret: Int, msg: String, data: String = "\"\"") = """{"ret":$ret,"msg":${quote(msg)},"data":$data}"""

    private fun quote(s: String) = "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\""
}
