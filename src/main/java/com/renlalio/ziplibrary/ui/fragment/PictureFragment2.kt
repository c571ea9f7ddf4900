/*
 * Shows a four-column grid of either pictures or videos, chosen by a boolean argument, and lets
 * the user select files, switch between file groups and start compression. The grid's
 * PictureAdapter stores its selections in allSelectFile of the activity-scoped TotalFileViewModel,
 * so every fragment of the same activity shares that selection. Each time FileUtil's picture or
 * video LiveData emits, the grid is refilled and dataGroup is rebuilt as an "all" entry followed
 * by one entry per group. The bottom-sheet picker reads dataGroup and swaps the grid's data.
 * initListener runs at the end of onViewCreated because every listener finds its views through
 * requireView.
 */
package com.renlalio.ziplibrary.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.renlalio.baselibrary.dialog.loaddialog.LoadingDialog
import com.renlalio.ziplibrary.R
import com.renlalio.ziplibrary.adapter.PictureAdapter
import com.renlalio.ziplibrary.adapter.SelectorImgTypAdapter
import com.renlalio.ziplibrary.bean.SelectorImageBean
import com.renlalio.ziplibrary.file.FileUtil
import com.renlalio.ziplibrary.model.TotalFileViewModel
import com.renlalio.ziplibrary.openFile
import com.renlalio.ziplibrary.view.NotDataView

class PictureFragment2 : Fragment(R.layout.fragment_picture) {
    companion object {
        private const val PHOTO_AND_VIDEO_KEY = "photo_and_video"

        /**
         * The flag goes into the arguments bundle rather than a field, so it survives fragment
         * recreation; true gives the picture list and false the video list.
         */
        fun getInstance(showPhotos: Boolean): Fragment {
            return PictureFragment2().apply {
                arguments = Bundle()
                    .apply { putBoolean(PHOTO_AND_VIDEO_KEY, showPhotos) }
            }
        }
    }

