/*
 * Extracts an archive, given by path in the launching intent, into a temporary directory, lets the
 * user browse and select the extracted entries, then moves the selection into a chosen destination
 * folder. onCreate starts extraction, and on success the result directory is pushed onto the
 * delegated FileStack, whose currentDir LiveData drives the path label and the list. A password
 * error opens an input dialog that reruns extraction with the entered password, while any other
 * error shows a dialog that closes the screen. Back presses pop the directory stack before
 * leaving, and onDestroy empties the temporary extraction directory.
 */
package com.renlalio.ziplibrary.ui.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renlalio.baselibrary.dialog.loaddialog.LoadingDialog
import com.renlalio.baselibrary.filevisit.FileR
import com.renlalio.baselibrary.utils.toast
import com.renlalio.baselibrary.widget.ActionBar
import com.renlalio.ziplibrary.R
import com.renlalio.ziplibrary.adapter.ExtractListAdapter
import com.renlalio.ziplibrary.bean.FileBean
import com.renlalio.ziplibrary.compress.CompressManagement
import com.renlalio.ziplibrary.dialog.ChoiceDirDialog
import com.renlalio.ziplibrary.file.FileStack
import com.renlalio.ziplibrary.file.FileStackImpl
import com.renlalio.ziplibrary.deleteFiles
import com.renlalio.ziplibrary.moveFiles
import com.renlalio.ziplibrary.openFile

import java.io.File

class ExtractActivity : AppCompatActivity(R.layout.activity_extract), FileStack by FileStackImpl(MutableLiveData()) {

    /**
     * Null when the intent carries no path extra; lazy so it is read only after the intent is
     * available.
     */
    private val compressFile: File? by lazy {
        intent?.getStringExtra(FILE_PATH_KEY)?.let { File(it) }
    }

    private val adapter: ExtractListAdapter by lazy {
        ExtractListAdapter()
    }

    private val loadingDialog: LoadingDialog by lazy {
        LoadingDialog(this).apply {
            setTitleText("解压中...")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate so the constructor's layout is already inflated and the action
        // bar lookup inside works.
        startExtractFile()

        findViewById<RecyclerView>(R.id.extractRecycler).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.extractRecycler).adapter = adapter

        // Fires on every push or pop; the label shows the path relative to the temp root, e.g.
        // "<temp>/docs" is shown as "/docs".
        currentDir.observe(this) {
            if (it?.isDirectory == true) {
                findViewById<TextView>(R.id.filePath).text =
                        it.absolutePath.removePrefix(CompressManagement.TEMP_EXTRACT_PATH)
                val files = it.listFiles()
                // listFiles returns null when the directory cannot be read, so the list is cleared
                // rather than left stale.
                if (files == null) {
                    adapter.setData(listOf())
                } else {
                    val beans = files.map { file -> FileBean(file) }
                    adapter.setData(ArrayList(beans))
                    // Every listed entry is added to the selection, so shown items start out
                    // selected.
                    adapter.selectFile.addAllFile(beans)
                }
            }
        }

        findViewById<TextView>(R.id.extractDir).text = CompressManagement.EXTRACT_DEF_PATH

        initListener()
    }

    private fun initListener() {
        // Directories are entered by pushing them onto the stack; other entries are opened.
        adapter.itemOnClickAction = {
            if (it.isDir) {
                pushDirFile(File(it.path))
            } else {
                openFile(it)
            }
        }
        findViewById<FrameLayout>(R.id.extractFile).setOnClickListener {
            // Selected beans are turned back into File objects by path for moving.
            val files = adapter.selectFile.files.map { file -> File(file.path) }
            if (files.isEmpty()) {
                AlertDialog.Builder(this@ExtractActivity).run {
                    setTitle("提示")
                    setMessage("您还未选择文件")
                    setPositiveButton("确定") { _, _ -> }
                    show()
                }
                return@setOnClickListener
            }
            // Drops only the last extension, e.g. "photos.zip" gives "photos" and "a.tar.gz" gives
            // "a.tar"; a name without a dot is kept whole.
            val extractName = compressFile?.name?.substringBeforeLast(".")
            if (extractName == null) {
                errorDialog("文件为空")
                return@setOnClickListener
            }
            // An existing folder of the same name is deleted first so the result holds only the
            // moved files.
            val parentDir = File(findViewById<TextView>(R.id.extractDir).text.toString(), extractName).apply {
                if (exists()) {
                    deleteRecursively()
                }
                mkdirs()
            }
            moveFiles(parentDir, files)
            toast("解压成功")
            // HomeActivity is started without finishing this activity.
            startActivity(Intent(this, HomeActivity::class.java))
        }
        // The destination lives only in this TextView's text, which the extract click reads back.
        findViewById<TextView>(R.id.extractDir).setOnClickListener {
            ChoiceDirDialog().apply {
                onChoiceResult = { path ->
                    this@ExtractActivity.findViewById<TextView>(R.id.extractDir).text = path
                }
            }.show(supportFragmentManager, null)
        }
    }

