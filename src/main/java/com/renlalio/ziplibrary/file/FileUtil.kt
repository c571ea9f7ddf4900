/*
 * Finds files on disk and reports them through a callback or through LiveData. scanDirsFile splits
 * paths by DocumentFileUtil.isContainDataDir: matching paths are read as FileR by scanRFile, two
 * levels deep, and the rest are walked as java.io.File to any depth. initPicAndVideoDir walks
 * storage once, four directory levels deep, and groups picture and video files by their parent
 * directory. Both scans are tasks on one shared single-thread executor, so they never overlap and
 * run in the order they were submitted.
 */
package com.renlalio.ziplibrary.file

import android.os.Environment
import androidx.lifecycle.MutableLiveData
import com.renlalio.baselibrary.filevisit.DocumentFileUtil
import com.renlalio.baselibrary.filevisit.FileR
import com.renlalio.baselibrary.utils.iLog
import com.renlalio.ziplibrary.bean.FileBean
import java.io.File
import java.util.LinkedList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

typealias callFileBeans = (List<FileBean>) -> Unit

object FileUtil {
    private var isStart = false
    /**
     * One worker thread, so scanDirsFile's callbacks and initPicAndVideoDir's body run on it,
     * never on the caller's thread.
     */
    private val executors: ExecutorService = Executors.newSingleThreadExecutor()
    val allPictureFile = MutableLiveData<List<FileBean>>()
    val allVideoFile = MutableLiveData<List<FileBean>>()


    fun scanDirsFile(paths: List<String>, success: callFileBeans, fail: (String) -> Unit) {
        executors.submit {
            val pathsByDataDir = paths.groupBy { DocumentFileUtil.isContainDataDir(it) }
            val rFileBean = pathsByDataDir[true]?.let { scanRFile(it) } ?: emptyList()
            val rootFiles = pathsByDataDir[false]?.map { File(it) } ?: emptyList()
            val allFiles = rFileBean.toMutableList()
            // The two any checks are independent, so one existing path and another readable path
            // are enough to start the walk. With no plain paths this is false, and fail is called
            // only if the FileR scan also found nothing.
            if (rootFiles.any { it.exists() } && rootFiles.any { it.canRead() }) {
                // pop takes from the head and addAll appends to the tail, so directories are read
                // breadth-first; entries that are neither directory nor file are dropped.
                val files = LinkedList<File>()
                files.addAll(rootFiles)
                while (files.isNotEmpty()) {
                    val file = files.pop()
                    if (file.isDirectory) {
                        file.listFiles()?.let { files.addAll(it) }
                    } else if (file.isFile) {
                        allFiles.add(FileBean(file))
                    }
                }
                success(allFiles)
            } else {
                if (rFileBean.isEmpty()) {
                    fail("文件不存在或没有读取权限")
                } else {
                    success(allFiles)
                }
            }
        }
    }

    /**
     * Example: path A holds f1 and directory B with f2. Pass one lists A into f1 and B. Pass two,
     * with limit now 0, adds f1 but does not list B, so only f1 is returned.
     */
    private fun scanRFile(paths: List<String>): List<FileBean> {
        val fileRs = paths.map { FileR(it) }
        val allFiles = mutableListOf<FileBean>()
        val summary = if (fileRs.any { it.exists() } && fileRs.any { it.canRead() }) {
            val files = LinkedList<FileR>()
            files.addAll(fileRs)
            // 最多扫描两层目录
            var limit = 2
            while (files.isNotEmpty() && limit > 0) {
                limit--
                val tempFiles = mutableListOf<FileR>()
                while (files.isNotEmpty()) {
                    val file = files.pop()
                    if (file.isDirectory) {
                        // Directories met in the last pass are not listed, which is what stops the
                        // walk after two levels.
                        if (limit > 0) {
                            file.listFiles()?.let { tempFiles.addAll(it) }
                        }
                    } else if (file.isFile) {
                        allFiles.add(FileBean(file))
                    }
                }
                files.addAll(tempFiles)
            }
            "，文件:${allFiles.size}个"
        } else {
            "不存在或无访问权限"
        }
        iLog("目录:$paths$summary")
        return allFiles
    }

