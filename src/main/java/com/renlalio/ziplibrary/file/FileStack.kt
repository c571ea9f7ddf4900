package com.renlalio.ziplibrary.file

import androidx.lifecycle.MutableLiveData
import java.io.File

/**
 * @FileName FileStack 目录管理接口
 */
interface FileStack {
    fun pushDirFile(file: File): Boolean
    /**
     * Returns false rather than removing the last directory.
     */
    fun popDirFile(): Boolean
    fun getStackDirSize(): Int
    fun getCurrentDir(): MutableLiveData<File>
}

val FileStack.currentDir: MutableLiveData<File> get() = getCurrentDir()
val FileStack.stackDirSize: Int get() = getStackDirSize()
