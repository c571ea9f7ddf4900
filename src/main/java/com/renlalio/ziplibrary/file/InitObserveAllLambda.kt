/*
 * Combines the phone, WeChat and QQ file lists into this type's list, keeping only entries that
 * pass this type's filter. The argument to invoke is ignored; the sources' current values are
 * read.
 */
package com.renlalio.ziplibrary.file

import com.renlalio.ziplibrary.bean.FileBean

/**
 * @Description 所有文件的合集
 * @FileName InitObserveAllLambda
 */
class InitObserveAllLambda(private val fileType: FileManager.FileType) : (List<FileBean>) -> Unit {
    override fun invoke(t: List<FileBean>) {
        val fileBeans = mutableListOf<FileBean>()
        // A source with no value yet contributes an empty list.
        fileBeans.addAll(FileManager.FileType.phoneFile.data.value?.filter {
            fileType.filter(it)
        } ?: mutableListOf())
        fileBeans.addAll(FileManager.FileType.weFile.data.value?.filter {
            fileType.filter(it)
        } ?: mutableListOf())
        fileBeans.addAll(FileManager.FileType.qqFile.data.value?.filter {
            fileType.filter(it)
        } ?: mutableListOf())
        // setValue requires the main thread; the order is phone, WeChat, then QQ.
        fileType.data.value = fileBeans
    }
}
