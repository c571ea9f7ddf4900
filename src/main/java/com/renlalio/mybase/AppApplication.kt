/*
 * At startup, stores the home, splash-ad and splash activity classes in BaseConstant, registers
 * the foreground and background tracker, and wraps the earlier uncaught exception handler so that
 * each crash is logged first.
 */
package com.renlalio.mybase

import com.valrobex.adlibrary.SplashActivity
import com.valrobex.adlibrary.SplashActivityAD
import com.renlalio.baselibrary.BaseApplication
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.utils.eLog
import com.renlalio.ziplibrary.ui.activity.HomeActivity

class AppApplication : BaseApplication() {

    override fun onCreate() {
        super.onCreate()
        BaseConstant.homeActivityCls = HomeActivity::class.java
        BaseConstant.splashAdActivityCls = SplashActivityAD::class.java
        BaseConstant.splashActivityCls = SplashActivity::class.java
        registerActivityLifecycleCallbacks(LifecycleCallbacks())

        // Captured before the replacement so the new handler can pass the crash on to it
        // afterwards.
        val defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()

        Thread.setDefaultUncaughtExceptionHandler { t, e->
            eLog("闪退")
            eLog(e.stackTraceToString())
            // If no handler existed earlier, the crash is only logged.
            defaultUncaughtExceptionHandler?.uncaughtException(t, e)
        }


    }
}
