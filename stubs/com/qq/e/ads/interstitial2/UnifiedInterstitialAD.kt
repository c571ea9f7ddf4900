// Stand-in for the GDT (Tencent Ads) SDK, com.qq.e.*, which no registry serves here. Only the
// members the app calls. Every load ends in the listener's no-fill error (onNoAD / onError),
// posted on the main looper, so no ad ever shows and no reward is granted.
package com.qq.e.ads.interstitial2

import android.app.Activity
import com.qq.e.comm.util.AdError

interface UnifiedInterstitialADListener {
    fun onADReceive()
    fun onVideoCached()
    fun onNoAD(error: AdError?)
    fun onADOpened()
    fun onADExposure()
    fun onADClicked()
    fun onADLeftApplication()
    fun onADClosed()
    fun onRenderSuccess()
    fun onRenderFail()
}

class UnifiedInterstitialAD(activity: Activity, posId: String, private val listener: UnifiedInterstitialADListener) {
    fun loadAD() = AdError.noFill { listener.onNoAD(it) }

    // Nothing was received, so there is nothing to show.
    fun show() {}
}
