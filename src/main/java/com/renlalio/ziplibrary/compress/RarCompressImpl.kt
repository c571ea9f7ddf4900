/*
 * Extracts RAR archives through Junrar into an output folder, while compression is refused with a
 * failed result. Extraction errors are caught, logged and sorted into password or general
 * failures, so resultCall runs exactly once in every path.
 */
package com.renlalio.ziplibrary.compress

import com.github.junrar.Junrar
import com.github.junrar.exception.CrcErrorException
import com.renlalio.baselibrary.utils.eLog
import java.io.File

class RarCompressImpl:ICompress {
    override fun compress(
        files: List<File>,
        outputZipPath: String,
        password: String?,
        resultCall: (ResultBean) -> Unit
    ) {
        // No archive is written; the result is complete but failed, with a message.
        ResultBean().apply {
            isComplete = true
            isSuccess = false
            msg = "不支持RAR文件格式的压缩"
        }.run(resultCall)
    }

    override fun extract(
        inputZipPath: String,
        outputFilePath: String,
        password: String?,
        resultCall: (ResultBean) -> Unit
    ) {
        val result = ResultBean()
        try {
            // The output folder and its parents are created before extraction; mkdirs just returns
            // false when the folder already exists.
            val outputFileDir = File(outputFilePath).apply {
                mkdirs()
            }
            Junrar.extract(File(inputZipPath), outputFileDir, password)
            result.apply {
                isComplete = true
                isSuccess = true
                msg = "压缩成功"
            }
        } catch (e: Exception) {
            eLog(e.stackTraceToString())
            // A missing password is recognised only by this text in the exception message, and it
            // maps to PASSWORD_ERROR.
            if (e.message?.contains("java.security.InvalidAlgorithmParameterException: password should be specified") == true) {
                result.apply {
                    isComplete = true
                    isSuccess = false
                    errorCode = ResultBean.PASSWORD_ERROR
                    msg = e.message ?: "解压失败"
                }
            } else if (e is CrcErrorException) {
                result.apply {
                    isComplete = true
                    isSuccess = false
                    errorCode = ResultBean.PASSWORD_ERROR
                    msg = e.message ?: "解压失败,请尝试输入密码"
                }
            } else {
                // Any other exception leaves errorCode at -1, so isPasswordError stays false.
                result.apply {
                    isComplete = true
                    isSuccess = false
                    msg = e.message ?: "解压失败"
                }
            }
        }
        result.run(resultCall)
    }

    override fun isSupportEncrypt() = true
}
