/*
 * Common contract for each archive format; CompressManagement uses the zip implementation instead
 * when a non-empty password is given and isSupportEncrypt returns false.
 */
package com.renlalio.ziplibrary.compress

import java.io.File

interface ICompress {

    fun compress(files: List<File>, outputZipPath: String, password:String?, resultCall: (ResultBean)->Unit)


    fun extract(inputZipPath: String, outputFilePath: String, password: String?,
                resultCall: (ResultBean) -> Unit)

    /**
     * 是否支持加密压缩
     */
    fun isSupportEncrypt():Boolean

}
