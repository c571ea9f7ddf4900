/*
 * Refills this type's list with the phone file entries that pass its filter, ignoring the list
 * passed to invoke.
 */
package com.renlalio.ziplibrary.file

import com.renlalio.ziplibrary.bean.FileBean

/**
 * @Description 按类型筛选手机文件
 * @FileName InitObservePhoneFilterLambda
 */
class InitObservePhoneFilterLambda(private val fileType: FileManager.FileType) : (List<FileBean>) -> Unit {
    override fun invoke(t: List<FileBean>) {
        val fileBeans = mutableListOf<FileBean>()
        // If the phone list has no value yet, the result is an empty list.
        fileBeans.addAll(FileManager.FileType.phoneFile.data.value?.filter {
            fileType.filter(it)
        } ?: mutableListOf())
        // Set with setValue, so this must run on the main thread.
        fileType.data.value = fileBeans
    }
}
