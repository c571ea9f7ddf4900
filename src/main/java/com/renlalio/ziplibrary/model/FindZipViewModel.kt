/*
 * Scans external storage and a few fixed folders for archive files, then publishes them filtered
 * by a search key. findZipFile runs a level-limited breadth-first walk on the IO dispatcher and
 * keeps the full result in allZipFile. It then posts to the main thread, where keyFilter rebuilds
 * showZipFile from that list. Because the last key is remembered, a finished scan reapplies
 * whatever filter the user typed while it ran.
 */
package com.renlalio.ziplibrary.model

import android.os.Environment

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.utils.iLog
import com.renlalio.ziplibrary.bean.FileBean
import com.renlalio.ziplibrary.compress.CompressType
import com.renlalio.ziplibrary.file.FileManager

import java.io.File
import java.util.LinkedList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class FindZipViewModel : ViewModel() {
    /**
     * Full unfiltered scan result; showZipFile is always derived from it by keyFilter.
     */
    private var allZipFile = arrayListOf<FileBean>()
    val inputKey: MutableLiveData<String> = MutableLiveData()
    val showZipFile = MutableLiveData<List<FileBean>>()
    /**
     * Last key given to keyFilter, reused after each scan completes.
     */
    private var key = ""
    fun findZipFile(successAction: (() -> Unit)? = null) {
        viewModelScope.launch(Dispatchers.IO) {
            val rootPath = Environment.getExternalStorageDirectory().let {
                if (!it.exists()) {
                    // runs on the IO dispatcher, so the value must be posted to the main thread
                    showZipFile.postValue(listOf())
                    return@launch
                } else it
            }
            // breadth-first search, at most this many directory levels deep
            var level = 4
            val rootFiles = LinkedList<File>().apply {
                add(rootPath)
            }
            rootFiles.addAll(
                    listOf(FileManager.QQ_T_FILE, FileManager.WE_FILE, FileManager.WE_PATH_DOWN)
                            .map { File(it) }
                            .filter { it.exists() }
            )
            val result = hashSetOf<FileBean>()
            // With level starting at 4 the loop runs at most four rounds: rounds with level 3, 2
            // and 1 expand directories, and the round with level 0 only checks files, so files up
            // to three folders below a root are found.
            while (rootFiles.isNotEmpty() && level > 0) {
                level--
                val nextFile = arrayListOf<File>()
                // On cancellation this stops early; the later rounds then find nothing to do, and
                // the partial result is stored but not published.
                while (isActive && rootFiles.isNotEmpty()) {
                    val file = rootFiles.pop()
                    if (file.isDirectory) {
                        if (level > 0) {
                            nextFile.addAll(file.listFiles() ?: arrayOf())
                        }
                    } else if (file.isFile) {
                        // The text after the last dot is the extension, e.g. "a.tar.gz" gives
                        // "gz"; a name with no dot yields the whole name.
                        val postfix = file.name.substringAfterLast(".")
                        // Compared case-insensitively, so "ZIP" matches a label "zip".
                        CompressType.values().any { it.label.equals(postfix, true) }
                                .let { isArchive ->
                                    if (isArchive) {
                                        result.add(FileBean(file))
                                    }
                                }
                    }
                }
                rootFiles.addAll(
                        nextFile
                )
            }
            // A new list replaces the last scan's, so a later scan neither repeats entries nor
            // changes the list that keyFilter copies on the main thread.
            allZipFile = ArrayList(
                    result
            )
            if (isActive) {
                // LiveData.value may only be set on the main thread, so keyFilter runs there after
                // successAction.
                BaseConstant.mainHandler.post {
                    successAction?.invoke()
                    keyFilter(key)
                }
            } else {
                iLog("已经取消了")
            }
        }
    }

    fun keyFilter(key: String) {
        inputKey.value = key
        // An empty key shows every archive; otherwise the match is a case-sensitive substring test
        // on fileName.
        if (key.isEmpty()) {
            showZipFile.value = allZipFile.toList()
        } else {
            showZipFile.value = allZipFile.toList()
                    .filter { it.fileName.contains(key) }
        }
        this.key = key
    }

}
