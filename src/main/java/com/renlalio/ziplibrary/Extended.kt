/*
 * Provides file actions: opening a FileBean in another app, building QQ or WeChat choosers, moving
 * and deleting FileR or File items, and renaming through a dialog. Results come back as a failCall
 * message, a Boolean, or toasts plus a succeed callback. Moving and renaming pass
 * BaseConstant.context to FileR.renameTo, and opening uses BaseConstant.authority, so both must be
 * set before these run. Deleting a directory collects its tree breadth-first, then removes it
 * deepest first.
 */
package com.renlalio.ziplibrary

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.filevisit.FileR
import com.renlalio.baselibrary.utils.toast
import com.renlalio.ziplibrary.bean.FileBean
import io.zhuliang.appchooser.AppChooser
import java.io.File
import java.util.LinkedList

fun FragmentActivity.openFile(fileBean: FileBean, failCall: ((msg: String) -> Unit)? = null) {
    // A readable file goes through AppChooser with the provider authority; an unreadable one is
    // opened by its uri with an ACTION_VIEW intent instead.
    if (fileBean.file.canRead()) {
        val file = fileBean.file
        if (file.exists()) {
            if (file.isDirectory) {
                failCall?.invoke("无法打开文件夹")
            } else {
                AppChooser.from(this).file(file).authority(BaseConstant.authority).load()
            }
        } else {
            failCall?.invoke("文件不存在")
        }
    } else {
        val intent = Intent(Intent.ACTION_VIEW)
        when {
            fileBean.isPicture -> {
                intent.setDataAndType(fileBean.uri, "image/*")
            }
            fileBean.isVideo -> {
                intent.setDataAndType(fileBean.uri, "video/*")
            }
            fileBean.isMusic -> {
                intent.setDataAndType(fileBean.uri, "audio/*")
            }
            else -> {
                intent.setDataAndType(fileBean.uri, "application/*")
            }
        }
        // The read grant lets the receiving app open the uri it is handed.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // When no installed app handles the intent, the failure goes to failCall instead of
        // propagating.
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            failCall?.invoke("没有可以打开此文件的应用")
        }
    }
}

