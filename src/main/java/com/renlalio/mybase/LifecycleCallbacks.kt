/*
 * Counts started activities against stopped ones to tell when the app comes to the foreground or
 * goes fully to the background. On returning to the foreground it may launch the splash ad
 * activity, and on going to the background it stores the time in SPUtil for needSplashAD to
 * compare later.
 */
package com.renlalio.mybase

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import com.valrobex.adlibrary.bean.PagerEnum
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.utils.SPUtil
import com.renlalio.baselibrary.utils.iLog

class LifecycleCallbacks : Application.ActivityLifecycleCallbacks {

    /**
     * When one activity opens another, the new one starts before the old one stops, so the count
     * goes 1, 2, 1 and never reaches zero.
     */
    private var activityFrontCount = 0

    private var isFront = false

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }

    override fun onActivityStarted(activity: Activity) {
        activityFrontCount++
        if (!isFront) {
            isFront = true
            iLog("进入前台", "前后台切换")
            //启动广告模块
            if (!listOf(BaseConstant.splashActivityCls, BaseConstant.splashAdActivityCls).contains(activity.javaClass)) {
                gotoSplashADActivity(activity)
            }
        }
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {
        activityFrontCount--

        //只有所有的activity全部跑到后台 才回调 保存最后离开时间
        if (activityFrontCount == 0) {
            iLog("进入后台", "前后台切换")
            isFront = false
            SPUtil.getInstance().putLong(AD_APP_BACKGROUND_TIME, System.currentTimeMillis())
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {

    }


    /**
     * 跳转到闪屏页面
     */
    private fun gotoSplashADActivity(activity: Activity) {
        if (PagerEnum.adStatus && needSplashAD()) {
            BaseConstant.splashAdActivityCls?.let {
                activity.startActivity(Intent(activity, it))
            }
        }
    }

    /**
     * 是否需要启动闪屏页面
     */
    private fun needSplashAD(): Boolean {
        // With no stored time, the default of 0 makes the elapsed value the whole current time.
        // For example, splashAdTime 5 gives 5000 ms, so a 3000 ms stay in the background shows no
        // ad, and an interval of 0 turns the ad off.
        val elapsed = System.currentTimeMillis() - SPUtil.getInstance().getLong(AD_APP_BACKGROUND_TIME, 0L)
        val spaceTime = PagerEnum.splashAdTime * 1000L//转换为毫秒
        return elapsed >= spaceTime && spaceTime != 0L
    }

    companion object {

        /**
         * 前台切换后台的时间
         */
        private const val AD_APP_BACKGROUND_TIME = "app_back_time"
    }
}
