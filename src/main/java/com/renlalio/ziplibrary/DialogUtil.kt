/*
 * Builds the file manager's dialogs as extension functions: a text prompt, a per-file operation
 * menu, a share sheet and a delete confirmation. The operation menu is the hub. Each of its
 * buttons closes the menu and hands off to another dialog or helper: the share sheet, renameFile,
 * ChoiceDirDialog with moveFile, or the delete confirmation. The caller's success callback runs
 * only when that hand-off reports a change. Sharing several files skips the sheet and opens the
 * system chooser directly.
 */
package com.renlalio.ziplibrary

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.filevisit.FileR
import com.renlalio.baselibrary.utils.toast
import com.renlalio.ziplibrary.bean.FileBean
import com.renlalio.ziplibrary.dialog.ChoiceDirDialog
import java.io.File

fun Context.showInputTextDialog(tip: String, call: (String) -> Unit) {
    val dialog = Dialog(this).apply {
        // A transparent decor background with zero padding leaves the inflated layout's own
        // background as the only visible frame.
        window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
        window?.decorView?.setPadding(0, 0, 0, 0)
        // The dialog spans the screen width.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setContentView(R.layout.dialog_input_text)
    }

    dialog.findViewById<TextView>(R.id.dialogTip)?.text = tip

    val input = dialog.findViewById<EditText>(R.id.inputText)
    dialog.findViewById<View>(R.id.inputCancel)?.setOnClickListener {
        dialog.dismiss()
    }

    dialog.findViewById<View>(R.id.inputConfirm)?.setOnClickListener {
        // Confirm hands over the current text, even when it is empty. If the EditText is missing,
        // the click does nothing and the dialog stays open.
        input?.text?.toString()?.let { s ->
            call.invoke(s)
            dialog.dismiss()
        }
    }
    dialog.show()
}

/**
 * The menu is dismissed right after each hand-off starts, so success cannot depend on the menu
 * still being shown.
 */
fun Fragment.showAskOperationDialog(fileBean: FileBean, success: () -> Unit) {
    val dialog = Dialog(requireContext()).apply {
        setContentView(R.layout.dialog_file_operation)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.decorView?.setPadding(0, 0, 0, 0)
        window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
    }
    dialog.findViewById<View>(R.id.fileShare)?.let {
        // For a non-file the button is hidden, but its listener is still attached.
        if (!fileBean.isFile) {
            it.visibility = View.GONE
        }
        it.setOnClickListener {
            requireContext().showShareDialog(fileBean)
            dialog.dismiss()
        }
    }

    dialog.findViewById<View>(R.id.fileRename)?.let {
        it.setOnClickListener {
            // The caller's success callback runs only through renameFile's callback, so it fires
            // whenever renameFile reports completion.
            requireContext().renameFile(fileBean) {
                success.invoke()
            }
            dialog.dismiss()
        }
    }

    dialog.findViewById<View>(R.id.fileMove)?.let {
        it.setOnClickListener {
            val dirDialog = ChoiceDirDialog()
            // Here it is the chosen directory. moveFile gets the directory first and the file
            // second. The menu is already gone by now, so the result toast goes through dirDialog.
            dirDialog.onChoiceResult = {
                if (moveFile(FileR(it), FileR(fileBean.path))) {
                    dirDialog.toast("移动成功")
                    success.invoke()
                } else {
                    dirDialog.toast("移动失败")
                }
            }
            // The chooser is shown with the fragment's childFragmentManager, which ties it to this
            // fragment rather than to the menu Dialog.
            dirDialog.show(childFragmentManager, null)
            dialog.dismiss()
        }
    }

    dialog.findViewById<View>(R.id.fileDelete)?.let {
        it.setOnClickListener {
            requireContext().showDeleteDialog(listOf(FileR(fileBean.path))) {
                success.invoke()
            }
            dialog.dismiss()
        }
    }

    dialog.show()
}

/**
 * Each target receives fileBean.path, and any message it passes back is shown as a toast. Every
 * button dismisses the sheet, whatever the outcome.
 */
fun Context.showShareDialog(fileBean: FileBean) {
    BottomSheetDialog(this).apply {
        setContentView(R.layout.dialog_share_file)

        findViewById<View>(R.id.closeShare)?.setOnClickListener {
            dismiss()
        }

        findViewById<View>(R.id.wechatShare)?.setOnClickListener {
            this@showShareDialog.wechatShare(fileBean.path) {
                this@showShareDialog.toast(it)
            }
            dismiss()
        }

        findViewById<View>(R.id.qqShare)?.setOnClickListener {
            // Only the QQ target rejects directories here. The other targets receive directory
            // paths unchanged.
            if (File(fileBean.path).isDirectory) {
                this@showShareDialog.toast("不支持分享文件夹")
            } else {
                this@showShareDialog.qqShare(fileBean.path) {
                    this@showShareDialog.toast(it)
                }
            }
            dismiss()
        }

        findViewById<View>(R.id.wechatCollection)?.setOnClickListener {
            this@showShareDialog.wechatCollection(fileBean.path) {
                this@showShareDialog.toast(it)
            }
            dismiss()
        }

        findViewById<View>(R.id.sendPC)?.setOnClickListener {
            this@showShareDialog.sendPC(fileBean.path) {
                this@showShareDialog.toast(it)
            }
            dismiss()
        }

        findViewById<View>(R.id.mailSend)?.setOnClickListener {
            this@showShareDialog.mailSend(fileBean.path) {
                this@showShareDialog.toast(it)
            }
            dismiss()
        }

        findViewById<View>(R.id.baiduYunpan)?.setOnClickListener {
            this@showShareDialog.baiduYunpan(fileBean.path) {
                this@showShareDialog.toast(it)
            }
            dismiss()
        }


        show()
    }
}

/**
 * Exactly one item is delegated to the single-file sheet. An empty list or several items go out as
 * ACTION_SEND_MULTIPLE with FileProvider content URIs under BaseConstant.authority.
 */
fun Context.showShareDialog(fileBeans: List<FileBean>) {
    if (fileBeans.size == 1) {
        showShareDialog(fileBeans.first())
        return
    }
    val shareIntent = Intent(Intent.ACTION_SEND_MULTIPLE).apply {
        this.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // The wildcard type lets files of mixed kinds share one intent.
        this.type = "*/*"
        val uris = fileBeans.map {
            val file = File(it.path)
            FileProvider.getUriForFile(this@showShareDialog, BaseConstant.authority, file)
        }
        this.putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris))
    }
    try {
        // Any exception from starting the chooser ends in a failure toast instead of a crash.
        startActivity(Intent.createChooser(shareIntent, "分享"))
    } catch (e: Exception) {
        toast("分享失败")
    }
}

/**
 * deleteFiles runs only on the positive button, and change runs only when it returns true. The
 * negative button just closes the dialog. Because change is optional, callers with nothing to
 * refresh can leave it out.
 */
fun Context.showDeleteDialog(files: List<FileR>, change: (() -> Unit)? = null) {
    AlertDialog.Builder(this)
        .setTitle("删除文件")
        .setMessage("确认要删除该文件吗？")
        .setPositiveButton("确认") { _, _ ->
            if (deleteFiles(files)) {
                change?.invoke()
                toast("删除成功")
            } else {
                toast("删除失败")
            }
        }
        .setNegativeButton("取消") { _, _ ->

        }
        .show()
}
