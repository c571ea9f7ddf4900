/*
 * Keeps the set of selected FileBean objects and a running total of their fileLength, and
 * publishes the total and the count through two LiveData. Every change runs under a lock on the
 * set and ends in setFileSize.
 */
package com.renlalio.ziplibrary.file

import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.renlalio.ziplibrary.bean.FileBean

class SelectFile {

    /**
     * Sum of fileLength over the beans in the set; it changes only through setFileSize.
     */
    private var fileSize: Long = 0

    private val selectFile = HashSet<FileBean>()

    private fun setFileSize(length: Long) {
        // Both LiveData change when the total size or the count changes.
        if (length != fileSize || selectFile.size != selectFileCount.value) {
            fileSize = length
            // setValue is allowed only on the main thread; other threads use postValue, which
            // delivers later.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                selectFileSize.value = length
                selectFileCount.value = selectFile.size
            } else {
                selectFileSize.postValue(length)
                selectFileCount.postValue(selectFile.size)
            }
        }
    }

    val selectFileSize = MutableLiveData<Long>()
    val selectFileCount = MutableLiveData<Int>()

    fun addFile(fileBean: FileBean) {
        synchronized(selectFile) {
            // isSelector is set even when the bean was already in the set, but the size is added
            // only for a new entry.
            fileBean.isSelector = true
            // Membership follows FileBean's equals and hashCode, so a duplicate adds no size.
            if (selectFile.add(fileBean)) {
                setFileSize(fileSize + fileBean.fileLength)
            }
        }
    }

    fun addAllFile(fileBeans: List<FileBean>) {
        synchronized(selectFile) {
            var size: Long = 0
            fileBeans.forEach {
                it.isSelector = true
                // Only newly added beans count, and one publish covers the whole batch: lengths 10
                // and 20, with the 10 already selected, raise the total by 20.
                if (selectFile.add(it)) size += it.fileLength
            }
            setFileSize(fileSize + size)
        }
    }

    fun removeFile(fileBean: FileBean) {
        synchronized(selectFile) {
            fileBean.isSelector = false
            if (selectFile.remove(fileBean)) {
                setFileSize(fileSize - fileBean.fileLength)
            }
        }
    }

    fun removeAllFile(fileBeans: List<FileBean>) {
        synchronized(selectFile) {
            var size: Long = 0
            fileBeans.forEach {
                it.isSelector = false
                if (selectFile.remove(it)) size += it.fileLength
            }
            setFileSize(fileSize - size)
        }
    }

    fun clearFile() {
        synchronized(selectFile) {
            selectFile.clear()
            setFileSize(0)
        }
    }

    /**
     * A copy taken under the lock, so callers can iterate while the set changes; its order follows
     * the HashSet.
     */
    val files: List<FileBean> get() {
        synchronized(selectFile) {
            return selectFile.toList()
        }
    }
}
