/*
 * Supplies cpio-format streams and entries from Apache Commons Compress through the OrgCompress
 * overrides. Each stream method opens a new file stream on the given path and wraps it in the
 * matching cpio archive stream. Whoever receives the returned stream is responsible for closing
 * it.
 */
package com.renlalio.ziplibrary.compress

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import org.apache.commons.compress.archivers.ArchiveEntry
import org.apache.commons.compress.archivers.ArchiveInputStream
import org.apache.commons.compress.archivers.ArchiveOutputStream
import org.apache.commons.compress.archivers.cpio.CpioArchiveEntry
import org.apache.commons.compress.archivers.cpio.CpioArchiveInputStream
import org.apache.commons.compress.archivers.cpio.CpioArchiveOutputStream

class CpioCompressImpl:OrgCompress {

    override fun getArchiveOutputStream(path: String): ArchiveOutputStream {
        // FileOutputStream replaces any existing file at path.
        return CpioArchiveOutputStream(FileOutputStream(File(path)))
    }

    override fun getArchiveEntry(name: String): ArchiveEntry {
        return CpioArchiveEntry(name)
    }

    override fun getArchiveInputStream(path: String): ArchiveInputStream {
        return CpioArchiveInputStream(FileInputStream(File(path)))
    }


}
