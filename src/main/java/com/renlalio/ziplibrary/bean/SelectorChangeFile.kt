/*
 * Holds the selected FileBeans in a list guarded by its own lock and publishes the list size after
 * each change. postValue allows calls from any thread, and observers receive only the latest
 * pending count.
 */
package com.renlalio.ziplibrary.bean

import androidx.lifecycle.MutableLiveData

internal class SelectorChangeFile {
    private val selectorFile = ArrayList<FileBean>()
    val selectorCount = MutableLiveData(0)

    fun addFile(fileBean: FileBean) {
        synchronized(selectorFile) {
            // No duplicate check: the same path added twice counts twice, and removeFile drops one
            // copy, matching by path.
            selectorFile.add(fileBean)
            selectorCount.postValue(selectorFile.size)
        }
    }

    fun addAllFile(fileBeans: List<FileBean>) {
        synchronized(selectorFile) {
            selectorFile.addAll(fileBeans)
            selectorCount.postValue(selectorFile.size)
        }
    }

    fun removeFile(fileBean: FileBean) {
        synchronized(selectorFile) {
            selectorFile.remove(fileBean)
            selectorCount.postValue(selectorFile.size)
        }
    }

    fun removeAllFile(fileBeans: List<FileBean>) {
        synchronized(selectorFile) {
            selectorFile.removeAll(fileBeans)
            selectorCount.postValue(selectorFile.size)
        }
    }
}
