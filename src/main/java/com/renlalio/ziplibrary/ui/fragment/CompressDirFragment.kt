/*
 * Shows the files and folders under CompressManagement.COMPRESS_DEF_PATH as a list, and uses a
 * directory stack from FileStackImpl to move between folders. The stack's currentDir LiveData
 * drives the screen. Each value it emits is copied into the shared DirViewModel, listed newest
 * first and handed to the adapter, and refresh re-emits the same value to repeat that work.
 * Tapping a file opens ExtractActivity, tapping a folder pushes it onto the stack, and tryGoBack
 * pops it. The choiceFile button checks the all-files storage permission and, from Android R on,
 * the DocumentFileUtil folder grant before opening ChoiceFileActivity, and onActivityResult
 * resumes that flow once the grant returns.
 */
package com.renlalio.ziplibrary.ui.fragment

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hjq.permissions.IPermissionInterceptor
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.PermissionFragment
import com.hjq.permissions.XXPermissions
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.filevisit.DocumentFileUtil
import com.renlalio.baselibrary.utils.SPUtil
import com.renlalio.baselibrary.utils.toast
import com.renlalio.ziplibrary.R
import com.renlalio.ziplibrary.adapter.CompressListAdapter
import com.renlalio.ziplibrary.bean.FileBean
import com.renlalio.ziplibrary.compress.CompressManagement
import com.renlalio.ziplibrary.file.FileStack
import com.renlalio.ziplibrary.file.FileStackImpl
import com.renlalio.ziplibrary.model.DirViewModel
import com.renlalio.ziplibrary.model.TouchViewModel
import com.renlalio.ziplibrary.showAskOperationDialog
import com.renlalio.ziplibrary.ui.activity.ChoiceFileActivity
import com.renlalio.ziplibrary.ui.activity.ExtractActivity
import com.renlalio.ziplibrary.view.NotDataView
import java.io.File

/**
 * 压缩包工具
 */
