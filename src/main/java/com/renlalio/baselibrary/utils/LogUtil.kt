/*
 * Logs under the caller's simple class name by default; a null message is logged as "null".
 */
package com.renlalio.baselibrary.utils

import android.util.Log

fun Any.iLog(msg: String?, tag: String = javaClass.simpleName) {
    Log.i(tag, msg.toString())
}

fun Any.eLog(msg: String?, tag: String = javaClass.simpleName) {
    Log.e(tag, msg.toString())
}
