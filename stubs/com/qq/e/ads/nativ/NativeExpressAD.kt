// Stand-in for the GDT (Tencent Ads) SDK, com.qq.e.*, which no registry serves here. Only the
// members the app calls. Every load ends in the listener's no-fill error (onNoAD / onError),
// posted on the main looper, so no ad ever shows and no reward is granted.
package com.qq.e.ads.nativ

import android.content.Context
import android.widget.FrameLayout
import com.qq.e.comm.util.AdError

class ADSize(width: Int, height: Int) {
    companion object {
        const val FULL_WIDTH = -1
        const val AUTO_HEIGHT = -2
    }
}

abstract class NativeExpressADView(context: Context) : FrameLayout(context) {
    abstract fun render()
    abstract fun destroy()
}

class NativeExpressAD(context: Context, size: ADSize, posId: String, private val listener: NativeExpressADListener) {
    interface NativeExpressADListener {
        fun onNoAD(error: AdError)
        fun onADLoaded(list: MutableList<NativeExpressADView>)
        fun onRenderSuccess(view: NativeExpressADView)
        fun onRenderFail(view: NativeExpressADView)
        fun onADExposure(view: NativeExpressADView)
        fun onADClicked(view: NativeExpressADView)
        fun onADClosed(view: NativeExpressADView)
        fun onADLeftApplication(view: NativeExpressADView)
    }

    fun loadAD(count: Int) = AdError.noFill { listener.onNoAD(it) }
}
