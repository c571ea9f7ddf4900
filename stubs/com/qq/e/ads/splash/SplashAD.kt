// Stand-in for the GDT (Tencent Ads) SDK, com.qq.e.*, which no registry serves here. Only the
// members the app calls. Every load ends in the listener's no-fill error (onNoAD / onError),
// posted on the main looper, so no ad ever shows and no reward is granted.
package com.qq.e.ads.splash

import android.app.Activity
import android.view.ViewGroup
import com.qq.e.comm.util.AdError

interface SplashADListener {
    fun onNoAD(error: AdError?)
    fun onADDismissed()
}

class SplashAD(activity: Activity, posId: String, private val listener: SplashADListener, fetchDelay: Int) {
    // Shows the ad in container once fetched; nothing is ever fetched here.
    fun fetchFullScreenAndShowIn(container: ViewGroup) = AdError.noFill { listener.onNoAD(it) }
}
