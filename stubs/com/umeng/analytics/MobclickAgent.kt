// Stand-in for Umeng's MobclickAgent (com.umeng.umsdk:common 9.5.6), see UMConfigure.kt: events are
// only logged.
package com.umeng.analytics

import android.content.Context
import android.util.Log

object MobclickAgent {
    @JvmStatic
    fun onEvent(context: Context, eventId: String) {
        Log.i("MobclickAgent", eventId)
    }
}
