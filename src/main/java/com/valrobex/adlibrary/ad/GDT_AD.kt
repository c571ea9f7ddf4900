/*
 * Puts the com.qq.e ad SDK behind the library's splash, native, banner, interstitial and reward
 * video interfaces for one Activity. Each show or load method builds a new SDK object keyed from
 * AdKeyEnum, keeps it in a field and starts loading, and the results arrive in SDK listeners. A
 * native ad that fails to load or render passes this instance to reRequestAction so the caller can
 * try another source. Reward video takes two steps: the load reports an IShowRewardVideo, and
 * calling it stores the play callback that later SDK events report to. The companion init
 * registers the app key for the whole application.
 */
package com.valrobex.adlibrary.ad

import android.app.Activity
import android.app.Application
import android.util.Log
import android.view.View
import android.view.ViewGroup

import com.qq.e.ads.banner2.UnifiedBannerView
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener
import com.qq.e.ads.nativ.ADSize
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.qq.e.ads.rewardvideo.RewardVideoADListener
import com.qq.e.ads.splash.SplashAD
import com.qq.e.comm.managers.GDTAdSdk
import com.qq.e.comm.util.AdError
import com.valrobex.adlibrary.adInterface.IBannerAd
import com.valrobex.adlibrary.adInterface.IInsertAd
import com.valrobex.adlibrary.adInterface.ILoadRewardVideoAd
import com.valrobex.adlibrary.adInterface.INativeAd
import com.valrobex.adlibrary.adInterface.IRewardVideoLoadingCall
import com.valrobex.adlibrary.adInterface.IRewardVideoPlayCall
import com.valrobex.adlibrary.adInterface.IShowRewardVideo
import com.valrobex.adlibrary.adInterface.ISplashAd
import com.valrobex.adlibrary.bean.AdKeyEnum
import com.umeng.analytics.MobclickAgent
import com.renlalio.baselibrary.utils.eLog
import com.renlalio.baselibrary.utils.iLog

