/*
 * Holds process-wide values that BaseApplication.onCreate fills in. The lateinit context and
 * handler throw if they are read before then. The authority and the display metrics are worked out
 * again from the context on each read.
 */
package com.renlalio.baselibrary

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.util.DisplayMetrics

object BaseConstant {
    lateinit var context: Context
    lateinit var mainHandler: Handler

    // 渠道，如 "_huawei"
    var channel = ""

    // MyFileProvider 的 authority，与清单一致
    val authority: String
        get() = "${context.packageName}.fileprovider"

    val displayMetrics: DisplayMetrics
        get() = context.resources.displayMetrics

    var homeActivityCls: Class<out Activity>? = null
    var splashActivityCls: Class<out Activity>? = null
    var splashAdActivityCls: Class<out Activity>? = null
}
