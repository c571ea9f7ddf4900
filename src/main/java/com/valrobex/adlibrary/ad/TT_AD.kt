/*
 * Wraps one ad SDK behind the library's splash, native, banner, interstitial and reward-video
 * interfaces for a single Activity. The companion sets up and starts the SDK and holds one
 * preloaded full-screen video shared by every instance: loadFullScreenVideoAd fills it and
 * tryShowFullVideo uses it once. Each instance method builds an AdSlot with a key from AdKeyEnum
 * and loads through a TTAdNative created for the activity. On success it attaches listeners,
 * renders, and places the rendered view in the caller's container. Native and splash failures go
 * to MobclickAgent events and logs and, when a reRequestAction is given, are handed to it with
 * this instance. Every path reaches the SDK through TTAdSdk.getAdManager, so init is expected to
 * have run first.
 */
package com.valrobex.adlibrary.ad

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.CSJAdError
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTCustomController
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.valrobex.adlibrary.adInterface.IBannerAd
import com.valrobex.adlibrary.adInterface.IInsertAd
import com.valrobex.adlibrary.adInterface.ILoadRewardVideoAd
import com.valrobex.adlibrary.adInterface.INativeAd
import com.valrobex.adlibrary.adInterface.IRewardVideoLoadingCall
import com.valrobex.adlibrary.adInterface.ISplashAd
import com.valrobex.adlibrary.bean.AdKeyEnum
import com.umeng.analytics.MobclickAgent
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.utils.eLog
import com.renlalio.baselibrary.utils.iLog

/**
 * The constructor's activity serves three roles: it creates each TTAdNative, it is the context for
 * every MobclickAgent event, and it hosts the dislike dialogs and the interstitial.
 */
class TT_AD(private val activity: Activity) : AbstractAd(activity), ISplashAd, INativeAd, IBannerAd, IInsertAd,ILoadRewardVideoAd {

    /**
     * Each of these three fields keeps the last loaded ad for one placement, so it can be
     * destroyed when a newer load for the same placement replaces it.
     */
    private var nativeTTAd: TTNativeExpressAd? = null
    private var bannerTTAd: TTNativeExpressAd? = null
    private var insertTTAd: TTNativeExpressAd? = null