class GDT_AD constructor(private val activity: Activity): AbstractAd(activity), ISplashAd, INativeAd, IBannerAd,
    IInsertAd, ILoadRewardVideoAd {



    //开屏广告
    private var splashAD: SplashAD? = null

    //原生模板广告
    private var nativeExpressAD: NativeExpressAD? = null
    /**
     * Holds the native view now on screen; it is destroyed before a newly loaded one replaces it.
     */
    private var nativeExpressADView: NativeExpressADView? = null

    //横幅广告
    var unifiedBannerView: UnifiedBannerView? = null

    //插屏
    private var insertAD: UnifiedInterstitialAD?=null

    //激励视频
    private lateinit var rewardVideoAD:RewardVideoAD
    /**
     * Each of onReward, onVideoComplete and onADClose nulls this after calling it, so only the
     * first of those events to fire reaches the caller.
     */
    private var rewardPlay: IRewardVideoPlayCall? = null

    companion object{
        /**
         * Takes the Application, not this Activity; SplashActivity calls it only after the
         * agreement is accepted.
         */
        fun init(application: Application){
            GDTAdSdk.init(application,AdKeyEnum.kGDTMobSDKAppKey.keyValue)
        }
    }

    /**
     * 开屏广告
     */
    override fun showSplashAd(
        container: ViewGroup,
        finishAction: () -> Unit,
        reRequestAction: ((abstractAd: AbstractAd) -> Unit)?
    ) {
        MobclickAgent.onEvent(activity,"spreadRequest_gdt")
        // The listener receives finishAction, this instance and reRequestAction, and
        // fetchFullScreenAndShowIn loads the ad and shows it in container in a single call.
        splashAD = SplashAD(activity,
            AdKeyEnum.kGDTMobSDKKaiPingKey.keyValue, splashListener(finishAction, this, reRequestAction), 0)
        splashAD?.fetchFullScreenAndShowIn(container) //拉取完成后展示
    }

    /**
     * 信息流（原生）
     */
    override fun showNativeAd(container: ViewGroup, adCount: Int, reRequestAction: ((abstractAd: AbstractAd) -> Unit)?){
        MobclickAgent.onEvent(activity,"nativeRequest_gdt")
        // FULL_WIDTH with AUTO_HEIGHT makes the ad fill the container's width while the height
        // follows the creative.
        nativeExpressAD = NativeExpressAD(
            activity,
            ADSize(ADSize.AUTO_HEIGHT, ADSize.FULL_WIDTH),
            AdKeyEnum.kGDTMobSDKNativeKey.keyValue,
            object : NativeExpressAD.NativeExpressADListener{
                override fun onNoAD(error: AdError) {
                    MobclickAgent.onEvent(activity,"nativeRequestError_gdt")
                    eLog("广点通原生code:" + error.errorCode + " msg:" + error.errorMsg)
                    // A load failure hands this instance back so the caller can re-request,
                    // possibly from another provider.
                    reRequestAction?.invoke(this@GDT_AD)
                }

                override fun onADLoaded(list: MutableList<NativeExpressADView>) {
                    MobclickAgent.onEvent(activity,"nativeRequestSuccess_gdt")
                    iLog("initGDT_NativeExpressAD_onADLoaded")
                    nativeExpressADView?.destroy()
                    // loadAD(1) below asks for a single ad, so only the first view is used.
                    nativeExpressADView = list[0]
                    if (container.visibility != View.VISIBLE) {
                        container.visibility = View.VISIBLE
                    }
                    // Views left in the container are cleared so only the new ad shows.
                    container.removeAllViews()
                    container.addView(nativeExpressADView)
                    // The outcome of render arrives in onRenderSuccess or onRenderFail below.
                    nativeExpressADView?.render()
                }

                override fun onRenderSuccess(view: NativeExpressADView) {
                    //渲染成功
                    iLog("initGDT_NativeExpressAD_onRenderSuccess")
                }

                override fun onRenderFail(view: NativeExpressADView) {
                    MobclickAgent.onEvent(activity,"nativeonRenderFail_gdt")
                    iLog("initGDT_NativeExpressAD_onRenderFail")
                    // A render failure takes the same retry path as a failed load.
                    reRequestAction?.invoke(this@GDT_AD)
                }


                override fun onADExposure(view: NativeExpressADView) {
                    MobclickAgent.onEvent(activity,"nativeShow_gdt")
                    iLog("initGDT_NativeExpressAD_onADExposure")
                }

                override fun onADClicked(view: NativeExpressADView) {
                    //点击
                    iLog("initGDT_NativeExpressAD_onADClicked")
                }

                override fun onADClosed(view: NativeExpressADView) {
                    //关闭
                    iLog("initGDT_NativeExpressAD_onADClosed")
                }

                override fun onADLeftApplication(view: NativeExpressADView) {
                    //将要跳转
                    iLog("initGDT_NativeExpressAD_onADLeftApplication")
                }



            })
        nativeExpressAD?.loadAD(1)
    }

    /**
     * 横幅广告
     */
    override fun showBannerAd(container: ViewGroup) {
        // The container goes only to bannerListener; this method never adds the banner view
        // itself.
        unifiedBannerView = UnifiedBannerView(activity,
            AdKeyEnum.kGDTMobSDKBannerKey.keyValue,bannerListener(container,this))
        unifiedBannerView?.loadAD()
    }

    override fun showInsertAd() {
        insertAD = UnifiedInterstitialAD(
            activity,
            AdKeyEnum.kGDTMobSDKChaPingKey.keyValue,
            object : UnifiedInterstitialADListener {
                override fun onADReceive() {
                    // Shows as soon as an ad arrives, so a loaded interstitial appears without a
                    // separate show call.
                    insertAD?.show()
                }

                override fun onVideoCached() {}
                // A failure is only logged; this method offers no callback to retry.
                override fun onNoAD(error: AdError?) {
                    eLog("广点通  插屏广告code:" + error?.errorCode + " msg:" + error?.errorMsg)
                }

                override fun onADOpened() {}
                override fun onADExposure() {}
                override fun onADClicked() {}
                override fun onADLeftApplication() {}
                override fun onADClosed() {}
                override fun onRenderSuccess() {}
                override fun onRenderFail() {}
            })
        insertAD?.loadAD()
    }

    /**
     * 激励视频
     */
    override fun loadRewardVideoAd(call: IRewardVideoLoadingCall) {
        // The show handle made in onADLoad reads this field when it runs, so a later load replaces
        // the ad that an earlier handle would show.
        rewardVideoAD =  RewardVideoAD(activity, AdKeyEnum.kGDTMobSDKJiLiKey.keyValue,
            object :RewardVideoADListener{

                override fun onADShow() {
                    Log.i("onADShow", "GDT")
                }

                override fun onADExpose() {}

                override fun onReward(map: MutableMap<String, Any>?) {
                    // The reward counts as verified whatever the map holds.
                    rewardPlay?.onRewardVerify(true)
                    rewardPlay = null
                }

                override fun onADClick() {}

                override fun onVideoComplete() {
                    rewardPlay?.onVideoComplete()
                    rewardPlay = null
                }

                //视频素材缓存成功
                override fun onVideoCached() {

                }

                override fun onADClose() {
                    rewardPlay?.onAdClose()
                    rewardPlay = null
                }

                override fun onADLoad() {
                    // The caller gets a way to play the video only after it has loaded.
                    call.onRewardSuccess(object : IShowRewardVideo {
                        override fun showRewardVideo(playCall: IRewardVideoPlayCall) {
                            // Stored before showAD so the reward, completion and close events can
                            // find it.
                            rewardPlay = playCall
                            rewardVideoAD.showAD()
                        }
                    })
                }

                override fun onError(error: AdError?) {
                    // The caller hears of the failure even when error is null; only the logging
                    // needs the error object.
                    call.onVideoError()
                    if(error==null){
                        return;
                    }
                    eLog("广点通 视频 errorCode:"+error.errorCode + " errorMsg" +error.errorMsg)
                }
            })
        rewardVideoAD.loadAD() //加载视频资源
    }

}
