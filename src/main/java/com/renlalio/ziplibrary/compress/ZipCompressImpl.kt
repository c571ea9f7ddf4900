/*
 * Wraps zip4j to build and unpack zip archives, and reports each outcome through a ResultBean
 * passed to a callback instead of a return value. compress adds each existing file or folder to
 * one ZipFile opened on the output path, then weighs its own failure flag together with that
 * ZipFile's progress monitor to choose the message. extract unpacks everything in one call, sorts
 * ZipException failures into password errors and other errors, and reads the monitor only when
 * nothing was thrown. Both methods run synchronously and call the callback once before each normal
 * return.
 */
package com.renlalio.ziplibrary.compress

import com.renlalio.baselibrary.utils.iLog
import java.io.File
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.exception.ZipException
import net.lingala.zip4j.model.ZipParameters
import net.lingala.zip4j.model.enums.AesKeyStrength
import net.lingala.zip4j.model.enums.EncryptionMethod
import net.lingala.zip4j.progress.ProgressMonitor

class ZipCompressImpl : ICompress {

    /**
     * Missing paths are skipped. A failure on one entry is logged and the remaining entries are
     * still added, but the result then reports failure.
     */
    override fun compress(
        files: List<File>,
        outputZipPath: String,
        password: String?,
        resultCall: (ResultBean) -> Unit
    ) {
        val zipParameters = ZipParameters()
        // Encryption is switched on only when a password is given, while the AES method and
        // 256-bit key strength below are set in every case.
        if (password != null) {
            zipParameters.isEncryptFiles = true
        }
        zipParameters.encryptionMethod = EncryptionMethod.AES
        zipParameters.aesKeyStrength = AesKeyStrength.KEY_STRENGTH_256
        // ZipFile takes the password as a char array, and a null password stays null.
        val zipFile = ZipFile(outputZipPath, password?.toCharArray())
        var failed = false
        for (file in files) {
            if (!file.exists()) {
                continue
            }
            try {
                // Directories go through addFolder and skip the isFile check. An existing path
                // that is neither a directory nor a regular file is not added and does not count
                // as a failure.
                if (file.isDirectory) {
                    zipFile.addFolder(file, zipParameters)
                    continue
                }
                if (file.isFile) {
                    zipFile.addFile(file, zipParameters)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                failed = true
            }
        }
        // isComplete is set before the check. If the monitor reports none of the three results,
        // isSuccess and msg keep their defaults.
        var bean = ResultBean()
        bean.isComplete = true
        // failed is checked before the monitor. For example, with three files where the second
        // throws, failed is true, so even a SUCCESS left by the third add falls through to the
        // failure branch.
        if (!failed && zipFile.progressMonitor.result == ProgressMonitor.Result.SUCCESS) {
            bean.isSuccess = true
            bean.msg = "压缩成功"
        } else if (failed || zipFile.progressMonitor.result == ProgressMonitor.Result.ERROR) {
            bean.isSuccess = false
            bean.msg = "压缩失败"
        } else if (zipFile.progressMonitor.result == ProgressMonitor.Result.CANCELLED) {
            bean.isSuccess = false
            bean.msg = "任务取消"
        }
        resultCall.invoke(bean)
    }

    override fun extract(
        inputZipPath: String,
        outputFilePath: String,
        password: String?,
        resultCall: (ResultBean) -> Unit
    ) {
        var bean = ResultBean()
        var isPasswordError = false
        var zipFile: ZipFile
        // Only ZipException is caught. Any other exception from opening or extracting leaves this
        // method without calling resultCall.
        try {
            zipFile = ZipFile(inputZipPath, password?.toCharArray())
            zipFile.extractAll(outputFilePath)
        } catch (ex: ZipException) {
            iLog(ex.stackTraceToString())
            // errorCode PASSWORD_ERROR marks a password problem and UNKNOWN_ERROR any other failure.
            // isComplete stays unset on this path.
            if (ex.type == ZipException.Type.WRONG_PASSWORD) {
                bean.isSuccess = false
                bean.msg = "密码错误"
                bean.errorCode = ResultBean.PASSWORD_ERROR
                resultCall.invoke(bean)
                return
            }
            // When the type is not WRONG_PASSWORD, the message is matched by substring against
            // known password texts, and a null message never matches. For example, a message
            // holding Wrong Password! already matches the second entry, and the loop stops at the
            // first hit.
            for (message in arrayOf(
                "empty or null password provided for AES decryption",
                "Wrong Password",
                "Wrong Password!"
            )) {
                if (ex.message?.contains(message) == true) {
                    isPasswordError = true
                    break
                }
            }
            if (!isPasswordError) {
                // Both branches set the same errorCode. They differ only in the fallback message
                // used when ex.message is null.
                if (ex.type == ZipException.Type.FILE_NOT_FOUND) {
                    bean.isSuccess = false
                    bean.msg = ex.message ?: "找不到文件"
                    bean.errorCode = ResultBean.UNKNOWN_ERROR
                } else {
                    bean.isSuccess = false
                    bean.msg = ex.message ?: "未知错误"
                    bean.errorCode = ResultBean.UNKNOWN_ERROR
                }
            } else {
                bean.isSuccess = false
                bean.msg = "密码错误"
                bean.errorCode = ResultBean.PASSWORD_ERROR
            }
            resultCall.invoke(bean)
            return
        }
        bean.isComplete = true
        // This is the same three-way mapping as in compress, but with no failed flag that can
        // override the monitor.
        if (zipFile.progressMonitor.result == ProgressMonitor.Result.SUCCESS) {
            bean.isSuccess = true
            bean.msg = "解压成功"
        } else if (zipFile.progressMonitor.result == ProgressMonitor.Result.ERROR) {
            bean.isSuccess = false
            bean.msg = "解压失败"
        } else if (zipFile.progressMonitor.result == ProgressMonitor.Result.CANCELLED) {
            bean.isSuccess = false
            bean.msg = "任务取消"
        }
        resultCall.invoke(bean)
    }

    /**
     * Reports true unconditionally.
     */
    override fun isSupportEncrypt(): Boolean {
        return true
    }

}
