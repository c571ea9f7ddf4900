/*
 * Wraps a File for a file-browser list, answering type, size, date and icon questions through
 * java.io.File or, when one is set, through a FileR. On Android R and later, with data-directory
 * permission, the init block creates a FileR, and several properties then prefer it and fall back
 * to the File. The file and directory checks are re-queried on every read, while length and
 * modification time are cached once nonzero. The content-based checks are lazy and computed once.
 * Equality and hashing use path alone, which SelectorChangeFile relies on when it removes entries.
 */
package com.renlalio.ziplibrary.bean

import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.text.format.Formatter
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.filevisit.DocumentFileUtil
import com.renlalio.baselibrary.filevisit.FileR
import com.renlalio.ziplibrary.R
import com.renlalio.ziplibrary.compress.CompressType
import com.renlalio.ziplibrary.file.FileManager
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

open class FileBean(val file: File) {

    constructor(path: String) : this(File(path))
    /**
     * The body runs after the primary constructor, the init block and every property initializer.
     * So fileName and the initial isFile, isDir, length and time values come from file or the
     * init-created FileR, not from this argument.
     */
    constructor(fileR: FileR) :this(File(fileR.absolutePath)){
        this.fileR = fileR
    }

    var fileR: FileR? = null

    init {
        if (fileR==null&&Build.VERSION.SDK_INT >= Build.VERSION_CODES.R&&DocumentFileUtil.isDataDirPermission(BaseConstant.context)) {
            fileR = FileR(file)
        }
    }
    //是否被选择中
    var isSelector: Boolean = false

    //路径
    var path = file.absolutePath

    //文件名
    val fileName = fileR?.name?:file.name

    /**
     * The getter re-reads fileR on each access, so it reflects a FileR assigned after
     * construction.
     */
    var uri: Uri? = fileR?.uri
        get() {
            field = fileR?.uri
            return field
        }

    //判断
    var isFile: Boolean = fileR?.isFile()?: file.isFile
        get() {
            // Queried afresh on every read, for isDir too; the initializer value is only a
            // starting value that each read overwrites.
            field = fileR?.isFile()?: file.isFile
            return field
        }
    var isDir: Boolean = fileR?.isDirectory()?: file.isDirectory
        get() {
            field = fileR?.isDirectory()?: file.isDirectory
            return field
        }


    var lastModifyTime: Long = fileR?.lastModified()?:file.lastModified()
        get() {
            // Zero counts as unknown and is re-queried; a nonzero value is kept, so later changes
            // on disk are seen only after the field is set back to 0.
            if (field == 0L) {
                field = fileR?.lastModified()?:file.lastModified()
            }
            return field
        }

    var fileLength: Long = fileR?.length()?:file.length()
        get() {
            // Same caching rule as lastModifyTime: an empty file, whose length is 0, is queried
            // again on every read.
            if (field == 0L) {
                field = fileR?.length()?:file.length()
            }
            return field
        }

    //文件夹中子文件数量
    val dirChildCount: Int by lazy {
        // Evaluated once, from File.list if it returns an array, else FileR.listFiles, else 0 when
        // both give null.
        file.list()?.run { this.size } ?: fileR?.listFiles()?.size ?: 0
    }

    //是否是图片
    val isPicture: Boolean by lazy {
        val options = BitmapFactory.Options().apply {
            // Only the image header is read, so no pixel buffer is allocated; BitmapFactory
            // reports -1 dimensions when it cannot decode.
            inJustDecodeBounds = true
        }
        if (File(path).canRead()){
            BitmapFactory.decodeFile(path, options)
        }else{
            fileR?.inputStream()?.use { BitmapFactory.decodeStream(it,null,options) }
        }
        options.outHeight != -1 && options.outWidth != -1
    }

    //是否是视频
    val isVideo: Boolean by lazy {
        // Suffix match ignoring case, so a name with an uppercase extension matches its lowercase
        // entry in FileManager.videoFormat.
        FileManager.videoFormat.any {
            fileName.endsWith(
                it,
                ignoreCase = true
            )
        }
    }

    //是否是音乐
    val isMusic: Boolean by lazy {
        listOf(".mp3").any {
            fileName.endsWith(
                it,
                ignoreCase = true
            )
        }
    }

    private val simpleDateFormat by lazy {
        // Minute precision with a fixed Locale.CHINA; created on the first fileDate read.
        SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
    }

