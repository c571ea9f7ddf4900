// Stand-in for the GDT (Tencent Ads) SDK, com.qq.e.*, which no registry serves here. Only the
// members the app calls. Every load ends in the listener's no-fill error (onNoAD / onError),
// posted on the main looper, so no ad ever shows and no reward is granted.
package com.qq.e.ads.rewardvideo

import android.content.Context
import com.qq.e.comm.util.AdError

interface RewardVideoADListener {
    fun onADLoad()
    fun onVideoCached()
    fun onADShow()
    fun onADExpose()
    fun onReward(map: MutableMap<String, Any>?)
    fun onADClick()
    fun onVideoComplete()
    fun onADClose()
    fun onError(error: AdError?)
}

class RewardVideoAD(context: Context, posId: String, private val listener: RewardVideoADListener) {
    fun loadAD() = AdError.noFill { listener.onError(it) }

    // Nothing was loaded, so there is nothing to show.
    fun showAD() {}
}
