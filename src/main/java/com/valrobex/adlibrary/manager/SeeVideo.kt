package com.valrobex.adlibrary.manager

import android.app.Activity
import com.valrobex.adlibrary.ad.TT_AD
import com.valrobex.adlibrary.adInterface.IRewardVideoLoadingCall
import com.valrobex.adlibrary.adInterface.IRewardVideoPlayCall
import com.valrobex.adlibrary.adInterface.IShowRewardVideo
import com.renlalio.baselibrary.utils.SPUtil
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Rewarded video that unlocks a feature for the rest of the day.
 */
class SeeVideo {

    private var showVideo: IShowRewardVideo? = null

    val isLoadingComplete get() = showVideo != null

    // One key per day, so the grant lapses at midnight.
    val isPermission get() = SPUtil.getInstance().getBoolean(dayKey(), false)

    fun init(activity: Activity) {
        TT_AD(activity).loadRewardVideoAd(object : IRewardVideoLoadingCall {
            override fun onRewardSuccess(show: IShowRewardVideo) {
                showVideo = show
            }

            override fun onVideoError() {
                showVideo = null
            }
        })
    }

    fun seeVideoGetIncentive(activity: Activity, onReward: () -> Unit) {
        val show = showVideo ?: return
        // A video is shown once, so the next one is loaded at once.
        showVideo = null
        show.showRewardVideo(object : IRewardVideoPlayCall {
            override fun onRewardVerify(verify: Boolean) {
                if (verify) {
                    SPUtil.getInstance().putBoolean(dayKey(), true)
                    onReward()
                }
            }

            override fun onVideoComplete() {}

            override fun onAdClose() {}
        })
        init(activity)
    }

    private fun dayKey() = "see_video_" + SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(System.currentTimeMillis())
}
