package com.renlalio.ziplibrary.file

/**
 * @Description 每个微信用户目录下的 video 目录
 * @FileName WeVideoLambda
 */
object WeVideoLambda: () -> List<String> {
    override fun invoke(): List<String> {
        // One video path per user directory; no users gives empty list.
        return FileManager.weChatUserPath.map { "$it/video" }
    }
}
