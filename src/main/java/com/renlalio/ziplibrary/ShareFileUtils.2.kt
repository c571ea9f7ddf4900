package com.renlalio.ziplibrary

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.renlalio.baselibrary.utils.toast
import java.io.File

/**
 * 分享文件操作
 */
fun Context.wechatShare(path: String, failCall: ((String) -> Unit)? = null) {
    // Names both a package and an activity class. The collection and PC variants below pass the
    // same packages with a null class.
    ShareFileUtils.shareFile(this, path, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI")
}

fun Context.qqShare(path: String, failCall: ((String) -> Unit)? = null) {
    ShareFileUtils.shareFile(this, path, "com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity")
}

fun Context.wechatCollection(path: String, failCall: ((String) -> Unit)? = null) {
    ShareFileUtils.shareFile(this, path, "com.tencent.mm", null)
}

fun Context.sendPC(path: String, failCall: ((String) -> Unit)? = null) {
    ShareFileUtils.shareFile(this, path, "com.tencent.mobileqq", null)
}

fun Context.mailSend(path: String, failCall: ((String) -> Unit)? = null) {
    // ACTION_SENDTO with a bare "mailto:" resolves only to mail handlers. If none is installed,
    // startActivity throws and the catch shows a toast.
    val intent = Intent(Intent.ACTION_SENDTO)
    intent.setData(Uri.parse("mailto:"))
    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(path)))
    try {
        startActivity(intent)
    } catch (e: Exception) {
        toast("没有安装电子邮件")
        e.printStackTrace()
    }
}

fun Context.baiduYunpan(path: String, failCall: ((String) -> Unit)? = null) {
    // Checks installation first, so a missing app gets a prompt instead of a share attempt.
    if (ShareFileUtils.isAppInstall(this, "com.baidu.netdisk")) {
        ShareFileUtils.shareFile(this, path, "com.baidu.netdisk", null)
    } else {
        toast("请先安装百度网盘")
    }
}