    /**
     * Single-path form of scanRFile with the same two-level limit, except exists and canRead must
     * both hold for this one path.
     */
    private fun scanSingleRFile(path: String): List<FileBean> {
        iLog(Thread.currentThread().name, "线程名")
        val fileR = FileR(path)
        val allFiles = mutableListOf<FileBean>()
        val summary = if (fileR.exists() && fileR.canRead()) {
            val files = LinkedList<FileR>()
            files.add(fileR)
            var limit = 2
            while (files.isNotEmpty() && limit > 0) {
                limit--
                val tempFiles = mutableListOf<FileR>()
                while (files.isNotEmpty()) {
                    val file = files.pop()
                    if (file.isDirectory) {
                        if (limit > 0) {
                            file.listFiles()?.let { tempFiles.addAll(it) }
                        }
                    } else if (file.isFile) {
                        allFiles.add(FileBean(file))
                    }
                }
                files.addAll(tempFiles)
            }
            "，文件:${allFiles.size}个"
        } else {
            "不存在或无访问权限"
        }
        iLog("目录:$path$summary")
        return allFiles
    }

    /**
     * Each pair is a directory and its picture files, newest first; videoFile holds the same for
     * videos.
     */
    val pictureFile = ArrayList<Pair<File, List<FileBean>>>()
    var videoFile = ArrayList<Pair<File, List<FileBean>>>()

    /**
     * Runs at most once per process: isStart is set on the executor thread and never cleared, so
     * every later call returns at once, even one queued while the first scan runs.
     */
    fun initPicAndVideoDir() {
        // 防止重复获取图片视频信息
        executors.submit {
            if (isStart) {
                return@submit
            }
            isStart = true
            val pictureFormat = FileManager.pictureFormat
            val videoFormat = FileManager.videoFormat
            val files = LinkedList<File>()
            files.add(Environment.getExternalStorageDirectory())
            files.add(
                File("/storage/emulated/0/tencent/MicroMsg/WeiXin")
            )
            // 最多扫描四层目录
            var limit = 4
            val outPictureFile = mutableListOf<Pair<File, List<FileBean>>>()
            val videoDirFile = mutableListOf<Pair<File, List<FileBean>>>()
            // Four passes list directories at depths zero to three below each root. Entries queued
            // after the fourth pass are never examined, and plain files in the queue are popped
            // and ignored.
            while (files.isNotEmpty() && limit > 0) {
                limit--
                val tempFiles = mutableListOf<File>()
                while (files.isNotEmpty()) {
                    val file = files.pop()
                    if (file.isDirectory) {
                        val filesDir =
                            file.listFiles()?.sortedBy { -it.lastModified() } ?: emptyList()
                        // A child matches when its name ends with any format string, ignoring
                        // case; a directory is recorded only if at least one child matches.
                        if (filesDir.any { child -> pictureFormat.any { child.name.endsWith(it, true) } }) {
                            val picFiles =
                                filesDir.filter { child -> pictureFormat.any { child.name.endsWith(it, true) } }
                            outPictureFile.add(Pair(file, picFiles.map { FileBean(it) }))
                        }
                        if (filesDir.any { child -> videoFormat.any { child.name.endsWith(it, true) } }) {
                            val videoFiles =
                                filesDir.filter { child -> videoFormat.any { child.name.endsWith(it, true) } }
                            videoDirFile.add(Pair(file, videoFiles.map { FileBean(it) }))
                        }
                        tempFiles.addAll(filesDir)
                    }
                }
                files.addAll(tempFiles)
            }
            // The shared lists are replaced only after the whole walk, then flattened across
            // directories and posted to the main thread.
            pictureFile.clear()
            pictureFile.addAll(outPictureFile)
            videoFile.clear()
            videoFile.addAll(videoDirFile)
            allPictureFile.postValue(pictureFile.flatMap { pair -> pair.second })
            allVideoFile.postValue(videoFile.flatMap { pair -> pair.second })
        }
    }
}
