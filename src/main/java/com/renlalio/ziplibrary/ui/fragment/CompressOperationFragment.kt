/*
 * Shows the files of a directory held in an activity-scoped DirViewModel and offers actions on the
 * files picked in the list: new folder, move, delete, share and compress. The view model's
 * currentDir drives everything: observing it reloads the adapter, and each action that changes the
 * disk calls refresh to re-emit the same directory. Actions read the current selection from
 * adapter.selectFile. setAllSelectorView links an outside view to the adapter's select-all state.
 */
package com.renlalio.ziplibrary.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renlalio.baselibrary.filevisit.FileR
import com.renlalio.baselibrary.utils.toast
import com.renlalio.ziplibrary.R
import com.renlalio.ziplibrary.adapter.CompressOperationAdapter
import com.renlalio.ziplibrary.bean.FileBean
import com.renlalio.ziplibrary.dialog.ChoiceDirDialog
import com.renlalio.ziplibrary.model.DirViewModel
import com.renlalio.ziplibrary.ui.activity.CompressActivity
import com.renlalio.ziplibrary.showDeleteDialog
import com.renlalio.ziplibrary.showInputTextDialog
import com.renlalio.ziplibrary.showShareDialog
import com.renlalio.ziplibrary.moveFiles
import java.io.File

class CompressOperationFragment : Fragment(R.layout.fragment_compress_operation) {
    /**
     * The view model is keyed by the argument string and scoped to the activity, so every fragment
     * created with the same key shares one DirViewModel. Missing arguments fall back to the key
     * "".
     */
    private val dirPageViewModel by lazy {
        ViewModelProvider(requireActivity())
            .get(
                arguments?.getString(DIR_VIEW_MODEL_KEY) ?: "",
                DirViewModel::class.java
            )
    }

    internal val adapter by lazy { CompressOperationAdapter() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.compressOperationRecycler).layoutManager =
            LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.compressOperationRecycler).adapter = adapter
        // A null value or a path that is not a directory is ignored and the list keeps its old
        // rows. A null from listFiles, such as on a read error, clears the list.
        dirPageViewModel.currentDir.observe(viewLifecycleOwner) {
            if (it != null && it.isDirectory) {
                val files = it.listFiles()
                if (files == null) {
                    adapter.setData(emptyList())
                } else {
                    adapter.setData(files.map { f -> FileBean(f) })
                }
            }
        }
        initListener()
    }

    private fun initListener() {
        requireView().findViewById<LinearLayout>(R.id.fileOperation1).setOnClickListener {
            val dir = dirPageViewModel.currentDir.value
            if (dir != null && dir.isDirectory) {
                // mkdir fails if the name already exists or the parent cannot be written. Only on
                // success is the list reloaded, so the new folder shows up.
                context?.showInputTextDialog(
                    tip = "请输入新文件夹的名称",
                    call = { newDirName ->
                        if (File(dir, newDirName).mkdir()) {
                            toast("创建成功")
                            refresh()
                        } else {
                            toast("创建失败")
                        }
                    }
                )
            } else {
                toast("出错了")
            }
        }
        requireView().findViewById<LinearLayout>(R.id.fileOperation2).setOnClickListener {
            if (adapter.selectFile.files.isEmpty()) {
                toast("请选择文件")
                return@setOnClickListener
            }
            // The callback is set after show because the result arrives only once the user picks a
            // directory. It is cleared on its first call so one dialog moves the files at most
            // once.
            val dialog = ChoiceDirDialog(title = "请选择要移动到的目录")
            dialog.show(childFragmentManager, null)
            dialog.onChoiceResult = {
                dialog.onChoiceResult = null
                val targetDir = File(it)
                if (targetDir.isDirectory) {
                    // The selection is read when the user confirms, not when the button was
                    // pressed. Each bean is turned back into a File from its path, and the list is
                    // only reloaded when the whole move reports success.
                    if (moveFiles(dir = targetDir,
                            files = adapter.selectFile.files.map { bean ->
                                File(
                                    bean.path
                                )
                            })
                    ) {
                        toast("移动成功")
                        refresh()
                    } else {
                        toast("移动失败")
                    }
                } else {
                    toast("选择的文件不是目录")
                }
            }
        }
        requireView().findViewById<LinearLayout>(R.id.fileOperation3).setOnClickListener {
            // Selected beans are mapped to File by path and then wrapped as FileR for the delete
            // dialog. Its change callback reloads the directory so removed entries disappear.
            val deleteFiles = adapter.selectFile.files.map { File(it.path) }
            if (deleteFiles.isEmpty()) {
                toast("请先选择文件")
                return@setOnClickListener
            }
            activity?.showDeleteDialog(files = deleteFiles.map { FileR(it) },
                change = {
                    refresh()
                })
        }
        requireView().findViewById<LinearLayout>(R.id.fileOperation4).setOnClickListener {
            if (adapter.selectFile.files.isEmpty()) {
                toast("请选择文件")
                return@setOnClickListener
            }
            // Unlike move and delete, share passes the selected beans straight through without
            // turning them into files.
            requireContext().showShareDialog(adapter.selectFile.files)
        }
        requireView().findViewById<LinearLayout>(R.id.fileOperation5).setOnClickListener {
            if (adapter.selectFile.files.isEmpty()) {
                toast("请选择文件")
                return@setOnClickListener
            }
            // Only the selected paths are sent to CompressActivity. This fragment does no reload
            // afterward.
            startActivity(
                CompressActivity.getIntent(
                    requireContext(),
                    adapter.selectFile.files.map { it.path })
            )
        }
    }

    /**
     * Clicking the view flips its selected state and selects or clears every row to match. The
     * observer also sets the view from allSelectState when the selection changes in the adapter;
     * null counts as not selected.
     */
    fun setAllSelectorView(view: View, owner: LifecycleOwner) {
        view.setOnClickListener {
            it.isSelected = !it.isSelected
            if (it.isSelected) {
                adapter.selectAll()
            } else {
                adapter.cancelSelect()
            }
        }
        adapter.allSelectState.observe(owner) { view.isSelected = it ?: false }
    }

    internal fun refresh() {
        // Assigning the current value back to itself re-emits it, so the observer in onViewCreated
        // lists the directory again. As a LiveData value write it must run on the main thread,
        // which the click handlers do.
        dirPageViewModel.currentDir.value = dirPageViewModel.currentDir.value
    }

    companion object {
        private const val DIR_VIEW_MODEL_KEY = "dir_path_ke"
        /**
         * Stores the key in the arguments so it is still there when the system recreates the
         * fragment, and dirPageViewModel reads it lazily.
         */
        fun getInstance(dirViewModelKey: String): CompressOperationFragment {
            return CompressOperationFragment().apply {
                arguments = Bundle().apply { putString(DIR_VIEW_MODEL_KEY, dirViewModelKey) }
            }
        }
    }
}
