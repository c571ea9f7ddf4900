/*
 * Shows a start page splash ad without the agreement dialog or any SDK set-up: it inflates the
 * splash layout, binds an AdController to its splashAd container and calls showAd at once.
 */
package com.valrobex.adlibrary

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.gyf.immersionbar.ImmersionBar
import com.valrobex.adlibrary.bean.PagerEnum
import com.valrobex.adlibrary.manager.AdController

/**
 * 启动广告页
 */
class SplashActivityAD : AppCompatActivity() {

    private lateinit var adController:AdController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //开启沉浸式
        ImmersionBar.with(this).statusBarColor(android.R.color.transparent).init()
        setContentView(R.layout.activity_splash)

        adController = AdController(this,PagerEnum.start_page)
            .setContainer(findViewById(R.id.splashAd))

        adController.showAd()
    }
}
