// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which no registry serves here.
// Only the members the app calls. Every load ends in the listener's no-fill error, posted on the
// main looper, so no ad ever shows and no reward is granted.
package com.bytedance.sdk.openadsdk

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View

private const val NO_FILL = 20001
private const val NO_FILL_MSG = "no ad fill"

private fun post(action: () -> Unit) {
    Handler(Looper.getMainLooper()).post(action)
}

object TTAdConstant {
    const val TITLE_BAR_THEME_DARK = 1
    const val VERTICAL = 1
}

abstract class TTCustomController {
    open fun isCanUsePhoneState() = true
}

class TTAdConfig {
    class Builder {
        /**
         * Each setter ignores its argument and build returns an empty config, whereas the SDK's
         * builder keeps these values for init.
         */
        fun appId(id: String) = this
        fun appName(name: String) = this
        fun titleBarTheme(theme: Int) = this
        fun debug(debug: Boolean) = this
        fun customController(controller: TTCustomController) = this
        fun build() = TTAdConfig()
    }
}

object TTAdSdk {
    interface Callback {
        fun success()
        fun fail(code: Int, msg: String?)
    }

    /**
     * Does nothing here, while the SDK sets itself up from the given config.
     */
    fun init(context: Context, config: TTAdConfig) {}

    /**
     * Always answers success here, while the SDK can call fail when start-up goes wrong.
     */
    fun start(callback: Callback) = post { callback.success() }

    fun getAdManager() = TTAdManager()
}

class TTAdManager {
    fun createAdNative(context: Context) = TTAdNative()
}

class AdSlot {
    class Builder {
        fun setCodeId(id: String) = this
        fun setSupportDeepLink(support: Boolean) = this
        fun setImageAcceptedSize(width: Int, height: Int) = this
        fun setExpressViewAcceptedSize(width: Float, height: Float) = this
        fun setAdCount(count: Int) = this
        fun setOrientation(orientation: Int) = this
        fun setUserID(id: String) = this
        fun build() = AdSlot()
    }
}

class CSJAdError(val code: Int, val msg: String?)

interface CSJSplashAd {
    val splashView: View?
    fun setSplashAdListener(listener: SplashAdListener)

    interface SplashAdListener {
        fun onSplashAdShow(ad: CSJSplashAd?)
        fun onSplashAdClose(ad: CSJSplashAd?, closeType: Int)
        fun onSplashAdClick(ad: CSJSplashAd?)
    }
}

interface TTAdDislike {
    interface DislikeInteractionCallback {
        fun onShow()
        fun onSelected(position: Int, value: String?, enforce: Boolean)
        fun onCancel()
    }
}

interface TTNativeExpressAd {
    val expressAdView: View
    fun render()
    fun destroy()
    fun setExpressInteractionListener(listener: AdInteractionListener)
    fun setDislikeCallback(activity: Activity, callback: TTAdDislike.DislikeInteractionCallback)
    fun showInteractionExpressAd(activity: Activity)

    interface AdInteractionListener {
        fun onAdClicked(view: View?, type: Int)
        fun onAdShow(view: View?, type: Int)
        fun onRenderFail(view: View?, msg: String?, code: Int)
        fun onRenderSuccess(view: View?, width: Float, height: Float)
        fun onAdDismiss()
    }
}

interface TTFullScreenVideoAd {
    fun setFullScreenVideoAdInteractionListener(listener: FullScreenVideoAdInteractionListener)
    fun showFullScreenVideoAd(activity: Activity)

    interface FullScreenVideoAdInteractionListener {
        fun onAdShow()
        fun onAdVideoBarClick()
        fun onAdClose()
        fun onVideoComplete()
        fun onSkippedVideo()
    }
}

interface TTRewardVideoAd {
    fun setShowDownLoadBar(show: Boolean)
    fun setRewardAdInteractionListener(listener: RewardAdInteractionListener)
    fun showRewardVideoAd(activity: Activity)

    interface RewardAdInteractionListener {
        fun onRewardVerify(rewardVerify: Boolean)
        fun onVideoComplete()
        fun onAdClose()
    }
}

class TTAdNative {
    interface CSJSplashAdListener {
        fun onSplashLoadSuccess(ad: CSJSplashAd?)
        fun onSplashLoadFail(error: CSJAdError?)
        fun onSplashRenderSuccess(ad: CSJSplashAd?)
        fun onSplashRenderFail(ad: CSJSplashAd?, error: CSJAdError?)
    }

    interface NativeExpressAdListener {
        fun onError(code: Int, message: String?)
        fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?)
    }

    interface FullScreenVideoAdListener {
        fun onError(code: Int, message: String)
        fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd)
        fun onFullScreenVideoCached()
        fun onFullScreenVideoCached(ad: TTFullScreenVideoAd?)
    }

    interface RewardVideoAdListener {
        fun onError(code: Int, message: String?)
        fun onRewardVideoAdLoad(ad: TTRewardVideoAd?)
        fun onRewardVideoCached()
        fun onRewardVideoCached(ad: TTRewardVideoAd?)
    }

    /**
     * The timeout is ignored here, while the SDK uses it to bound how long it waits for a splash
     * ad.
     */
    fun loadSplashAd(slot: AdSlot, listener: CSJSplashAdListener, timeout: Int) =
        post { listener.onSplashLoadFail(CSJAdError(NO_FILL, NO_FILL_MSG)) }

    fun loadNativeExpressAd(slot: AdSlot, listener: NativeExpressAdListener) = post { listener.onError(NO_FILL, NO_FILL_MSG) }

    fun loadBannerExpressAd(slot: AdSlot, listener: NativeExpressAdListener) = post { listener.onError(NO_FILL, NO_FILL_MSG) }

    fun loadInteractionExpressAd(slot: AdSlot, listener: NativeExpressAdListener) = post { listener.onError(NO_FILL, NO_FILL_MSG) }

    fun loadExpressDrawFeedAd(slot: AdSlot, listener: NativeExpressAdListener) = post { listener.onError(NO_FILL, NO_FILL_MSG) }

    fun loadFullScreenVideoAd(slot: AdSlot, listener: FullScreenVideoAdListener) = post { listener.onError(NO_FILL, NO_FILL_MSG) }

    fun loadRewardVideoAd(slot: AdSlot, listener: RewardVideoAdListener) = post { listener.onError(NO_FILL, NO_FILL_MSG) }
}
