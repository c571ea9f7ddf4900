package com.renlalio.baselibrary.utils

import android.util.Log

fun Any.iLog(msg: String?, tag: String = javaClass.simpleName) {
    Log.i(tag, msg.toString())
}

@JvmName("iLogOf")
fun iLog(owner: Any, msg: String?, tag: String) = owner.iLog(msg, tag)

fun Any.eLog(msg: String?, tag: String = javaClass.simpleName) {
    Log.e(tag, msg.toString())
}

fun eLog(owner: Any, msg: String?) = owner.eLog(msg)
