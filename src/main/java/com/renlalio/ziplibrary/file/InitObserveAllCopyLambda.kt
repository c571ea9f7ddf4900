/*
 * Rebuilds this type's list from the current phone, WeChat and QQ file lists, keeping only entries
 * that pass this type's filter. The list passed to invoke is ignored; only the stored source
 * values are read.
 */
package com.renlalio.ziplibrary.file

import com.renlalio.ziplibrary.bean.FileBean

/**
 * @Description 按类型筛选手机、微信和 QQ 的文件
 * @FileName InitObserveAllCopyLambda
 */
class InitObserveAllCopyLambda(private val fileType: FileManager.FileType) : (List<FileBean>) -> Unit {
    override fun invoke(t: List<FileBean>) {
        val fileBeans = mutableListOf<FileBean>()
        // A source whose LiveData has no value yet adds nothing instead of failing.
        fileBeans.addAll(FileManager.FileType.phoneFile.data.value?.filter {
            fileType.filter(it)
        } ?: mutableListOf())
        fileBeans.addAll(FileManager.FileType.weFile.data.value?.filter {
            fileType.filter(it)
        } ?: mutableListOf())
        fileBeans.addAll(FileManager.FileType.qqFile.data.value?.filter {
            fileType.filter(it)
        } ?: mutableListOf())
        // Uses setValue, so this must run on the main thread; the result is ordered phone, then
        // WeChat, then QQ.
        fileType.data.value = fileBeans
    }

}
