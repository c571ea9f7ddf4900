/*
 * Sets the shared app context, a main-thread handler and the channel string when the process
 * starts, before any activity can read BaseConstant.
 */
package com.renlalio.baselibrary

import android.app.Application
import android.content.Context
import android.os.Handler

open class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        context = this
        BaseConstant.context = this
        BaseConstant.mainHandler = Handler(mainLooper)
        BaseConstant.channel = getString(R.string.app_channel)
    }

    companion object {
        lateinit var context: Context
    }
}
