package com.renlalio.ziplibrary

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Build
import android.os.StrictMode
import android.text.TextUtils
import com.renlalio.baselibrary.filevisit.FileR
import com.renlalio.baselibrary.utils.toast
import java.io.File

/**
 * 分享文件
 */
object ShareFileUtils {
    /**
     * @param context
     * @param path 分享文件路径
     * @param pkg 包名
     * @param cls 类名
     */
    fun shareFile(context: Context, path: String, pkg: String?, cls: String? = null) {
        // An empty path returns silently, with no toast.
        if (TextUtils.isEmpty(path))
            return
        checkFileUriExposure()
        val intent = Intent(Intent.ACTION_SEND)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(path)))
        intent.type = "*/*"

        // A package alone limits the chooser to that app's activities; adding cls pins one
        // explicit activity.
        if (pkg != null) {
            intent.setPackage(pkg)
            if (cls != null) {
                intent.component = ComponentName(pkg, cls)
            }
        }
        context.startActivity(Intent.createChooser(intent, "分享"))
    }

    /**
     * 分享单张图片
     *
     * @param context
     */
    fun shareImage(context: Context, path: String?) {
        // Null pkg and cls leave the intent untargeted, so the chooser lists every app accepting
        // images.
        shareImage(context, path, null, null, null)
    }

    /**
     * 分享多张图片
     *
     * @param context
     */
    fun shareImage(context: Context, pathList: MutableList<String>?) {
        shareImage(context, null, pathList, null, null)
    }

    /**
     * 分享单张图片到微信
     *
     * @param context
     * @param path    图片路径
     */
    fun shareImageToWeChat(context: Context, path: String?) {
        val pkg = "com.tencent.mm"
        // Stops with a toast when WeChat's package is not found, so no intent is built.
        if (!isAppInstall(context, pkg)) {
            context.toast("您还没有安装微信")
            return
        }
        shareImage(
            context,
            path,
            null,
            pkg,
            "com.tencent.mm.ui.tools.ShareImgUI"
        )
    }

    /**
     * 分享多张图片到微信
     *
     * @param context
     * @param pathList 图片路径集合
     */
    fun shareImageToWeChat(context: Context, pathList: MutableList<String>?) {
        val pkg = "com.tencent.mm"
        if (!isAppInstall(context, pkg)) {
            context.toast("您还没有安装微信")
            return
        }
        shareImage(
            context,
            null,
            pathList,
            pkg,
            "com.tencent.mm.ui.tools.ShareImgUI"
        )
    }

    /**
     * 分享单张图片到QQ
     *
     * @param context
     * @param path    图片路径
     */
    fun shareImageToQQ(context: Context, path: String?) {
        // Same install check and hand-off as the WeChat variant, aimed at QQ's JumpActivity.
        val pkg = "com.tencent.mobileqq"
        if (!isAppInstall(context, pkg)) {
            context.toast("您还没有安装QQ")
            return
        }
        shareImage(
            context,
            path,
            null,
            pkg,
            "com.tencent.mobileqq.activity.JumpActivity"
        )
    }

    /**
     * 分享多张图片到QQ
     *
     * @param context
     * @param pathList 图片路径集合
     */
    fun shareImageToQQ(context: Context, pathList: MutableList<String>?) {
        val pkg = "com.tencent.mobileqq"
        if (!isAppInstall(context, pkg)) {
            context.toast("您还没有安装QQ")
            return
        }
        shareImage(
            context,
            null,
            pathList,
            pkg,
            "com.tencent.mobileqq.activity.JumpActivity"
        )
    }

    /**
     * Replaces the process-wide VM policy with one built from a fresh builder, so checks from the
     * previous policy stop applying; the guard limits this to API 18 and above.
     */
    private fun checkFileUriExposure() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            val builder = StrictMode.VmPolicy.Builder()
            StrictMode.setVmPolicy(builder.build())
            builder.detectFileUriExposure()
        }
    }

    /**
     * 分享图片给指定平台
     *
     * @param context
     * @param path     分享图片路径
     * @param pathList 分享多张图片路径集合（与path只有一个非空）
     * @param pkg      包名
     * @param cls      类名
     */
    private fun shareImage(context: Context, path: String?, pathList: MutableList<String>?, pkg: String?, cls: String?) {
        // Both inputs null is the only case rejected up front; when both are set, path wins and
        // pathList is ignored.
        if (path == null && pathList == null) {
            context.toast("找不到您要分享的图片文件")
            return
        }
        checkFileUriExposure()
        try {
            if (path != null) {
                // Only the single-image path is checked for existence; entries in pathList are
                // passed on unchecked.
                if (!FileR(path).exists()){
                    context.toast("图片不存在，请检查后重试")
                    return
                }
                val intent = Intent()

                // Targeting needs both pkg and cls; for com.sina.weibo only the package is set,
                // otherwise the exact activity is fixed by component.
                if (pkg != null && cls != null) {
                    // 新浪特殊处理
                    if ("com.sina.weibo" == pkg) {
                        intent.setPackage(pkg)
                    } else {
                        intent.component = ComponentName(pkg, cls)
                    }
                }
                intent.action = Intent.ACTION_SEND
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(path)))
                intent.type = "image/*"
                context.startActivity(Intent.createChooser(intent, "分享"))
            } else {
                val uriList = ArrayList<Uri>()
                run {
                    var i = 0
                    val size = pathList!!.size
                    while (i < size) {
                        uriList.add(Uri.fromFile(File(pathList[i])))
                        i++
                    }
                }
                val intent = Intent()
                if (pkg != null && cls != null) {
                    // 新浪特殊处理
                    if ("com.sina.weibo" == pkg) {
                        intent.setPackage(pkg)
                    } else {
                        intent.component = ComponentName(pkg, cls)
                    }
                }
                intent.action = Intent.ACTION_SEND_MULTIPLE
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.type = "image/*"
                context.startActivity(Intent.createChooser(intent, "分享"))
            }
        } catch (e: Exception) {
            // Any failure while building or starting the intent, including no matching activity,
            // ends in this one generic toast.
            context.toast("分享失败，未知错误")
        }

    }

    fun isAppInstall(context: Context, appPackageName: String): Boolean {
        //检测程序是否安装
        var result : Boolean = false
        //获取所有已安装程序的包信息
        var packageInfos: List<PackageInfo> = context.packageManager.getInstalledPackages(0)
        // Linear scan of every package the package manager reports, stopping at the first matching
        // name.
        for (i in packageInfos.indices) {
            if (appPackageName == packageInfos[i].packageName) {
                result = true
                break
            }
        }
        return result
    }

}

