package com.valrobex.adlibrary.util

import com.valrobex.adlibrary.R
import com.valrobex.adlibrary.bean.PagerEnum
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.utils.eLog
import org.json.JSONObject
import java.net.URL
import kotlin.concurrent.thread

object AdUtil {

    /**
     * Asks the app's server for the ad config and fills PagerEnum on the main thread. Without an
     * answer PagerEnum keeps its defaults (ads off, reward gate on).
     */
    fun askADConfig() {
        val url = BaseConstant.context.getString(R.string.server_base_url) + "adconfig"
        thread {
            try {
                val json = JSONObject(URL(url).readText())
                if (json.optInt("ret") != 200) return@thread
                val data = json.getJSONObject("data")
                BaseConstant.mainHandler.post {
                    PagerEnum.adStatus = data.optBoolean("adStatus")
                    PagerEnum.splashAdTime = data.optInt("splashAdTime")
                    PagerEnum.incentiveVideoState = data.optBoolean("incentiveVideoState", true)
                }
            } catch (e: Exception) {
                eLog("广告配置请求失败: $e")
            }
        }
    }
}
