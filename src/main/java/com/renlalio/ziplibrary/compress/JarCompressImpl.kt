/*
 * Supplies Jar-format streams and entries to the shared compress and extract logic in OrgCompress.
 * OrgCompress calls these three factory methods for each archive it writes or reads, while the
 * actual walking, copying and path checks live in the interface's default methods.
 */
package com.renlalio.ziplibrary.compress

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import org.apache.commons.compress.archivers.ArchiveEntry
import org.apache.commons.compress.archivers.ArchiveInputStream
import org.apache.commons.compress.archivers.ArchiveOutputStream
import org.apache.commons.compress.archivers.jar.JarArchiveEntry
import org.apache.commons.compress.archivers.jar.JarArchiveInputStream
import org.apache.commons.compress.archivers.jar.JarArchiveOutputStream

class JarCompressImpl: OrgCompress {
    /**
     * 获取输出流
     */
    override fun getArchiveOutputStream(path: String): ArchiveOutputStream {
        // Creates or truncates the file at path. The caller owns the returned stream, and compress
        // closes it through use.
        return JarArchiveOutputStream(FileOutputStream(File(path)))
    }

    /**
     * 获取条目对象
     */
    override fun getArchiveEntry(name: String): ArchiveEntry {
        // The name becomes the path stored in the archive. OrgCompress passes names relative to
        // the compressed item's parent folder.
        return JarArchiveEntry(name)
    }

    /**
     * 获取输入流
     */
    @Throws(FileNotFoundException::class)
    override fun getArchiveInputStream(path: String): ArchiveInputStream {
        // 创建 Jar 输入流
        return JarArchiveInputStream(
            File(path).inputStream()
        )
    }
}
