/*
 * Concatenates the QQ photo, video and file lists into this type's list without filtering. The
 * list passed to invoke is ignored, and the stored values of the three sources are read instead.
 */
package com.renlalio.ziplibrary.file

import com.renlalio.ziplibrary.bean.FileBean

/**
 * @Description 合并 QQ 的图片、视频和文件
 * @FileName InitObserveQqMergeLambda
 */
class InitObserveQqMergeLambda(private val fileType: FileManager.FileType) : (List<FileBean>) -> Unit {
    override fun invoke(t: List<FileBean>) {
        val fileBeans = mutableListOf<FileBean>()
        // A source that has no value yet adds nothing; the order is photos, videos, then files.
        fileBeans.addAll(FileManager.FileType.qqPhoto.data.value?: mutableListOf())
        fileBeans.addAll(FileManager.FileType.qqVideo.data.value?: mutableListOf())
        fileBeans.addAll(FileManager.FileType.qqFile.data.value?: mutableListOf())
        // setValue means this must run on the main thread.
        fileType.data.value = fileBeans
    }

}
