/*
 * Implements compress and extract once over Apache Commons Compress streams, leaving each format
 * to supply its output stream, entries and input stream through the three abstract methods.
 * Compression deletes any existing output, then walks each given file or folder recursively
 * through zipFile, writing one entry per file and one per empty folder, named relative to the
 * item's parent folder. Extraction reads entries in order, drops any whose resolved path leaves
 * the output folder, and copies each file entry's data out. Stream exceptions are not caught here
 * and reach the caller, and no password is ever applied.
 */
package com.renlalio.ziplibrary.compress

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import org.apache.commons.compress.archivers.ArchiveEntry
import org.apache.commons.compress.archivers.ArchiveInputStream
import org.apache.commons.compress.archivers.ArchiveOutputStream
import org.apache.commons.compress.archivers.cpio.CpioArchiveEntry
import org.apache.commons.compress.archivers.jar.JarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveEntry

interface OrgCompress : ICompress {
    fun getArchiveOutputStream(path: String): ArchiveOutputStream
    fun getArchiveEntry(name: String): ArchiveEntry
    @Throws(FileNotFoundException::class)
    fun getArchiveInputStream(path: String): ArchiveInputStream
    /**
     * 压缩(不支持创建加密压缩包)
     */
    override fun compress(
        files: List<File>,
        outputZipPath: String,
        password: String?,
        resultCall: (ResultBean) -> Unit
    ) {
        // An existing archive is deleted rather than appended to. Otherwise its parent folders are
        // created so the stream can open the path.
        val outputFile = File(outputZipPath)
        if (!outputFile.exists()) {
            outputFile.parentFile?.mkdirs()
        } else {
            outputFile.delete()
        }
        getArchiveOutputStream(outputZipPath).use { archiveOutputStream ->
            files.filter { file ->
                file.exists()
            }.forEach { file ->
                // 文件在筛选后消失时直接结束，不回调结果
                if (!file.exists()) return
                // Splitting each item into parent folder plus name makes entry names start at the
                // item itself. For example, /sd/docs becomes folder /sd/ and name docs, so its
                // child a.txt is stored as docs/a.txt.
                zipFile(
                    "${file.parent ?: ""}${File.separator}",
                    file.name,
                    archiveOutputStream
                )
            }
        }
        // Reached only after use has closed the archive stream, so a success callback comes after
        // the archive is closed.
        ResultBean().apply {
            isComplete = true
            isSuccess = true
        }.run(resultCall)
    }

    /**
     * 解压(不支持解密)
     */
    override fun extract(
        inputZipPath: String,
        outputFilePath: String,
        password: String?,
        resultCall: (ResultBean) -> Unit
    ) {
        // The canonical form resolves .. segments and links, so the containment check below
        // compares real paths.
        val outputDir = File("$outputFilePath${File.separator}").canonicalFile
        // A trailing separator keeps the prefix test from matching a sibling folder. For
        // /data/out, an entry ../out2/a resolves to /data/out2/a, which does not start with
        // /data/out/ and is skipped.
        val outputDirPath = outputDir.path.let {
            if (it.endsWith(File.separator)) it else "$it${File.separator}"
        }
        getArchiveInputStream(inputZipPath).use { archiveInputStream ->
            var zipEntry: ArchiveEntry?
            while (true) {
                // nextEntry gives null after the last entry, which ends the loop. Each read below
                // then returns only the current entry's bytes.
                zipEntry = archiveInputStream.nextEntry ?: break
                // 条目路径必须位于输出目录之内
                val target = File("$outputFilePath${File.separator}${zipEntry.name}").canonicalFile
                // An entry resolving to the output folder itself still passes the check.
                if (target != outputDir && !target.path.startsWith(outputDirPath)) continue
                // 如果是文件夹，需要创建文件夹
                if (zipEntry.isDirectory) {
                    File("$outputFilePath${File.separator}${zipEntry.name}").apply { mkdirs() }
                } else {
                    val file = "${outputFilePath}${File.separator}${zipEntry.name}".let {
                        File(it)
                    }
                    if (!file.exists()) {
                        // Parent folders are created here too, because a file entry may arrive
                        // before, or without, an entry for its folder.
                        file.parentFile?.let {
                            if (!it.exists()) {
                                it.mkdirs()
                            }
                        }
                        file.createNewFile()
                    }
                    // Data is copied in 1024-byte chunks until read returns -1 at the end of this
                    // entry. FileOutputStream truncates an existing file, so it is overwritten.
                    val byteArray = ByteArray(1024)
                    FileOutputStream(file).use { output ->
                        do {
                            val len = archiveInputStream.read(byteArray)
                            if (len == -1) break
                            output.write(byteArray, 0, len)
                        } while (true)
                    }
                }
            }
        }
        ResultBean().apply {
            isComplete = true
            isSuccess = true
        }.run(resultCall)
    }

    /**
     * The password argument of both methods is ignored.
     */
    override fun isSupportEncrypt() = false

    private fun zipFile(
        folderString: String,
        fileString: String,
        archiveOutputStream: ArchiveOutputStream
    ) {
        // The path is rebuilt from the fixed parent folder plus the growing relative name. A path
        // that no longer exists is skipped.
        val file = File("$folderString$fileString")
        if (!file.exists()) return
        if (file.isFile) {
            FileInputStream(file).use { inputStream ->
                val zipEntry = getArchiveEntry(fileString)
                // The size is set from the file length before putArchiveEntry, but only for these
                // three entry types. Other entry types keep whatever size their constructor gives.
                when (zipEntry) {
                    is TarArchiveEntry -> {
                        zipEntry.size = file.length()
                    }
                    is JarArchiveEntry -> {
                        zipEntry.size = file.length()
                    }
                    is CpioArchiveEntry -> {
                        zipEntry.size = file.length()
                    }
                }
                var len: Int
                val buffer = ByteArray(1024)
                // Each file is written between putArchiveEntry and closeArchiveEntry, and the next
                // entry is only started after that close.
                archiveOutputStream.putArchiveEntry(zipEntry)
                do {
                    len = inputStream.read(buffer)
                    if (len == -1) {
                        break
                    }
                    archiveOutputStream.write(buffer, 0, len)
                } while (true)
                archiveOutputStream.closeArchiveEntry()
            }
        } else if (file.isDirectory) {
            val fileList = file.listFiles()
            // A folder with no children, or whose listing returns null, is stored as a single
            // entry whose name ends in the separator, so the folder itself is kept.
            if (fileList.isNullOrEmpty()) {
                val zipEntry = getArchiveEntry("$fileString${File.separator}")
                archiveOutputStream.putArchiveEntry(zipEntry)
                archiveOutputStream.closeArchiveEntry()
            } else {
                // A non-empty folder adds no entry of its own. Each child is recursed with the
                // same parent folder and its name appended to the relative path.
                fileList.forEach {
                    zipFile(
                        folderString,
                        "$fileString${File.separator}${it.name}",
                        archiveOutputStream
                    )
                }
            }
        }
    }
}
