/*
 * Turns a scan result into this type's list by dropping zero-length entries and then applying the
 * type's filter.
 */
package com.renlalio.ziplibrary.file

import com.renlalio.ziplibrary.bean.FileBean

/**
 * @Description 扫描结果：去掉空文件后按类型筛选
 * @FileName ScanFileListLambda
 */
class ScanFileListLambda(private val type: FileManager.FileType): (List<FileBean>) -> Unit {
    override fun invoke(t: List<FileBean>) {
        val fileBeans = t.filter { it.fileLength > 0 }.filter {
            type.filter(
                it
            )
        }.toMutableList()
        // postValue lets this callback run off the main thread.
        type.data.postValue(fileBeans)

    }
}
