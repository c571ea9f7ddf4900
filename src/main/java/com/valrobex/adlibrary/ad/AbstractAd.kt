/*
 * A base for ad classes. It builds listeners for splash and banner ads and adapts a reward-video
 * ad to IShowRewardVideo. The splash listener either ends the splash or hands the failed ad on for
 * another try. The banner listener puts the received view into a container. The reward callback
 * forwards three player events and shows the video on the activity given to the constructor.
 */
package com.valrobex.adlibrary.ad

import android.app.Activity
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.qq.e.ads.banner2.UnifiedBannerADListener
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.util.AdError
import com.valrobex.adlibrary.adInterface.IRewardVideoPlayCall
import com.valrobex.adlibrary.adInterface.IShowRewardVideo
import com.renlalio.baselibrary.utils.eLog

abstract class AbstractAd(private val activity: Activity) {

    /**
     * On no fill the ad is handed to reRequestAction when there is one (to try another network),
     * otherwise the splash ends.
     */
    fun splashListener(finishAction: () -> Unit, ad: AbstractAd, reRequestAction: ((AbstractAd) -> Unit)?) =
        object : SplashADListener {
            // error may be null, in which case the code and message are logged as null.
            override fun onNoAD(error: AdError?) {
                eLog("广点通开屏code:${error?.errorCode} msg:${error?.errorMsg}")
                // reRequestAction gets the ad passed in, not this object, and finishAction is then
                // left to that retry.
                if (reRequestAction != null) reRequestAction(ad) else finishAction()
            }

            // A dismissed splash ends the same way as a failed one when there is no retry.
            override fun onADDismissed() = finishAction()
        }

    fun bannerListener(container: ViewGroup, ad: GDT_AD) = object : UnifiedBannerADListener {
        override fun onNoAD(error: AdError?) {
            eLog("广点通Banner code:${error?.errorCode} msg:${error?.errorMsg}")
        }

        // Replaces whatever the container holds with the ad's banner view; if that view is null
        // the container is left as it is.
        override fun onADReceive() {
            ad.unifiedBannerView?.let {
                container.removeAllViews()
                container.addView(it)
            }
        }
    }

    // Inner, so that the video is shown on this ad's activity.
    inner class RewardVideoShowCallback(private val ad: TTRewardVideoAd?) : IShowRewardVideo {
        /**
         * The listener is set before the show call, so no player event is missed.
         */
        override fun showRewardVideo(playCall: IRewardVideoPlayCall) {
            // With a null ad nothing is set or shown, and playCall gets no calls.
            ad?.setRewardAdInteractionListener(object : TTRewardVideoAd.RewardAdInteractionListener {
                override fun onRewardVerify(rewardVerify: Boolean) = playCall.onRewardVerify(rewardVerify)
                override fun onVideoComplete() = playCall.onVideoComplete()
                override fun onAdClose() = playCall.onAdClose()
            })
            ad?.showRewardVideoAd(activity)
        }
    }
}