class CompressDirFragment : Fragment(R.layout.fragment_compress_dir_list),
    FileStack by FileStackImpl(MutableLiveData()) {
    companion object {
        /**
         * Request code for the DocumentFileUtil folder grant; onActivityResult matches it to
         * resume the choose-file flow.
         */
        private const val REQUEST_DIR_CODE = 0x3E0
        /**
         * Preference flag that defaults to true. It is set to false the first time yindao runs, so
         * yindaoGroup is made visible at most once.
         */
        private const val FIRST_KEY = "com_fragment_first_k"
    }

    private val dirPageViewModel: DirViewModel by lazy {
        // The key is CompressFragment's, so this page shares its activity-scoped DirViewModel and
        // keeps it apart from other DirViewModel instances there.
        ViewModelProvider(requireActivity()).get(CompressFragment.DIR_VIEW_MODEL_KEY, DirViewModel::class.java)
    }
    /**
     * Starts empty; only the currentDir observer fills it.
     */
    private val adapter: CompressListAdapter by lazy {
        CompressListAdapter(emptyList())
    }
    /**
     * Activity-scoped, so any component of the same activity that posts to removeView can hide
     * yindaoGroup here.
     */
    private val touchViewModel: TouchViewModel by lazy {
        ViewModelProvider(requireActivity()).get(TouchViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The stack lives on the fragment instance, not the view. This check seeds the root only
        // on the first view creation, so a recreated view keeps the folder the user was in.
        if (stackDirSize == 0) pushDirFile(File(CompressManagement.COMPRESS_DEF_PATH))
        initListener()

        requireView().findViewById<RecyclerView>(R.id.compressRecycler).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.compressRecycler).adapter = adapter
        currentDir.observe(viewLifecycleOwner) { dir ->
            dirPageViewModel.currentDir.value = dir
            if (dir == null || !dir.isDirectory) return@observe; //当前目录都是空的了，我们也没有什么参考对象了
            // The empty view also shows when listFiles returns null, as it does for an unreadable
            // folder.
            requireView().findViewById<NotDataView>(R.id.notDataView).setNotData(!(dir.listFiles()?.isNotEmpty() ?: false))
            // A stack size of one or less means the root folder is showing, so the empty text
            // differs from the one for a nested folder.
            if (stackDirSize <= 1) {
                //栈中只有根目录时显示暂无数据
                requireView().findViewById<NotDataView>(R.id.notDataView).setTipText("暂无数据")
            } else {
                requireView().findViewById<NotDataView>(R.id.notDataView).setTipText("文件夹为空")
            }
            // Sorting by the negated time puts the newest file first: times 100 and 200 become
            // -100 and -200, so 200 comes first. A null listing becomes an empty list.
            val files = dir.listFiles()?.map { FileBean(it) }?.sortedBy { -it.lastModifyTime }
                ?.let { ArrayList(it) }
                ?: emptyList()
            adapter.setData(files)
        }
        touchViewModel.removeView.observe(viewLifecycleOwner) {
            // Only an explicit true hides the group; null or false emissions are ignored.
            if (it != true) return@observe
            if (requireView().findViewById<View>(R.id.yindaoGroup).visibility != View.GONE) {
                requireView().findViewById<View>(R.id.yindaoGroup).visibility = View.GONE
            }
        }
        yindao()
    }

    private fun yindao() {
        // On the "_oppo" channel the flag is cleared without making yindaoGroup visible.
        if (BaseConstant.channel == "_oppo") {
            SPUtil.getInstance().putBoolean(FIRST_KEY, false)
        } else if (SPUtil.getInstance().getBoolean(FIRST_KEY, true)) {
            requireView().findViewById<View>(R.id.yindaoGroup).visibility = View.VISIBLE
            SPUtil.getInstance().putBoolean(FIRST_KEY, false)
            // The button forwards to choiceFile, so it goes through the same permission checks.
            requireView().findViewById<View>(R.id.yindaoBtn).setOnClickListener { requireView().findViewById<View>(R.id.choiceFile).performClick() }
        } else {
            requireView().findViewById<View>(R.id.yindaoGroup).visibility = View.GONE
        }
    }

    private fun initListener() {
        adapter.itemOnClickAction = { bean ->
            if (bean.isFile) {
                startActivity(ExtractActivity.getIntent(requireContext(), bean.path))
            } else {
                pushDirFile(File(bean.path))
            }
        }
        // Once the dialog's operation completes, refresh re-lists the current folder to show the
        // change.
        adapter.menuOnClickAction = {
            showAskOperationDialog(it) {
                refresh()
            }
        }
        requireView().findViewById<View>(R.id.choiceFile).setOnClickListener {
            if (XXPermissions.isGranted(
                    BaseConstant.context, "android.permission.MANAGE_EXTERNAL_STORAGE"
                )
            ) {
                // Holding the all-files permission is not enough from Android R on. Without the
                // DocumentFileUtil grant, a dialog asks for it, and choosing cancel still opens
                // ChoiceFileActivity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !DocumentFileUtil.isDataDirPermission(
                        requireContext()
                    )
                ) {
                    val builder = AlertDialog.Builder(requireContext())
                        .setMessage("由于系统升级，应用部分功能无法使用，需要授权使用手机的文件夹，是否前去授权").setTitle("申请权限")
                        .setPositiveButton(
                            "去申请"
                        ) { _, _ -> DocumentFileUtil.requestDataDocument(this, REQUEST_DIR_CODE) }
                        .setNegativeButton(
                            "取消"
                        ) { _, _ ->
                            startActivity(
                                Intent(
                                    requireContext(), ChoiceFileActivity::class.java
                                )
                            )
                        }
                    builder.show()
                } else {
                    startActivity(Intent(requireContext(), ChoiceFileActivity::class.java))
                }
            } else {
                //获取存储权限
                XXPermissions.with(this).permission("android.permission.MANAGE_EXTERNAL_STORAGE")
                    .interceptor(object : IPermissionInterceptor {
                        // If the permissions are already granted, the request launches at once.
                        // Otherwise a dialog explains it first, and its negative button does
                        // nothing, so the callback is never called.
                        override fun launchPermissionRequest(
                            activity: Activity, allPermissions: MutableList<String>,
                            callback: OnPermissionCallback
                        ) {
                            if (XXPermissions.isGranted(activity, allPermissions)) {
                                PermissionFragment.launch(
                                    activity, ArrayList(allPermissions), this, callback
                                )
                            } else {
                                AlertDialog.Builder(activity).setTitle("申请权限")
                                    .setMessage("应用需要申请存储权限才能查看手机中的文件使用该功能，是否需要申请存储权限？")
                                    .setPositiveButton(
                                        "去申请"
                                    ) { _, _ ->
                                        PermissionFragment.launch(
                                            activity, ArrayList(allPermissions), this, callback
                                        )
                                    }.setNegativeButton("不使用了") { _, _ -> }.show()
                            }
                        }
                    }).request { permissions, allGranted ->
                        if (allGranted) {
                            // Opens only when every permission is granted; a denial leaves the
                            // user on this page with no message.
                            startActivity(
                                Intent(
                                    requireContext(), ChoiceFileActivity::class.java
                                )
                            )
                        }
                    }
            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // A null result means no folder was granted. The flow then falls back to
            // ChoiceFileActivity and shows a failure toast.
            REQUEST_DIR_CODE -> if (data != null) {
                DocumentFileUtil.onActivityResult(this, data)
                if (DocumentFileUtil.isDataDirPermission(requireContext())) {
                    // Clicking again re-runs the checks; with the grant now present, it reaches
                    // ChoiceFileActivity directly.
                    requireView().findViewById<View>(R.id.choiceFile).performClick()
                }
            } else {
                startActivity(Intent(requireContext(), ChoiceFileActivity::class.java))
                toast("授权失败")
            }
        }
    }


    override fun onResume() {
        super.onResume()
        // Re-lists the folder so that files changed while the page was hidden show up.
        refresh()
    }

    /**
     * 刷新当前页面
     */
    fun refresh() {
        // MutableLiveData notifies observers even when the value is unchanged, so this re-runs the
        // currentDir observer; it must be called on the main thread.
        currentDir.value = currentDir.value
    }

    /**
     * Hands the stack's popDirFile result back unchanged.
     */
    fun tryGoBack(): Boolean {
        return popDirFile()
    }
}
