/*
 * Extends java.io.File so callers use one type whether a path is reached directly or through the
 * Storage Access Framework. The choice is made at construction. documentFile is set only for
 * Android/data paths on API 30 and later with the persisted grant, and file is set exactly when it
 * is not. Each overridden query prefers the document and falls back to File's own result.
 */
package com.renlalio.baselibrary.filevisit

import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.DocumentsContract
import androidx.documentfile.provider.DocumentFile
import com.renlalio.baselibrary.BaseConstant
import java.io.File
import java.io.FileInputStream
import java.io.InputStream

/**
 * A file that, under Android/data on Android 11+ with the tree permission, works through its
 * DocumentFile; everywhere else it is the plain file.
 */
class FileR(path: String) : File(path) {
    constructor(file: File) : this(file.absolutePath)
    constructor(parent: File, name: String) : this(File(parent, name).absolutePath)
    constructor(parent: String, name: String) : this(File(parent, name).absolutePath)

    /**
     * This is resolved once per instance, so a grant taken later is not seen by FileR objects
     * built before it.
     */
    val documentFile: DocumentFile? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && DocumentFileUtil.isContainDataDir(absolutePath)
            && DocumentFileUtil.isDataDirPermission(BaseConstant.context)
        ) DocumentFileUtil.documentFile(BaseConstant.context, absolutePath) else null

    val file: File? = if (documentFile == null) File(absolutePath) else null

    val uri: Uri
        get() = documentFile?.uri ?: Uri.fromFile(this)

    override fun exists() = documentFile?.exists() ?: super.exists()

    override fun isDirectory() = documentFile?.isDirectory ?: super.isDirectory()

    override fun isFile() = documentFile?.isFile ?: super.isFile()

    override fun canRead() = documentFile?.canRead() ?: super.canRead()

    override fun delete() = documentFile?.delete() ?: super.delete()

    override fun lastModified() = documentFile?.lastModified() ?: super.lastModified()

    override fun length() = documentFile?.length() ?: super.length()

    override fun listFiles(): Array<FileR>? {
        // On the plain-file path each child File is wrapped, so children get the same document
        // check.
        val doc = documentFile ?: return super.listFiles()?.map { FileR(it) }?.toTypedArray()
        // Each child is rebuilt from this path plus its display name, so it runs the same document
        // lookup on its own.
        return doc.listFiles().map { FileR(this, it.name ?: "") }.toTypedArray()
    }

    /**
     * runCatching turns any exception while opening, such as a missing file, into a null result.
     */
    fun inputStream(): InputStream? = runCatching {
        documentFile?.let { BaseConstant.context.contentResolver.openInputStream(it.uri) } ?: FileInputStream(this)
    }.getOrNull()

    /**
     * Renames in place, or moves into another folder: plain files with File.renameTo, documents
     * with DocumentsContract.moveDocument.
     */
    fun renameTo(context: Context, dest: FileR): Boolean {
        // Plain files use File.renameTo(File); the document path also needs both parent folders as
        // documents.
        val doc = documentFile ?: return renameTo(dest)
        // Same folder: only the display name changes.
        if (dest.parent == parent) return doc.renameTo(dest.name)
        val from = FileR(parent ?: return false).documentFile ?: return false
        val to = FileR(dest.parent ?: return false).documentFile ?: return false
        // moveDocument needs the source parent's URI; a non-null result is the moved document's
        // new URI.
        return DocumentsContract.moveDocument(context.contentResolver, doc.uri, from.uri, to.uri) != null
    }
}
