/*
 * Supplies Tar-format streams and entries to OrgCompress, whose default compress and extract
 * methods call these factories for every archive they write or read.
 */
package com.renlalio.ziplibrary.compress

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import org.apache.commons.compress.archivers.ArchiveEntry
import org.apache.commons.compress.archivers.ArchiveInputStream
import org.apache.commons.compress.archivers.ArchiveOutputStream
import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream

class TarCompressImpl: OrgCompress {
    /**
     * 获取输出流
     */
    override fun getArchiveOutputStream(path: String): ArchiveOutputStream {
        // Opens the path for writing, truncating any existing file. Compress closes this stream
        // through use.
        return TarArchiveOutputStream(FileOutputStream(File(path)))
    }

    /**
     * 获取条目对象
     */
    override fun getArchiveEntry(name: String): ArchiveEntry {
        // The entry starts without a size; OrgCompress fills it in from the file length before
        // writing.
        return TarArchiveEntry(name)
    }

    /**
     * 获取输入流
     */
    @Throws(FileNotFoundException::class)
    override fun getArchiveInputStream(path: String): ArchiveInputStream {
        // 创建 Tar 输入流
        return TarArchiveInputStream(
            File(path).inputStream()
        )
    }
}
