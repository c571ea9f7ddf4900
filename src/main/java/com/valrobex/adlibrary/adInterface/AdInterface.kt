/*
 * Declares what each ad network implements. Splash, native, banner and insert ads each show on
 * their own, and a splash may get a reRequestAction that hands over an AbstractAd so a second
 * network can try. A rewarded video takes two steps: a load whose callback passes over an
 * IShowRewardVideo, then a show that reports through IRewardVideoPlayCall.
 */
package com.valrobex.adlibrary.adInterface

import android.view.ViewGroup
import com.valrobex.adlibrary.ad.AbstractAd

interface ISplashAd {
    fun showSplashAd(container: ViewGroup, finishAction: () -> Unit, reRequestAction: ((AbstractAd) -> Unit)?)
}

interface INativeAd {
    fun showNativeAd(container: ViewGroup, adCount: Int, reRequestAction: ((AbstractAd) -> Unit)?)
}

interface IBannerAd {
    fun showBannerAd(container: ViewGroup)
}

interface IInsertAd {
    fun showInsertAd()
}

interface ILoadRewardVideoAd {
    fun loadRewardVideoAd(call: IRewardVideoLoadingCall)
}

interface IRewardVideoLoadingCall {
    fun onRewardSuccess(show: IShowRewardVideo)
    fun onVideoError()
}

interface IShowRewardVideo {
    fun showRewardVideo(playCall: IRewardVideoPlayCall)
}

interface IRewardVideoPlayCall {
    fun onRewardVerify(verify: Boolean)
    fun onVideoComplete()
    fun onAdClose()
}