    /**
     * The provider is scoped to the activity rather than this fragment, so every fragment in the
     * activity gets the same instance and the same selection state.
     */
    private val totalFileViewModel: TotalFileViewModel by lazy {
        ViewModelProvider(requireActivity()).get(TotalFileViewModel::class.java)
    }
    // true lists pictures, false lists videos
    private val isPhoto: Boolean by lazy {
        // With no arguments at all this defaults to pictures, but a bundle that lacks the key
        // gives false from getBoolean and therefore shows videos.
        arguments?.getBoolean(PHOTO_AND_VIDEO_KEY) ?: true
    }
    private val pictureAdapter: PictureAdapter by lazy {
        // Passing the view model's allSelectFile to the adapter puts its selections into the
        // shared collection instead of state that belongs only to the adapter.
        PictureAdapter().apply { allSelectFile = totalFileViewModel.allSelectFile }
    }
    private val loadingDialog:LoadingDialog by lazy { LoadingDialog(requireContext()) .apply { setTitleText("加载中...") } }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.pictureRecyclerView).layoutManager =
            GridLayoutManager(requireContext(), 4)
        requireView().findViewById<RecyclerView>(R.id.pictureRecyclerView).adapter = pictureAdapter

        // Mirrors the adapter's all-selected flag onto the select-all toggle.
        pictureAdapter.allSelectState
            .observe(viewLifecycleOwner) {
                requireView().findViewById<LinearLayout>(R.id.allSelect).isSelected = it
            }

        // The loading dialog is shown before the observer is attached, so a value that LiveData
        // already holds and delivers at once still dismisses it.
        FileUtil.initPicAndVideoDir()
        loadingDialog.show()

        (if (isPhoto) FileUtil.allPictureFile else FileUtil.allVideoFile)
            .observe(viewLifecycleOwner) {
                requireView().findViewById<NotDataView>(R.id.notDataView)
                    .setNotData(it.isEmpty())
                loadingDialog.dismiss()
                pictureAdapter.setData(it)
                // dataGroup is cleared and rebuilt on every emission, so the picker never shows
                // stale groups; the first entry starts marked as selected.
                dataGroup.clear()
                when (isPhoto) {
                    true -> {
                        dataGroup.add(
                            SelectorImageBean(
                                "全部图片",
                                FileUtil.allPictureFile.value ?: emptyList()
                            ).apply { isSelector = true }
                        )
                        // Each pair gives its first element's name as the label and its second
                        // element as that group's file list.
                        dataGroup.addAll(FileUtil.pictureFile.map { SelectorImageBean(it.first.name, it.second) })
                    }
                    false -> {
                        dataGroup.add(
                            SelectorImageBean(
                                "全部视频",
                                FileUtil.allVideoFile.value ?: emptyList()
                            ).apply { isSelector = true }
                        )
                        dataGroup.addAll(FileUtil.videoFile.map { SelectorImageBean(it.first.name, it.second) })
                    }
                }
                // Index 0 always exists here because both branches add the "all" entry first.
                requireView().findViewById<TextView>(R.id.typeImgName).text = dataGroup[0].label
            }
        pictureAdapter.selectFile
            .selectFileCount
            .observe(viewLifecycleOwner) {
                if (it ?: 0 > 0) {
                    requireView().findViewById<TextView>(R.id.choiceFileCount).apply {
                        isSelected = true
                        text = "已选择 $it 个"
                    }
                } else {
                    requireView().findViewById<TextView>(R.id.choiceFileCount).apply {
                        isSelected = false
                        text = "请选择"
                    }
                }
            }
        initListener()
    }

    /**
     * The field is declared after onViewCreated in the source, but it is initialized during
     * construction, before any lifecycle callback reads it.
     */
    private val dataGroup = mutableListOf<SelectorImageBean>()
    private fun initListener() {
        requireView().findViewById<LinearLayout>(R.id.selectType)
            .setOnClickListener {
                showTypeImageDialog(dataGroup)
            }

        // The toggle flips its selected state first and then acts on the new value: newly selected
        // selects every item, otherwise the selection is cleared.
        requireView().findViewById<LinearLayout>(R.id.allSelect).setOnClickListener {
            it.isSelected = !it.isSelected
            when (it.isSelected) {
                true -> pictureAdapter.selectAll()
                else -> pictureAdapter.cancelSelect()
            }
        }
        pictureAdapter.setItemOnClickListener {
            // Pictures open in the in-app pager at the clicked item; videos go to openFile on the
            // hosting activity, and nothing happens if the fragment is detached.
            when (isPhoto) {
                true -> {
                    val data = pictureAdapter.getData()
                    // indexOf returns -1 when the clicked item is not in the current data, so the
                    // check falls back to page 0; for example, with 5 items and position -1 the
                    // first photo opens.
                    val position = data.indexOf(it)
                    showPreviewPhoto(
                        data, when (position >= 0 && position < data.size) {
                            true -> position
                            else -> 0
                        }
                    )
                }
                else -> activity?.openFile(it) {}
            }
        }
        requireView().findViewById<TextView>(R.id.startYasuo).setOnClickListener {
            totalFileViewModel.startCompressActivity(requireContext())
        }
    }

    /**
     * Builds a bottom sheet that lists the groups. Picking one replaces the grid's data with that
     * group's files, moves the selection mark to the new entry, updates the header label and
     * closes the sheet.
     */
    private fun showTypeImageDialog(list: List<SelectorImageBean>) {
        val dialog = BottomSheetDialog(requireContext())
        val view = RecyclerView(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        dialog.setContentView(view)
        view.setBackgroundColor(Color.parseColor("#F9F9F9"))
        view.layoutManager = LinearLayoutManager(requireContext())
        val adapter = SelectorImgTypAdapter(list)
            .apply {
                setItemOnClickListener {
                    pictureAdapter.setData(it.files)
                    it.isSelector = true
                    // The old flag is cleared only when a different entry was picked, so tapping
                    // the current entry again keeps it marked.
                    if (preSelectorItem != it) preSelectorItem?.isSelector = false
                    preSelectorItem = it
                    requireView().findViewById<TextView>(R.id.typeImgName).text = it.label
                    dialog.dismiss()
                }
            }
        view.adapter = adapter
        // The arrow shows as selected while the sheet is open; the dismiss listener resets it
        // however the sheet closes, whether by a pick or by the user.
        requireView().findViewById<ImageView>(R.id.typeImgDown).isSelected = true
        dialog.setOnDismissListener {
            requireView().findViewById<ImageView>(R.id.typeImgDown).isSelected = false
        }
        dialog.show()
    }


}
