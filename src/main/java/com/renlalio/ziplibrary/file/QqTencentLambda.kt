package com.renlalio.ziplibrary.file

/**
 * @Description QQ 的 Tencent 根目录，新版本 QQ 存放在 Android/data 下
 * @FileName QqTencentLambda
 */
object QqTencentLambda: () -> String {
    override fun invoke(): String {
        // Codes below 1406, including -1 when not installed, use the old root.
        return if (FileManager.qqVersionCode >= 1406L) "/storage/emulated/0/Android/data/com.tencent.mobileqq/Tencent" else "/storage/emulated/0/tencent"
    }

}
