/*
 * Shows one file category as a four-column grid with select-all and a selected count. The category
 * comes from the fragment arguments and is asked to scan. A loading dialog stays up until the
 * category's data LiveData emits, and that list then goes to the adapter. The adapter uses the
 * activity-scoped view model's selection set, and its select-all state and selected count drive
 * the header views.
 */
package com.renlalio.ziplibrary.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renlalio.baselibrary.dialog.loaddialog.LoadingDialog
import com.renlalio.ziplibrary.R
import com.renlalio.ziplibrary.adapter.PictureAdapter
import com.renlalio.ziplibrary.file.FileManager
import com.renlalio.ziplibrary.model.TotalFileViewModel

class PictureFragment : Fragment(R.layout.fragment_picture) {

    companion object {
        private const val TYPE_KEY = "type_key"
        /**
         * Stores the enum constant's name in the arguments so the lazy type field can restore it
         * later with valueOf.
         */
        fun getInstance(type: FileManager.FileType): Fragment {
            val fragment = PictureFragment()
            val bundle = Bundle()
            bundle.putString(TYPE_KEY, type.name)
            fragment.arguments = bundle
            return fragment
        }
    }

    private val totalFileViewModel: TotalFileViewModel by lazy {
        ViewModelProvider(requireActivity()).get(TotalFileViewModel::class.java)
    }
    private val pictureAdapter: PictureAdapter by lazy {
        PictureAdapter().apply {
            // The view model is fetched from the activity, so every fragment in that activity
            // reading allSelectFile gets this same object.
            allSelectFile = totalFileViewModel.allSelectFile
        }
    }
    private val type: FileManager.FileType by lazy {
        // With no arguments or no stored name, the first declared FileType is used.
        FileManager.FileType.valueOf(arguments?.getString(TYPE_KEY) ?: FileManager.FileType.values().first().name)
    }
    private val loadingDialog: LoadingDialog by lazy {
        LoadingDialog(requireContext()).apply {
            setTitleText("加载中...")
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.pictureRecyclerView).layoutManager = GridLayoutManager(requireContext(), 4)
        requireView().findViewById<RecyclerView>(R.id.pictureRecyclerView).adapter = pictureAdapter
        // Keeps the header toggle in step when the adapter changes its own select-all state.
        pictureAdapter.allSelectState.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<LinearLayout>(R.id.allSelect).isSelected = it
        })
        // Starts the scan before observing; if data already holds a value, the observer fires at
        // once and closes the dialog right after it opens.
        type.scan()
        loadingDialog.show()
        type.data.observe(viewLifecycleOwner, Observer {
            loadingDialog.dismiss()
            pictureAdapter.setData(it)
        })
        pictureAdapter.selectFile.selectFileCount.observe(viewLifecycleOwner, Observer {
            // A null count is treated as zero, so the prompt text is shown.
            val count = it ?: 0
            if (count > 0) {
                requireView().findViewById<TextView>(R.id.choiceFileCount).isSelected = true
                requireView().findViewById<TextView>(R.id.choiceFileCount).text = "已选择 $count 个"
            } else {
                requireView().findViewById<TextView>(R.id.choiceFileCount).isSelected = false
                requireView().findViewById<TextView>(R.id.choiceFileCount).text = "请选择"
            }
        })
        initListener()
    }


    private fun initListener() {
        requireView().findViewById<LinearLayout>(R.id.selectType).setOnClickListener {

        }
        requireView().findViewById<LinearLayout>(R.id.allSelect).setOnClickListener {
            // Flips the header first, then selects all when it is now selected and clears all
            // selections otherwise.
            it.isSelected = !it.isSelected
            if (it.isSelected) {
                pictureAdapter.selectAll()
            } else {
                pictureAdapter.cancelSelect()
            }
        }

    }

}