    companion object {
        /**
         * Configures the SDK with the app id from AdKeyEnum, the manifest label as app name, a
         * dark title bar and debug off, then starts it; both start callbacks ignore the outcome.
         */
        fun init(context: Context) {
            TTAdSdk.init(
                context, TTAdConfig.Builder()
                    .appId(AdKeyEnum.kTouTiaoAppKey.keyValue)
                    .appName(context.applicationInfo.loadLabel(context.packageManager).toString())
                    .titleBarTheme(TTAdConstant.TITLE_BAR_THEME_DARK)
                    .debug(false)
                    .customController(object : TTCustomController() {
                        // Returning false withholds phone-state access from the SDK.
                        override fun isCanUsePhoneState(): Boolean {
                            return false
                        }
                    })
                    .build()
            )
            TTAdSdk.start(object : TTAdSdk.Callback {
                override fun success() {

                }

                override fun fail(code: Int, msg: String?) {
                }
            })
        }

        /**
         * Every load in this class takes its TTAdNative from this manager.
         */
        fun getAdManager(): TTAdManager = TTAdSdk.getAdManager()

        /**
         * 广告加载中
         */
        var isLoading = false
            /**
             * Only the companion writes this flag: it becomes true when a full-screen load starts
             * and false on cached, error or loaded.
             */
            private set


        /**
         * A non-null value means a full-screen ad is loaded and waiting. tryShowFullVideo clears
         * it after showing.
         */
        var mttFullVideoAd: TTFullScreenVideoAd? = null
        fun loadFullScreenVideoAd(activity: Activity) {
            // While an ad is waiting, a second call returns here, so the waiting ad is never
            // replaced before it has been shown.
            if (mttFullVideoAd != null) {
                return
            }
            isLoading = true
            // Requests a vertical video with a 1080 by 1920 image size.
            val adSlot = AdSlot.Builder()
                .setCodeId(AdKeyEnum.kTouTiaoFullScreenVideoKey.keyValue)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(TTAdConstant.VERTICAL)
                .build()
            // The request is made only when createAdNative yields a non-null TTAdNative; otherwise
            // nothing is loaded.
            getAdManager().createAdNative(activity)?.apply {
                loadFullScreenVideoAd(adSlot, object : TTAdNative.FullScreenVideoAdListener {
                    override fun onFullScreenVideoCached() {
                        isLoading = false
                        iLog("FullVideoAd video cached")
                    }

                    override fun onError(code: Int, message: String) {
                        isLoading = false
                        iLog(message)
                    }

                    // Storing the ad here is what makes tryShowFullVideo succeed. The interaction
                    // callbacks below take no action.
                    override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd) {
                        isLoading = false
                        iLog("FullVideoAd loaded")
                        mttFullVideoAd = ad
                        ad.setFullScreenVideoAdInteractionListener(object : TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
                            override fun onAdShow() {
                            }

                            override fun onAdVideoBarClick() {
                            }

                            override fun onAdClose() {
                            }

                            override fun onVideoComplete() {
                            }

                            override fun onSkippedVideo() {
                            }
                        })
                    }

                    // Only the parameterless cached callback above clears the flag and logs; this
                    // overload does nothing.
                    override fun onFullScreenVideoCached(ad: TTFullScreenVideoAd?) {
                    }
                })
            }
        }

        /**
         * Shows the waiting ad and clears the field, so each loaded ad is shown at most once. It
         * returns true on a show and false when nothing is waiting. After a show,
         * loadFullScreenVideoAd passes its guard again.
         */
        fun tryShowFullVideo(activity: Activity):Boolean{
            mttFullVideoAd?.apply {
                showFullScreenVideoAd(activity)
                this@Companion.iLog("显示全屏广告")
                mttFullVideoAd = null
                return true
            }
            return false
        }
    }

    /**
     * Counts the request, then loads a splash sized to the full screen in pixels. The 2000 passed
     * at the end is the load timeout in milliseconds. After any failure exactly one of
     * reRequestAction or finishAction runs, with reRequestAction taking precedence.
     */
    override fun showSplashAd(container: ViewGroup, finishAction: () -> Unit, reRequestAction: ((AbstractAd) -> Unit)?) {
        MobclickAgent.onEvent(activity,"spreadRequest_toutiao")
        val ttAdNative = getAdManager().createAdNative(activity)
        val adSlot = AdSlot.Builder()
            .setCodeId(AdKeyEnum.kTouTiaoKaiPing.keyValue)
            .setSupportDeepLink(true)
            .setImageAcceptedSize(
                activity.resources.displayMetrics.widthPixels,
                activity.resources.displayMetrics.heightPixels
            )
            .build()
        ttAdNative?.loadSplashAd(adSlot, object : TTAdNative.CSJSplashAdListener {
            // Nothing is attached at load time; the view goes into the container only once
            // rendering succeeds.
            override fun onSplashLoadSuccess(ad: CSJSplashAd?) {
            }

            // Code 23 is counted as a timeout event and any other code as a request error. Both
            // are then logged and handed to the same fallback.
            override fun onSplashLoadFail(error: CSJAdError?) {
                // 23: load timed out
                if (error?.code == 23) {
                    MobclickAgent.onEvent(activity,"spreadTimeOut_toutiao")
                } else {
                    MobclickAgent.onEvent(activity,"spreadRequestError_toutiao")
                }
                eLog("头条开屏code: ${error?.code} message:${error?.msg}")
                if (reRequestAction != null) {
                    reRequestAction.invoke(this@TT_AD)
                } else {
                    finishAction.invoke()
                }
            }

            // Replaces the container's contents with the splash view. If the ad or its view is
            // null, it returns here without calling either callback.
            override fun onSplashRenderSuccess(ad: CSJSplashAd?) {
                MobclickAgent.onEvent(activity,"spreadRequestSuccess_toutiao")
                iLog("开屏广告请求成功")
                val view = ad?.splashView ?: return
                container.removeAllViews()
                container.addView(view)
                ad.setSplashAdListener(object : CSJSplashAd.SplashAdListener {
                    override fun onSplashAdShow(ad: CSJSplashAd?) {
                        MobclickAgent.onEvent(activity,"spreadShow_toutiao")
                        iLog("onAdShow")
                    }

                    // On the success path, closing the splash is the only place that runs
                    // finishAction.
                    override fun onSplashAdClose(ad: CSJSplashAd?, closeType: Int) {
                        finishAction.invoke()
                    }

                    override fun onSplashAdClick(ad: CSJSplashAd?) {
                        iLog("onAdClicked")
                    }
                })
            }

            // A render failure takes the same fallback as a load failure but records no event.
            override fun onSplashRenderFail(ad: CSJSplashAd?, error: CSJAdError?) {
                if (reRequestAction != null) {
                    reRequestAction.invoke(this@TT_AD)
                } else {
                    finishAction.invoke()
                }
            }
        }, 2000)
    }

    /**
     * The width is sent to the SDK in dp. When the container has not been laid out yet and its
     * width is 0, two thirds of the screen is used instead. Example: a 1080 px screen at density 3
     * gives 1080 * 2 / 3 = 720 px, which is 240 dp. A laid-out container 900 px wide at density
     * 2.5 gives 360 dp.
     */
    override fun showNativeAd(
        container: ViewGroup,
        adCount: Int,
        reRequestAction: ((AbstractAd) -> Unit)?
    ) {
        MobclickAgent.onEvent(activity,"nativeRequest_toutiao")
        val width : Float= if (container.width == 0) {
            ( container.resources.displayMetrics.widthPixels * 2 / 3).toFloat() / container.resources.displayMetrics.density
        } else {
            container.width.toFloat() / container.resources.displayMetrics.density
        }
        // The slot asks for one ad, with the computed width and a height of 0.
        getAdManager().createAdNative(activity)?.apply {
            val adSlot = AdSlot.Builder()
                .setCodeId(AdKeyEnum.kTouTiaoSeniorKey.keyValue)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(width,0F)
                .setImageAcceptedSize(640, 320)
                .build()
            loadNativeExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
                override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                    MobclickAgent.onEvent(activity,"nativeRequestSuccess_toutiao")
                    iLog("头条原生广告加载成功")
                    // The previous native ad is destroyed first. If the list is null or empty, the
                    // field becomes null and nothing renders.
                    nativeTTAd?.destroy()
                    nativeTTAd = ads?.firstOrNull()
                    nativeTTAd?.apply {
                        setExpressInteractionListener(object : TTNativeExpressAd.AdInteractionListener {
                            override fun onAdClicked(view: View?, type: Int) {
                            }

                            override fun onAdShow(view: View?, type: Int) {
                            }

                            override fun onRenderFail(view: View?, msg: String?, code: Int) {
                            }

                            // The view is attached only after rendering succeeds, replacing
                            // whatever the container held.
                            override fun onRenderSuccess(view: View?, w: Float, h: Float) {
                                view?.let {
                                    container.removeAllViews()
                                    container.addView(it)
                                }
                            }

                            override fun onAdDismiss() {
                            }
                        })
                        setDislikeCallback(activity, object : TTAdDislike.DislikeInteractionCallback {
                            override fun onShow() {
                            }

                            // Choosing a dislike reason empties the container, but the ad stays in
                            // nativeTTAd until the next load destroys it.
                            override fun onSelected(position: Int, value: String?, enforce: Boolean) {
                                container.removeAllViews()
                            }

                            override fun onCancel() {
                            }
                        })
                    }
                    // Rendering is what triggers onRenderSuccess or onRenderFail on the listener
                    // set above.
                    nativeTTAd?.render()
                }

                // Unlike the splash path, there is no finishAction here: without a reRequestAction
                // the failure is only counted and logged.
                override fun onError(code: Int, message: String?) {
                    MobclickAgent.onEvent(activity,"nativeRequestError_toutiao")
                    eLog("头条原生广告请求失败code:$code msg:$message")
                    reRequestAction?.invoke(this@TT_AD)
                }
            })
        }
    }


    /**
     * Uses the same load, destroy, render and attach sequence as the native path, but asks for a
     * 70 dp high banner and records no MobclickAgent events.
     */
    override fun showBannerAd(container: ViewGroup) {
        getAdManager().createAdNative(activity)?.apply {
            // If the activity's resources give no display metrics, the method returns before any
            // request is made.
            val displayMetrics = activity.resources?.displayMetrics ?: return
            // The screen width in dp, as on the native path: at density 3 a 1080 px screen gives 360.
            val dpwidth = (displayMetrics.widthPixels / displayMetrics.density)
            val adSlot = AdSlot.Builder()
                .setCodeId(AdKeyEnum.kTouTiaoBannerKey.keyValue)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(dpwidth, 70F)
                .setImageAcceptedSize(640, 320)
                .build()
            loadBannerExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
                override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                    iLog("头条Banner广告加载成功")
                    bannerTTAd?.destroy()
                    bannerTTAd = ads?.firstOrNull()
                    bannerTTAd?.apply {
                        setExpressInteractionListener(object : TTNativeExpressAd.AdInteractionListener {
                            override fun onAdClicked(view: View?, type: Int) {
                            }

                            override fun onAdShow(view: View?, type: Int) {
                            }

                            override fun onRenderFail(view: View?, msg: String?, code: Int) {
                            }

                            override fun onRenderSuccess(view: View?, w: Float, h: Float) {
                                view?.let {
                                    container.removeAllViews()
                                    container.addView(it)
                                }
                            }

                            override fun onAdDismiss() {
                            }
                        })
                        setDislikeCallback(activity, object : TTAdDislike.DislikeInteractionCallback {
                            override fun onShow() {
                            }

                            override fun onSelected(position: Int, value: String?, enforce: Boolean) {
                                container.removeAllViews()
                            }

                            override fun onCancel() {
                            }
                        })
                    }
                    bannerTTAd?.render()
                }

                // A banner failure is only logged; this path has no retry hook.
                override fun onError(code: Int, message: String?) {
                    eLog("头条Banner广告请求失败code:$code msg:$message")
                }
            })

        }
    }

    /**
     * Loads a 350 by 350 dp interstitial. Instead of going into a container, it is shown over the
     * activity once rendering succeeds.
     */
    override fun showInsertAd() {
        getAdManager().createAdNative(activity)?.apply {
            val adSlot = AdSlot.Builder()
                .setCodeId(AdKeyEnum.kTouTiaoChaPingKey.keyValue) //广告位ID
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(350f, 350f) //期望模板广告view的size,单位dp
                .setImageAcceptedSize(640, 320)
                .build()
            loadInteractionExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
                override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                    iLog("头条插屏广告加载成功")
                    // A null or empty result returns here before the old interstitial is
                    // destroyed, so the previous one stays in insertTTAd.
                    if((ads == null) || (ads.isEmpty())) return
                    insertTTAd?.destroy()
                    insertTTAd = ads[0]
                    insertTTAd?.apply {
                        setExpressInteractionListener(object : TTNativeExpressAd.AdInteractionListener {
                            override fun onAdClicked(view: View?, type: Int) {
                            }

                            override fun onAdShow(view: View?, type: Int) {
                            }

                            override fun onRenderFail(view: View?, msg: String?, code: Int) {
                            }

                            override fun onRenderSuccess(view: View?, w: Float, h: Float) {
                                // This call resolves to the ad that apply is scoped to, so the
                                // interstitial is shown right after it renders.
                                showInteractionExpressAd(activity)
                            }

                            override fun onAdDismiss() {
                            }
                        })
                    }
                    insertTTAd?.render()
                }

                override fun onError(code: Int, message: String?) {
                    eLog("头条插屏广告请求失败code:$code msg:$message")
                }

            })
        }
    }

    /**
     * Hands the loaded ad to the caller wrapped in RewardVideoShowCallback as soon as it loads,
     * without waiting for the cache callback. The ad is not kept on this instance, and errors go
     * to call.onVideoError. The slot uses the screen size in pixels and vertical orientation.
     */
    override fun loadRewardVideoAd(call: IRewardVideoLoadingCall) {
        getAdManager().createAdNative(activity)?.apply {
            val adSlot = AdSlot.Builder()
                .setCodeId(AdKeyEnum.kTouTiaoJiLiKey.keyValue) //广告位id
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(350f, 350f) //期望模板广告view的size,单位dp
                .setImageAcceptedSize(activity.resources.displayMetrics.widthPixels, activity.resources.displayMetrics.heightPixels)
                .setUserID("") //用户id
                .setOrientation(TTAdConstant.VERTICAL) //期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
                .build()
            loadRewardVideoAd(adSlot, object : TTAdNative.RewardVideoAdListener {
                override fun onRewardVideoAdLoad(ad: TTRewardVideoAd?) {
                    iLog("激励视频加载成功")
                    // The download bar is hidden before the ad reaches the caller. The null-safe
                    // call leaves a null ad to the wrapper.
                    ad?.setShowDownLoadBar(false)
                    call.onRewardSuccess(RewardVideoShowCallback(ad))
                }

                // Caching is only logged; it does not affect the caller.
                override fun onRewardVideoCached() {
                    iLog("激励视频文件资源缓存到本地的回调")
                }

                override fun onRewardVideoCached(ad: TTRewardVideoAd?) {
                }

                override fun onError(code: Int, message: String?) {
                    eLog("头条视频广告失败code:$code msg:$message")
                    call.onVideoError()
                }

            })
        }
    }

    //加载信息流自由组合广告
    fun loadDrawFreeAd(container: ViewGroup) {
        // Sizes the ad to the whole screen in dp, taken from BaseConstant.displayMetrics rather
        // than the activity.
        getAdManager().createAdNative(activity)?.apply {
            val width = BaseConstant.displayMetrics.widthPixels.toFloat() / BaseConstant.displayMetrics.density
            val height = BaseConstant.displayMetrics.heightPixels.toFloat() / BaseConstant.displayMetrics.density
            val adSlot = AdSlot.Builder()
                .setCodeId(AdKeyEnum.kTouTiaoDrawVideoKey.keyValue)
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(
                    width,
                    height
                )
                .setImageAcceptedSize(640, 320)
                .setAdCount(1)
                .build()
            loadExpressDrawFeedAd(adSlot, object : TTAdNative.NativeExpressAdListener {
                override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                    // Unlike the other express paths, the view is added before render is called.
                    // No listeners are set, and the ad is not kept in a field.
                    ads?.firstOrNull()?.let {
                        container.removeAllViews()
                        container.addView(it.expressAdView)
                        it.render()
                    }
                }

                // Errors are ignored, and the container keeps its current contents.
                override fun onError(code: Int, message: String?) {
                }
            })
        }
    }
}
