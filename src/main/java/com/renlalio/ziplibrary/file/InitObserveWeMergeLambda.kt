/*
 * Concatenates the WeChat photo, video and file lists into this type's list without filtering. The
 * list passed to invoke is ignored, and the three sources' stored values are used.
 */
package com.renlalio.ziplibrary.file

import com.renlalio.ziplibrary.bean.FileBean

/**
 * @Description 合并微信的图片、视频和文件
 * @FileName InitObserveWeMergeLambda
 */
class InitObserveWeMergeLambda(private val fileType: FileManager.FileType) : (List<FileBean>) -> Unit {


    override fun invoke(t: List<FileBean>) {
        val fileBeans = mutableListOf<FileBean>()
        // A source with no value yet adds nothing; the order is photos, videos, then files.
        fileBeans.addAll(FileManager.FileType.wePhoto.data.value?: mutableListOf())
        fileBeans.addAll(FileManager.FileType.weVideo.data.value?: mutableListOf())
        fileBeans.addAll(FileManager.FileType.weFile.data.value?: mutableListOf())
        // Set with setValue, so this must run on the main thread.
        fileType.data.value = fileBeans
    }



}
