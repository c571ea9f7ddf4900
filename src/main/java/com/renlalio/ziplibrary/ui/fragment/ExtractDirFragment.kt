/*
 * A folder browser whose history lives in a delegated FileStack built on a MutableLiveData, with
 * the folder on top exposed as currentDir. Every currentDir change is copied into the
 * activity-wide DirViewModel, which the parent ExtractFragment reads. The same change also picks
 * between the list and the empty view, then reloads the adapter. Item taps either open a file or
 * push a folder onto the stack. Back presses pop the stack through tryGoBack. refresh and onResume
 * post the current folder again so the observer lists it afresh.
 */
package com.renlalio.ziplibrary.ui.fragment

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ViewSwitcher
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hjq.permissions.IPermissionInterceptor
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.PermissionFragment
import com.hjq.permissions.XXPermissions
import com.renlalio.ziplibrary.R
import com.renlalio.ziplibrary.adapter.CompressListAdapter
import com.renlalio.ziplibrary.bean.FileBean
import com.renlalio.ziplibrary.compress.CompressManagement
import com.renlalio.ziplibrary.file.FileStack
import com.renlalio.ziplibrary.file.FileStackImpl
import com.renlalio.ziplibrary.model.DirViewModel
import com.renlalio.ziplibrary.openFile
import com.renlalio.ziplibrary.showAskOperationDialog
import com.renlalio.ziplibrary.ui.activity.FindZipActivity
import java.io.File

class ExtractDirFragment : Fragment(R.layout.fragment_extract_dir_list), FileStack by FileStackImpl(MutableLiveData()) {
    /**
     * Asking for the activity as owner with ExtractFragment's key returns the same DirViewModel
     * instance the parent and the edit page use.
     */
    private val dirPageViewModel by lazy {
        ViewModelProvider(requireActivity())[ExtractFragment.DIR_VIEW_MODEL_KEY, DirViewModel::class.java]
    }

    private val adapter by lazy {
        CompressListAdapter(emptyList())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Browsing starts at the default extract path; a rebuilt view keeps the folder history.
        if (stackDirSize == 0) pushDirFile(File(CompressManagement.EXTRACT_DEF_PATH))
        initListener()
        requireView().findViewById<RecyclerView>(R.id.extractRecycler).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.extractRecycler).adapter = adapter
        currentDir.observe(
            viewLifecycleOwner
        ) {
            dirPageViewModel.currentDir.value = it
            if (it != null && it.isDirectory) {
                // The empty view is only for a root folder with no entries; an empty subfolder at
                // depth 2 still shows the (blank) list.
                val showEmpty = stackDirSize <= 1 && (it.listFiles()?.size ?: 0) == 0
                // True when the switcher shows the other child; for example, showEmpty true while
                // the list is visible gives true xor false, so showNext flips once.
                val isEmptyState =
                    requireView().findViewById<ViewSwitcher>(R.id.extractViewSwitcher).currentView != requireView().findViewById<RecyclerView>(
                        R.id.extractRecycler
                    )
                // Switch between the list and the empty view when the shown one doesn't fit
                if (showEmpty xor isEmptyState) {
                    requireView().findViewById<ViewSwitcher>(R.id.extractViewSwitcher).showNext()
                }
                // listFiles returns null for an unreadable path, which falls back to an empty list
                // rather than failing.
                val list = it.listFiles()?.map { file -> FileBean(file) }
                if (list == null) {
                    adapter.setData(emptyList())
                } else {
                    adapter.setData(list)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Setting the same value still notifies active observers, so the folder is re-listed and
        // changes made while paused appear.
        currentDir.value = currentDir.value
    }

    private fun initListener() {
        adapter.itemOnClickAction = {
            if (it.isFile) {
                // The activity is null once the fragment is detached, and then the tap does
                // nothing.
                activity?.openFile(it)
            } else {
                pushDirFile(File(it.path))
            }
        }

        // The dialog's completion callback reloads the folder, so renamed or deleted entries show
        // up.
        adapter.menuOnClickAction = { fileBean ->
            showAskOperationDialog(fileBean) { refresh() }
        }
        requireView().findViewById<LinearLayout>(R.id.choiceFile).setOnClickListener {
            // The interceptor decides whether to ask for all-files access directly or after a
            // prompt; the request callback opens FindZipActivity only when every permission was
            // granted.
            XXPermissions.with(this)
                .permission("android.permission.MANAGE_EXTERNAL_STORAGE")
                .interceptor(object : IPermissionInterceptor {
                    override fun launchPermissionRequest(
                        activity: Activity,
                        allPermissions: List<String>,
                        callback: OnPermissionCallback?
                    ) {
                        // Already granted skips the explanation dialog and goes straight to the
                        // request.
                        if (XXPermissions.isGranted(activity, allPermissions)) {
                            PermissionFragment.launch(activity, ArrayList(allPermissions), this, callback)
                        } else {
                            // Explain why storage access is needed before requesting it
                            AlertDialog.Builder(activity)
                                .setTitle("申请权限")
                                .setMessage("应用需要申请存储权限才能查看手机中的文件使用该功能，是否需要申请存储权限？")
                                .setPositiveButton("去申请") { _, _ ->
                                    PermissionFragment.launch(activity, ArrayList(allPermissions), this, callback)
                                }
                                .setNegativeButton("不使用了") { _, _ -> }
                                .show()
                        }
                    }
                })
                .request { permissions, allGranted ->
                    if (allGranted) startActivity(Intent(requireContext(), FindZipActivity::class.java))
                }
        }
    }

    internal fun refresh() {
        currentDir.value = currentDir.value
    }

    /**
     * Returns popDirFile's result, which ExtractFragment passes up to tell whether the back press
     * was consumed.
     */
    fun tryGoBack(): Boolean = popDirFile()

}