fun FragmentActivity.shareQQ(path: String, failCall: ((msg: String) -> Unit)? = null) {
    val r = FileR(path)
    // A missing path or a directory is reported through failCall before any chooser is built.
    if (r.exists()) {
        if (r.isDirectory) {
            failCall?.invoke("无法打开文件夹")
        } else {
            AppChooser.from(this).file(File(path))
                .excluded(ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"))
        }
    } else {
        failCall?.invoke("文件不存在")
    }
}

fun FragmentActivity.shareWechat(path: String, failCall: ((msg: String) -> Unit)? = null) {
    val r = FileR(path)
    if (r.exists()) {
        if (r.isDirectory) {
            failCall?.invoke("无法打开文件夹")
        } else {
            AppChooser.from(this).file(File(path))
                .excluded(ComponentName("com.tencent.mm", "com.tencent.mobileqq.activity.JumpActivity"))
        }
    } else {
        failCall?.invoke("文件不存在")
    }
}

// 移动文件
fun moveFiles(dir: FileR, files: List<FileR>): Boolean {
    // Returns false without touching any file when the target is missing or is not a directory.
    if (!dir.exists()) {
        return false
    } else if (!dir.isDirectory) {
        return false
    }
    // Missing sources are skipped and each other one is renamed to the same name inside dir; map
    // runs every rename before any result is checked, so one failure never stops later moves. The
    // result is true if at least one move succeeded, false for an empty list.
    return files.filter {
        it.exists()
    }.map {
        it.renameTo(BaseConstant.context, FileR(dir, it.name))
    }.any { it }
}

// 移动文件
fun moveFiles(dir: File, files: List<File>): Boolean {
    if (!dir.exists()) {
        return false
    } else if (!dir.isDirectory) {
        return false
    }
    return files.filter {
        it.exists()
    }.map {
        it.renameTo(File(dir, it.name))
    }.any { it }
}

// 移动文件
fun moveFile(dir: FileR, file: FileR): Boolean {
    if (!dir.exists()) {
        return false
    } else if (!dir.isDirectory) {
        return false
    }
    // A single rename into dir that keeps the file's name.
    return file.renameTo(BaseConstant.context, FileR(dir, file.name))
}

// 删除文件
fun deleteFile(file: FileR): Boolean {
    // A missing file gives false; a plain delete is tried first, and only a directory it could not
    // remove goes on to the walk below.
    if (!file.exists()) {
        return false
    } else if (file.delete()) {
        return true
    } else if (file.isDirectory) {
        val list = ArrayList<FileR>()
        val mainList = LinkedList<FileR>()
        mainList.add(file)
        // Breadth-first walk: each popped entry and every child listed under it go into list, and
        // only subdirectories are queued. A directory whose listFiles returns null adds no
        // children.
        while (mainList.isNotEmpty()) {
            val f = mainList.pop()
            list.add(f)
            if (f.isDirectory) {
                val fs = f.listFiles() ?: continue
                list.addAll(fs)
                val canBrowseFile = fs.groupBy { item ->
                    item?.isDirectory
                }[true] ?: emptyList()
                mainList.addAll(canBrowseFile)
            }
        }
        // deleted turns true once any delete succeeds, so true can be returned while part of the
        // tree remains.
        var deleted = false
        // 先删子文件
        list.asReversed().forEach {
            // list is in discovery order, so reversing it reaches deeper entries before the
            // directories holding them, with the root last.
            val result = it.delete()
            if (!deleted) {
                deleted = result
            }
        }
        return deleted
    } else {
        return false
    }
}

// 删除文件
fun deleteFiles(files: List<FileR>): Boolean {
    // Every file is attempted even after a failure, since map finishes first; the result is true
    // if any deletion succeeded.
    return files.map {
        deleteFile(it)
    }.any { it }
}

fun Context.renameFile(fileBean: FileBean, succeed: () -> Unit) {
    val path = fileBean.path
    val r = FileR(path)
    // A path that no longer exists ends the call with no message and no dialog.
    if (!r.exists()) {
        return
    } else {
        // For a file, the extension is kept, e.g. "a.zip" gives ".zip". Folders and names
        // without an extension get no suffix.
        val format = if (fileBean.isFile && "." in r.name) {
            ".${r.name.substringAfterLast(".")}"
        } else {
            ""
        }
        // The window is made full width with no padding and a transparent background before the
        // layout is set.
        Dialog(this).apply {
            window?.decorView?.setPadding(0, 0, 0, 0)
            window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }.apply {
            setContentView(R.layout.dialog_rename)
            val input = findViewById<EditText?>(R.id.inputFileName)
            findViewById<View>(R.id.inputCancel)?.setOnClickListener {
                dismiss()
            }
            findViewById<View>(R.id.inputConfirm)?.setOnClickListener {
                val name = input?.text?.toString()
                if (!name.isNullOrEmpty()) {
                    // The extension is appended unless the typed name already ends with it,
                    // ignoring case: with ".zip", "notes" becomes "notes.zip" and "notes.ZIP" is
                    // kept. For a folder the suffix is empty, so the name is used as typed.
                    val targetName = if (!name.endsWith(format, ignoreCase = true)) {
                        "$name$format"
                    } else name
                    // A DocumentFile, when present, is renamed directly; otherwise the target is
                    // built in the plain file's parent and a name already in use is rejected.
                    val documentFile = r.documentFile
                    if (documentFile != null) {
                        if (documentFile.renameTo(targetName)) {
                            this@renameFile.toast("重命名成功")
                            succeed()
                        } else {
                            this@renameFile.toast("重命名失败")
                        }
                    } else {
                        val p = r.file?.parentFile
                        // Without a parent directory the click does nothing and the dialog stays
                        // open.
                        p ?: return@setOnClickListener
                        val f = FileR(p, targetName)
                        if (f.exists()) {
                            this@renameFile.toast("该名称已存在")
                            return@setOnClickListener
                        } else if (r.renameTo(BaseConstant.context, f)) {
                            this@renameFile.toast("重命名成功")
                            succeed()
                        } else {
                            this@renameFile.toast("重命名失败")
                        }
                    }
                    // The dialog closes after any rename attempt, but stays open after a name
                    // clash or an empty name so the input can be edited.
                    dismiss()
                } else {
                    this@renameFile.toast("文件名为空")
                    return@setOnClickListener
                }
            }
        }.show()
    }
}
