/*
 * Short and long toast helpers for contexts and fragments, plus a check for phone numbers.
 */
package com.renlalio.baselibrary.utils

import android.content.Context
import android.widget.Toast
import androidx.fragment.app.Fragment

fun Context.toast(msg: String?) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

fun Context.longToast(msg: String?) = Toast.makeText(this, msg, Toast.LENGTH_LONG).show()

fun Fragment.toast(msg: String?) {
    // A fragment not attached to a context shows nothing.
    context?.toast(msg)
}

// 手机号：1 开头的 11 位数字
fun String.isPhoneNum() = matches(Regex("1\\d{10}"))
