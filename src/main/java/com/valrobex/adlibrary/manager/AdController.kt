/*
 * Shows one page's ad and makes sure the screen always moves on. setContainer must come before
 * showAd. If it does not, or if the kept config has ads off, showAd goes straight to finishSplash.
 * finishSplash sends SplashActivity home or closes SplashActivityAD, and does nothing for any
 * other activity.
 */
package com.valrobex.adlibrary.manager

import android.app.Activity
import android.view.ViewGroup
import com.valrobex.adlibrary.SplashActivity
import com.valrobex.adlibrary.SplashActivityAD
import com.valrobex.adlibrary.ad.GDT_AD
import com.valrobex.adlibrary.ad.TT_AD
import com.valrobex.adlibrary.bean.PagerEnum

/**
 * Shows a page's ad: Pangle first, GDT when it fails. A splash then ends in its screen's next step.
 */
class AdController(private val activity: Activity, private val page: PagerEnum) {

    private var container: ViewGroup? = null

    fun setContainer(view: ViewGroup) = apply { container = view }

    fun showAd() {
        // Copied to a local so the smart cast to non-null also holds inside the fallback lambda
        // below.
        val container = container
        if (!PagerEnum.adStatus || container == null) return finishSplash()
        when (page) {
            PagerEnum.start_page -> TT_AD(activity).showSplashAd(container, ::finishSplash) {
                GDT_AD(activity).showSplashAd(container, ::finishSplash, null)
            }
        }
    }

    private fun finishSplash() {
        when (activity) {
            is SplashActivity -> activity.gotoHome()
            is SplashActivityAD -> activity.finish()
        }
    }
}
