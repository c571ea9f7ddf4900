/*
 * Sorts files into categories, each a FileType entry that owns a LiveData list. Entries with
 * folder lists walk them through FileUtil.scanDirsFile. Combined entries instead observe other
 * entries and rescan them, so merge observers rebuild their lists whenever a part publishes.
 * WeChat and QQ folders are either fixed paths or come from getters that call a lambda on each
 * read.
 */
package com.renlalio.ziplibrary.file

import android.os.Environment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.renlalio.ziplibrary.bean.FileBean

/**
 * @Description 手机、微信和 QQ 文件的分类扫描
 * @FileName FileManager
 */
object FileManager {
    /**
     * These getters call their lambda on every read, so the values are not cached.
     */
    val qqVersionCode: Long get() = QqVersionCodeLambda()
    val QQ_TENCENT: String get() = QqTencentLambda()
    val QQ_T_FILE: String get() = "$QQ_TENCENT/QQfile_recv"
    const val WE_FILE = "/storage/emulated/0/Android/data/com.tencent.mm/MicroMsg/Download"
    const val WE_PATH_DOWN = "/storage/emulated/0/tencent/MicroMsg/Download"
    private const val WE_SAVE = "/storage/emulated/0/tencent/MicroMsg/WeiXin"
    val weChatUserPath: List<String> get() = WeChatUserPathLambda()

    val pictureFormat = listOf(".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp")
    val videoFormat = listOf(".mp4", ".3gp", ".avi", ".mkv", ".mov", ".flv", ".wmv", ".rmvb")

    /**
     * Scanned types walk their own folders; the others follow the data of the types they are built from.
     */
    enum class FileType(vararg val formats: String) {
        // The entries before allDoc carry no formats; formats matter only to entries that reach
        // filter's else branch.
        phoneFile, weFile, qqFile, wePhoto, weVideo, qqPhoto, qqVideo, weAll, qqAll,
        allDoc(".doc", ".docx", ".pdf", ".ppt", ".pptx", ".xls", ".xlsx", ".txt", ".html", ".htm"),
        doc(".doc", ".docx"), pdf(".pdf"), ppt(".ppt", ".pptx"), xls(".xls", ".xlsx"), txt(".txt"),
        html(".html", ".htm"), music(".mp3");

        // Each entry's own result list; a combined entry's list is filled by observers of its
        // parts.
        val data = MutableLiveData<List<FileBean>>()

        // Keeps repeated scan calls from adding the merge observers more than once.
        private var observed = false

        // For example, pdf accepts report.PDF because endsWith ignores case here, while phoneFile
        // accepts every file.
        fun filter(bean: FileBean): Boolean = when (this) {
            wePhoto, qqPhoto -> bean.isPicture
            weVideo, qqVideo -> bean.isVideo
            phoneFile, weFile, qqFile, weAll, qqAll -> true
            else -> formats.any { bean.fileName.endsWith(it, true) }
        }

        // null marks a combined entry, which scan handles by observing and rescanning its parts.
        private fun scanPaths(): List<String>? = when (this) {
            // phoneFile walks the whole external storage root.
            phoneFile -> listOf(Environment.getExternalStorageDirectory().absolutePath)
            weFile -> listOf(WE_FILE, WE_PATH_DOWN)
            qqFile -> listOf(QQ_T_FILE)
            // One image2 folder per WeChat user path, plus the shared save folder.
            wePhoto -> weChatUserPath.map { "$it/image2" } + WE_SAVE
            weVideo -> WeVideoLambda() + WE_SAVE
            qqPhoto -> listOf("${QqPathMobileQqLambda()}/chatpic/chatimg", "$QQ_TENCENT/QQ_Images")
            qqVideo -> listOf("${QqPathMobileQqLambda()}/shortvideo")
            else -> null
        }

        /**
         * Call on the main thread: combined types register their observers here the first time.
         */
        fun scan() {
            val paths = scanPaths()
            if (paths != null) {
                // Scanned entries pass their results to callbacks built around this entry, then
                // return.
                FileUtil.scanDirsFile(paths, ScanFileListLambda(this), ScanFileStringLambda(this))
                return
            }
            // The else branch covers doc, pdf, ppt, xls, txt and html, which all draw on the
            // phone, WeChat and QQ file lists.
            val (parts, merge) = when (this) {
                weAll -> listOf(wePhoto, weVideo, weFile) to InitObserveWeMergeLambda(this)
                qqAll -> listOf(qqPhoto, qqVideo, qqFile) to InitObserveQqMergeLambda(this)
                allDoc -> listOf(phoneFile, weFile, qqFile) to InitObserveAllLambda(this)
                music -> listOf(phoneFile) to InitObservePhoneFilterLambda(this)
                else -> listOf(phoneFile, weFile, qqFile) to InitObserveAllCopyLambda(this)
            }
            // observeForever keeps an observer until it is removed, which is why it is added only
            // once; it must be called on the main thread.
            if (!observed) {
                observed = true
                parts.forEach { it.data.observeForever(Observer(merge)) }
            }
            // Every part is rescanned on each call, and results reach this entry through the
            // observers.
            parts.forEach { it.scan() }
        }
    }
}
