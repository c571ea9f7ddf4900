// Stand-in for Umeng's UMConfigure (com.umeng.umsdk:common 9.5.6). The served AAR cannot run under
// Robolectric: its classes (version 51) carry no stack map frames, so the JVM's verifier refuses them.
package com.umeng.commonsdk

import android.content.Context
import android.util.Log

object UMConfigure {
    const val DEVICE_TYPE_PHONE = 1

    @JvmStatic
    fun init(context: Context, appKey: String, channel: String, deviceType: Int, pushSecret: String?) {
        Log.i("UMConfigure", "init $appKey $channel")
    }
}