    /**
     * password is null on the first attempt and set only by a retry from inputPasswordDialog.
     */
    private fun startExtractFile(password: String? = null) {
        val file = compressFile
        findViewById<ActionBar>(R.id.action_bar).setTitle(file?.name ?: "解压")
        if (file == null) {
            errorDialog("文件为空")
            return
        }
        if (!file.exists()) {
            errorDialog("文件不存在")
            return
        }
        loadingDialog.show()
        CompressManagement.simpleExtractFile(
                file,
                password,
                {
                    // Ignores results arriving after the screen has begun closing, so no UI is
                    // touched on a finishing activity.
                    if (isFinishing) return@simpleExtractFile
                    pushDirFile(it)
                    loadingDialog.dismiss()
                }, {
                    if (isFinishing) return@simpleExtractFile
                    // A wrong or missing password leads to a retry prompt; any other failure is
                    // fatal via errorDialog.
                    if (it.isPasswordError) {
                        inputPasswordDialog()
                        toast(it.msg)
                    } else {
                        errorDialog(it.msg)
                    }
                    loadingDialog.dismiss()
                }
        )
    }

    /**
     * Cancelling closes the whole activity; confirming with a non-empty password restarts
     * extraction and dismisses the dialog.
     */
    private fun inputPasswordDialog() {
        val dialog = Dialog(this)
        dialog.window?.decorView?.setPadding(0, 0, 0, 0)
        dialog.window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.setContentView(R.layout.dialog_input_password)
        val inputPassword = dialog.findViewById<EditText>(R.id.inputPassword)
        dialog.findViewById<View>(R.id.inputCancel)?.setOnClickListener {
            finish()
            dialog.dismiss()
        }
        dialog.findViewById<View>(R.id.inputConfirm)?.setOnClickListener {
            val password = inputPassword?.text?.toString()
            if (!password.isNullOrEmpty()) {
                startExtractFile(password)
                dialog.dismiss()
            } else {
                toast("密码为空")
            }
        }
        dialog.show()
    }

    /**
     * Non-cancellable and its only button finishes the activity, so every error shown here ends
     * the screen.
     */
    private fun errorDialog(msg: String?) {
        AlertDialog.Builder(this).run {
            setCancelable(false)
            setMessage(msg)
            setPositiveButton("确定") { _, _ ->
                finish()
            }
            show()
        }
    }

    override fun onBackPressed() {
        // Only when popDirFile returns false does the default back handling run.
        if (!popDirFile()) {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clear the temporary extraction directory
        File(CompressManagement.TEMP_EXTRACT_PATH).run {
            // Only the children are deleted, wrapped as FileR; the temp directory itself is kept.
            if (isDirectory) {
                deleteFiles(this.listFiles()?.map { FileR(it) } ?: listOf())
            }
        }
    }

    companion object {
        private const val FILE_PATH_KEY = "file_path_key"

        /**
         * Callers must build the intent here so the path is stored under the key compressFile
         * reads.
         */
        fun getIntent(context: Context, filePath: String): Intent {
            return Intent(context, ExtractActivity::class.java)
                    .putExtra(FILE_PATH_KEY, filePath)
        }
    }
}
