/*
 * Routes archive compression and extraction requests to a per-format ICompress implementation,
 * each created lazily on first use. compressFile and extractFile map a CompressType to an
 * implementation and pass the ResultBean callback through. Both switch to the zip implementation
 * when a non-empty password meets a format without encryption support. Extraction runs on one
 * shared background thread, while compression is handed to the implementation on the caller's
 * thread. simpleExtractFile derives the type from the file extension, extracts into a folder under
 * the temporary path and relays results to the main handler.
 */
package com.renlalio.ziplibrary.compress

import com.renlalio.baselibrary.BaseConstant
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import net.lingala.zip4j.ZipFile

object CompressManagement {

    /**
     * One worker thread, so submitted extractions run one after another in submission order.
     */
    private val singleThread:ExecutorService by lazy {
        Executors.newSingleThreadExecutor()
    }

    private val zipCompressImpl by lazy {
        ZipCompressImpl()
    }
    private val p7ZipCompressImpl by lazy {P7zCompressImpl()}
    private val jarCompressImpl by lazy {JarCompressImpl()}
    private val cpioCompressImpl by lazy {CpioCompressImpl()}
    private val tarCompressImpl by lazy {TarCompressImpl()}
    private val rarCompressImpl by lazy {RarCompressImpl()}

    /**
     * 默认压缩路径
     */
    private const val COMPRESS_DEF_PATH_RAW: String = "/storage/emulated/0/aaazip压缩/压缩包"
    /**
     * Each read creates the directory if absent; the mkdirs result is not checked, so the path is
     * returned even when creation fails. The other two path getters behave the same way.
     */
    val COMPRESS_DEF_PATH:String
        get() {
            val file = File(COMPRESS_DEF_PATH_RAW)
            if(!file.exists()){
                file.mkdirs()
            }
            return COMPRESS_DEF_PATH_RAW
        }

    /**
     * 默认解压路径
     */
    private const val EXTRACT_DEF_PATH_RAW: String = "/storage/emulated/0/aaazip压缩/解压包"
    val EXTRACT_DEF_PATH:String
        get() {
            val file = File(EXTRACT_DEF_PATH_RAW)
            if(!file.exists()){
                file.mkdirs()
            }
            return EXTRACT_DEF_PATH_RAW
        }
    /**
     * 简单解压的临时路径
     */
    private const val TEMP_EXTRACT_PATH_RAW: String = "/storage/emulated/0/aaazip压缩/jieya"
    val TEMP_EXTRACT_PATH:String
        get() {
            val file = File(TEMP_EXTRACT_PATH_RAW)
            if(!file.exists()){
                file.mkdirs()
            }
            return TEMP_EXTRACT_PATH_RAW
        }


    /**
     * 简单文件解压，解压到临时路径中
     */
    fun simpleExtractFile(file:File,password:String?=null,successCall:(File)->Unit,call:(ResultBean)->Unit){
        // Takes the text after the last dot and matches labels ignoring case, so "a.b.Zip" gives
        // formatZip; a name with no dot is compared whole.
        val fileSuffix = file.name.substringAfterLast(".")
        val compressType = CompressType.values().find { it.label.equals(fileSuffix,true) }
        val resultBean = ResultBean()
        // Unsupported types are reported with isComplete set, directly on the calling thread
        // rather than through the main handler.
        if(compressType==null){
            resultBean.isComplete = true
            resultBean.msg = "暂不支持该文件类型"
            call.invoke(resultBean)
            return
        }
        // The folder name is the file name up to its first dot, so "photos.old.zip" extracts into
        // TEMP_EXTRACT_PATH/photos.
        val outPath = File(TEMP_EXTRACT_PATH,file.name.substringBefore(".")).absolutePath
        extractFile(compressType,file.absolutePath,outPath,password){ result->
            BaseConstant.mainHandler.post {
                if(result.isComplete){
                    if(result.isSuccess){
                        successCall.invoke(File(outPath))
                    }else{
                        call.invoke(result)
                    }
                }else{
                    call.invoke(result)
                }
            }
        }
    }


    /**
     * 压缩文件夹或多个文件
     * @param type 压缩文件类型
     * @param files 要压缩的文件列表，数据为绝对路径
     * @param targetPath 压缩完成后输出路径，数据为绝对路径,包括文件名
     */
    fun compressFile(type: CompressType, files:List<String>, targetPath:String,
                     password:String?=null, call:(ResultBean)->Unit){
        // Cpio, rar and the remaining types fall back to the zip implementation when compressing.
        var compress:ICompress = when(type){
            CompressType.formatZip->zipCompressImpl
            CompressType.format7z->p7ZipCompressImpl
            CompressType.formatJar->jarCompressImpl
            CompressType.formatTar->tarCompressImpl
            else->zipCompressImpl
        }
        // An empty password counts as no password.
        if((password!=null&&password.isNotEmpty())&&!compress.isSupportEncrypt()){
            compress = zipCompressImpl
        }
        var target = File(targetPath)
        if(!target.exists()){
            val parentFile = target.parentFile
            if(parentFile!=null&&!parentFile.exists()){
                parentFile.mkdirs()
            }
        }
        val parentPath = target.parentFile?.absolutePath?:""
        //压缩文件名（不带后缀和.）
        val targetName = target.name.substringBefore(".")
        //目标文件是否有后缀
        val suffix = if(target.name.contains(".")){
            target.name.substringAfter(".")
        } else null
        // Numbered names avoid overwriting: if "out.tar.gz" exists it becomes "out(1).tar.gz",
        // then "out(2).tar.gz", because the suffix is everything after the first dot.
        var loopInt = 1
        //判断是否有相同文件
        while (target.exists()){
            target = File("$parentPath${File.separator}$targetName(${loopInt})${if(suffix!=null) ".${suffix}" else ""}")
            loopInt++
        }
        // No executor is used here, so compression starts on the caller's thread.
        compress.compress(files.map { File(it) },target.absolutePath,password,call)
    }


    /**
     * 解压文件
     */
    fun extractFile(type: CompressType, inputZipPath:String, outputFilePath:String,
                    password:String? = null, call:(ResultBean)->Unit){
        var compress:ICompress = when(type){
            CompressType.formatZip->zipCompressImpl
            CompressType.format7z->p7ZipCompressImpl
            CompressType.formatJar->jarCompressImpl
            CompressType.formatTar->tarCompressImpl
            CompressType.formatRar->rarCompressImpl
            else->zipCompressImpl
        }
        // Otherwise a non-zip implementation is replaced by the zip one whenever zip4j recognises
        // the input as a valid zip file, whatever its type says.
        if((password!=null&&password.isNotEmpty())&&!compress.isSupportEncrypt()){
            compress = zipCompressImpl
        }else if(compress!=zipCompressImpl){
            val zipFile = ZipFile(inputZipPath)
            if(zipFile.isValidZipFile){
                compress = zipCompressImpl
            }
        }
        // call is invoked from the worker thread here; only simpleExtractFile posts results to the
        // main handler.
        singleThread.submit { compress.extract(inputZipPath,outputFilePath,password,call) }
    }

}
