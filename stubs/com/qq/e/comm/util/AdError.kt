// Stand-in for the GDT (Tencent Ads) SDK, com.qq.e.*, which no registry serves here. Only the
// members the app calls. Every load ends in the listener's no-fill error (onNoAD / onError),
// posted on the main looper, so no ad ever shows and no reward is granted.
package com.qq.e.comm.util

import android.os.Handler
import android.os.Looper

class AdError(val errorCode: Int, val errorMsg: String?) {
    companion object {
        // Posts the no-fill answer on the main looper.
        fun noFill(answer: (AdError) -> Unit) {
            Handler(Looper.getMainLooper()).post { answer(AdError(5004, "no ad fill")) }
        }
    }
}
