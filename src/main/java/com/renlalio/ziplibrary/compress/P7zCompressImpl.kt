/*
 * Runs the 7-Zip command line through P7ZipApi to create 7z archives and to extract archives. Each
 * path and the optional password are passed as one single-quoted argument. The command's return
 * code is logged and then turned into a ResultBean for resultCall.
 */
package com.renlalio.ziplibrary.compress

import com.hzy.libp7zip.P7ZipApi
import com.renlalio.baselibrary.utils.iLog
import java.io.File

class P7zCompressImpl : ICompress {
    override fun compress(
        files: List<File>,
        outputZipPath: String,
        password: String?,
        resultCall: (ResultBean) -> Unit
    ) {
        // Paths are quoted first and then joined with spaces, so a name like it's a.txt stays a
        // single argument.
        val filePaths = files.joinToString(" ") { it.absolutePath.quoted() }
        var result = P7ZipApi.executeCommand(
            if (password == null)
                "7z a -t7z ${outputZipPath.quoted()} $filePaths"
            else
                "7z a -t7z ${outputZipPath.quoted()} $filePaths ${"-p$password".quoted()}"
        )
        iLog("p7z返回码：$result", "P7z 压缩")
        ResultBean().apply {
            isComplete = true
            isSuccess = result == 0
        }.run(resultCall)
    }

    override fun extract(
        inputZipPath: String,
        outputFilePath: String,
        password: String?,
        resultCall: (ResultBean) -> Unit
    ) {
        val result =
            P7ZipApi.executeCommand(
                if (password == null)
                    "7z x ${inputZipPath.quoted()} ${"-o$outputFilePath".quoted()} -aoa"
                else
                    "7z x ${inputZipPath.quoted()} ${"-o$outputFilePath".quoted()} -aoa ${"-p$password".quoted()}"
            )
        iLog("p7z返回码：$result", "P7z 解压")
        ResultBean().apply {
            isComplete = true
            // Return code 0 counts as success and 2 is reported as a password error. Any other
            // code becomes an unknown error with isSuccess left false.
            when (result) {
                0 -> {
                    isSuccess = true
                }
                2 -> {
                    msg = "密码错误"
                    errorCode = ResultBean.PASSWORD_ERROR
                }
                else -> {
                    msg = "解压失败"
                    errorCode = ResultBean.UNKNOWN_ERROR
                }
            }
        }.run(resultCall)
    }

    override fun isSupportEncrypt() = true

    // One argument each: single-quoted, with any quote inside closed, escaped and reopened.
    private fun String.quoted() = "'" + replace("'", "'\\''") + "'"
}
