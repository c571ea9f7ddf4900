/*
 * On scan failure, posts an empty list and ignores the message.
 */
package com.renlalio.ziplibrary.file

/**
 * @Description 扫描失败时发送空列表
 * @FileName ScanFileStringLambda
 */
class ScanFileStringLambda(private val type: FileManager.FileType) : (String) -> Unit {
    override fun invoke(message: String) {
        type.data.postValue(mutableListOf())
    }
}
