/*
 * Shows the files of one FileManager.FileType in a list where the user can select files for
 * compression, open a file, or preview pictures. getInstance stores the type's enum name in the
 * arguments, and the lazy type property parses it back. The adapter receives allSelectFile from
 * the activity-scoped TotalFileViewModel, and the compress button also goes through that view
 * model. onViewCreated attaches the RecyclerView, starts type.scan(), shows a loading dialog, and
 * then observes type.data. Each emission of type.data closes the dialog and refreshes the list and
 * the empty view.
 */
package com.renlalio.ziplibrary.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renlalio.baselibrary.dialog.loaddialog.LoadingDialog
import com.renlalio.ziplibrary.R
import com.renlalio.ziplibrary.adapter.FileItemAdapter
import com.renlalio.ziplibrary.bean.FileBean
import com.renlalio.ziplibrary.file.FileManager
import com.renlalio.ziplibrary.model.TotalFileViewModel
import com.renlalio.ziplibrary.openFile
import com.renlalio.ziplibrary.view.NotDataView

class FileFragment : Fragment(R.layout.fragment_file) {

    companion object {
        /**
         * Only the enum name goes into the arguments, so the type can be read back after the
         * fragment is recreated.
         */
        fun getInstance(type: FileManager.FileType): Fragment {
            return FileFragment().apply {
                arguments = Bundle().apply {
                    putString(TYPE_KEY, type.name)
                }
            }
        }

        private const val TYPE_KEY = "type_key"
    }

    /**
     * Scoped to the host activity, so every fragment in that activity gets the same instance.
     */
    private val totalFileViewModel by lazy {
        ViewModelProvider(requireActivity()).get(TotalFileViewModel::class.java)
    }

    private val type by lazy {
        // With no arguments, the first FileType constant is used; valueOf throws
        // IllegalArgumentException for a name that is not a constant.
        FileManager.FileType.valueOf(arguments?.getString(TYPE_KEY) ?: FileManager.FileType.values().first().name)
    }

    private val adapter by lazy {
        FileItemAdapter(emptyList())
            .apply {
                // Set when the adapter is first accessed, so the selection collection is in place
                // before any rows bind.
                allSelectFile = totalFileViewModel.allSelectFile
            }
    }

    private val loadingDialog by lazy {
        LoadingDialog(requireContext()).apply {
            setTitleText("加载中...")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.fileRecyclerView)
            .run {
                layoutManager = LinearLayoutManager(requireContext())
                adapter = this@FileFragment.adapter
            }

        // The scan starts before the observer is attached; the dialog stays up until the first
        // value of type.data reaches the observer.
        type.scan()

        loadingDialog.show()

        type.data.observe(viewLifecycleOwner) {
            requireView().findViewById<NotDataView>(R.id.notDataView).setNotData(it.isEmpty())
            loadingDialog.dismiss()
            adapter.setData(it)
        }

        initListener()
    }

    private fun initListener() {
        requireView().findViewById<LinearLayout>(R.id.selectType).visibility = View.GONE

        requireView().findViewById<TextView>(R.id.startYasuo).setOnClickListener {
            totalFileViewModel.startCompressActivity(requireContext())
        }

        // Keeps the "select all" row highlighted to match the adapter's selection state.
        adapter.allSelectState
            .observe(viewLifecycleOwner) {
                requireView().findViewById<LinearLayout>(R.id.allSelect).isSelected = it
            }

        adapter.setItemOnClickListener {
            // Pictures open a preview over all pictures in the current list, not only the tapped
            // one.
            if (it.isPicture) {
                val pictureList = adapter.getData()
                    .filter { bean ->
                        bean.isPicture
                    }

                val position = pictureList.indexOf(it)
                // indexOf gives -1 when the bean is not in the filtered list, so the preview falls
                // back to the first picture; tapping the third picture gives position 2.
                val targetPosition = if (position in pictureList.indices) position else 0

                showPreviewPhoto(pictureList, targetPosition)
            } else {
                activity?.openFile(it)
            }
        }

        requireView().findViewById<LinearLayout>(R.id.allSelect)
            .setOnClickListener {
                // The row's selected flag is flipped first, and the new value decides between
                // selecting all and clearing the selection.
                it.isSelected = !it.isSelected
                if (it.isSelected) {
                    adapter.selectAll()
                } else {
                    adapter.cancelSelect()
                }
            }
    }
}