    val fileDate: String
        get() = simpleDateFormat.format(lastModifyTime)

    val fileSize: String
        get() = Formatter.formatFileSize(BaseConstant.context, fileLength)

    /**
     * Anything that is not a file, such as a directory, shows its modification time instead of a
     * size.
     */
    val fileDes: String get() = if (isFile) "大小:${fileSize}" else "修改时间:$fileDate"

    //把文件图标加载给view
    fun loadFileIconInto(iv: ImageView) {
        try {
            // Branches run in order: directory icon, thumbnail for images and videos, archive
            // icon, document icon, then the generic icon. The first match wins. The first call may
            // decode an image header on the calling thread through isPicture.
            if (!isFile) {
                Glide.with(iv).load(R.mipmap.ic_item_dir).into(iv)
            } else if (isPicture || isVideo) {
                //是图片或者视频
                try {
                    // Loads by path when it is readable, otherwise by the FileR uri; exceptions
                    // here are swallowed without logging.
                    if (File(path).canRead()){
                        Glide.with(iv).load(path).into(iv)
                    }else{
                        Glide.with(iv).load(uri).into(iv)
                    }
                } catch (e: Exception) {
                }
            } else {
                // Takes the first CompressType, in declaration order, whose label ends the name,
                // ignoring case.
                val format = CompressType.values().firstOrNull { fileName.endsWith(it.label, true) }
                if (format != null) {
                    // This when is exhaustive over CompressType, so adding an enum value needs a
                    // branch here or the code stops compiling.
                    val res = when (format) {
                        CompressType.formatZip -> R.mipmap.ic_format_zip
                        CompressType.formatRar -> R.mipmap.ic_format_rar
                        CompressType.format7z -> R.mipmap.ic_format_7z
                        CompressType.formatTar -> R.mipmap.ic_format_tar
                        CompressType.formatWim -> R.mipmap.ic_format_wim
                        CompressType.formatSwm -> R.mipmap.ic_format_swm
                        CompressType.formatZipx -> R.mipmap.ic_format_zipx
                        CompressType.formatJar -> R.mipmap.ic_format_jar
                        CompressType.formatXpi -> R.mipmap.ic_format_xpi
                        CompressType.formatOdt -> R.mipmap.ic_format_odt
                        CompressType.formatOds -> R.mipmap.ic_format_ods
                        CompressType.formatEpub -> R.mipmap.ic_format_epub
                    }
                    //如果是压缩包就显示压缩包的图标
                    Glide.with(iv).load(res).into(iv)
                }else{
                    val result = FileFormatFile.findFormat(fileName)
                    if (result != null) {
                        Glide.with(iv).load(result.icon).into(iv)
                    }else{
                        Glide.with(iv).load(R.mipmap.ic_format_other).into(iv)
                    }
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Two beans for the same path are equal whatever their FileR or selection state.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is FileBean) {
            path == other.path
        }else super.equals(other)
    }

    override fun hashCode(): Int {
        // path is a var, so changing it while the bean sits in a hash-based collection leaves the
        // bean under its old hash.
        return path.hashCode()
    }

    /**
     * Maps document extensions to icons; loadFileIconInto consults it only after the archive types
     * have been ruled out.
     */
    enum class FileFormatFile(val formats: Array<String>, val icon: Int) {
        txt(arrayOf(".txt"), R.mipmap.ic_format_txt),
        ppt(arrayOf(".ppt"), R.mipmap.ic_format_ppt),
        pdf(arrayOf(".pdf"), R.mipmap.ic_format_pdf),
        doc(arrayOf(".doc", ".docx"), R.mipmap.ic_format_doc),
        xls(arrayOf(".xls", ".xlsx"), R.mipmap.ic_format_xls),
        html(arrayOf(".html", ".htm"), R.mipmap.ic_format_html),
        mp3(arrayOf(".mp3"), R.mipmap.ic_format_mp3);

        companion object {
            fun findFormat(name: String): FileFormatFile? {
                // Returns the first entry, in declaration order, with a matching suffix ignoring
                // case, e.g. Report.DOCX gives doc; null when none match.
                values().forEach {
                    if (it.formats.any { format ->
                            name.endsWith(format, true)
                        }) {
                        return it
                    }
                }
                return null
            }
        }
    }

}
