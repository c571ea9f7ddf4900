/*
 * Contract for tracking entered directories as a stack, with the current directory published
 * through LiveData.
 */
package com.renlalio.ziplibrary.file

import androidx.lifecycle.MutableLiveData
import java.io.File

/**
 * @FileName FileStack 目录管理接口
 */
interface FileStack {
    fun pushDirFile(file: File): Boolean
    fun popDirFile(): Boolean
    val stackDirSize: Int
    val currentDir: MutableLiveData<File>
}
