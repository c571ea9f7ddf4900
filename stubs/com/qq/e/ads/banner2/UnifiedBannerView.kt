// Stand-in for the GDT (Tencent Ads) SDK, com.qq.e.*, which no registry serves here. Only the
// members the app calls. Every load ends in the listener's no-fill error (onNoAD / onError),
// posted on the main looper, so no ad ever shows and no reward is granted.
package com.qq.e.ads.banner2

import android.app.Activity
import android.widget.FrameLayout
import com.qq.e.comm.util.AdError

interface UnifiedBannerADListener {
    fun onNoAD(error: AdError?)
    fun onADReceive()
}

class UnifiedBannerView(activity: Activity, posId: String, private val listener: UnifiedBannerADListener) : FrameLayout(activity) {
    fun loadAD() = AdError.noFill { listener.onNoAD(it) }
}
