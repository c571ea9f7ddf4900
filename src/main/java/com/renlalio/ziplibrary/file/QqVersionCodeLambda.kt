/*
 * Reads the installed version code of the com.tencent.mobileqq package through the package
 * manager, returning -1 when it cannot be read.
 */
package com.renlalio.ziplibrary.file

import android.os.Build
import com.renlalio.baselibrary.BaseConstant

/**
 * @Description 已安装 QQ 的版本号，未安装时为 -1
 * @FileName QqVersionCodeLambda
 */
object QqVersionCodeLambda: () -> Long {
    override fun invoke(): Long {
        var versionCode = -1L
        try {
            // Any exception, such as the package not being installed, is swallowed and leaves
            // versionCode at -1.
            val packageInfo = BaseConstant.context.packageManager.getPackageInfo(
                "com.tencent.mobileqq",
                0
            )
            // longVersionCode exists only from API 28; older devices fall back to the int
            // versionCode widened to Long.
            versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                packageInfo.longVersionCode
            else
                packageInfo.versionCode.toLong()
        } catch (e: Exception) {
        }
        return versionCode
    }

}
