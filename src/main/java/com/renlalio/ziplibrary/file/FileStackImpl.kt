/*
 * Keeps a stack of entered directories whose top is the current one, and mirrors each successful
 * push or pop into the shared currentDir LiveData.
 */
package com.renlalio.ziplibrary.file

import androidx.lifecycle.MutableLiveData
import java.io.File
import java.util.LinkedList

/**
 * 以栈的形式记录进入的目录，栈顶为当前目录
 */
class FileStackImpl(override val currentDir: MutableLiveData<File>)  : FileStack{

    private val dirStack = LinkedList<File>()

    override fun pushDirFile(file: File): Boolean{
        // A missing path or a plain file is rejected with false and leaves both the stack and
        // currentDir unchanged.
        if (!file.exists()) return false
        if (!file.isDirectory) return false
        dirStack.push(file)
        currentDir.value = file
        return true
    }

    override fun popDirFile(): Boolean{
        // The bottom entry is never popped, so with one or no entries this returns false.
        if (dirStack.size <= 1) return false
        dirStack.pop()
        currentDir.value = dirStack.peek()
        return true
    }

    override val stackDirSize get() = dirStack.size

}
