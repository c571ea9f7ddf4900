package com.renlalio.ziplibrary.file

/**
 * @Description QQ 的 MobileQQ 目录
 * @FileName QqPathMobileQqLambda
 */
object QqPathMobileQqLambda: () -> String {
    override fun invoke(): String {
        // Built on every call from FileManager.QQ_TENCENT; nothing cached here.
        return FileManager.QQ_TENCENT+"/MobileQQ"
    }
}