/**
 * 分享文件操作
 */
fun Context.wechatShare(path: String, failCall: ((String) -> Unit)? = null) {
    // Shares the file through shareFile, aimed at WeChat's share activity.
    ShareFileUtils.shareFile(this, path, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI")
}

fun Context.qqShare(path: String, failCall: ((String) -> Unit)? = null) {
    ShareFileUtils.shareFile(this, path, "com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity")
}

fun Context.wechatCollection(path: String, failCall: ((String) -> Unit)? = null) {
    // Only the package is set, so the chooser offers whichever WeChat activities accept the share.
    ShareFileUtils.shareFile(this, path, "com.tencent.mm", null)
}

fun Context.sendPC(path: String, failCall: ((String) -> Unit)? = null) {
    // Like wechatCollection, but limited to the QQ package.
    ShareFileUtils.shareFile(this, path, "com.tencent.mobileqq", null)
}

fun Context.mailSend(path: String, failCall: ((String) -> Unit)? = null) {
    // ACTION_SENDTO with a bare mailto: URI reaches email apps; a failed start shows a toast and
    // prints the stack trace instead of throwing.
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
    // The netdisk app must be installed; otherwise only a toast is shown.
    if (ShareFileUtils.isAppInstall(this, "com.baidu.netdisk")) {
        ShareFileUtils.shareFile(this, path, "com.baidu.netdisk", null)
    } else {
        toast("请先安装百度网盘")
    }
}
