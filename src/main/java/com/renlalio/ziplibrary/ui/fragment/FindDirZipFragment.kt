/*
 * Browses folders starting at the external storage root and lists subfolders and archives whose
 * names end with a CompressType label. A search key from the activity-scoped FindZipViewModel
 * filters that list. Navigation is delegated to FileStackImpl, whose currentDir LiveData drives
 * the listing: tapping a folder pushes it, and tryGoBack pops it. Each directory change rebuilds
 * listData and then re-posts inputKey, so the key observer is the single place that fills the
 * adapter and the empty view. Tapping an archive opens ExtractActivity with its path.
 */
package com.renlalio.ziplibrary.ui.fragment

import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renlalio.ziplibrary.R
import com.renlalio.ziplibrary.adapter.FindDirZipAdapter
import com.renlalio.ziplibrary.bean.FileBean
import com.renlalio.ziplibrary.compress.CompressType
import com.renlalio.ziplibrary.file.FileStack
import com.renlalio.ziplibrary.file.FileStackImpl
import com.renlalio.ziplibrary.model.FindZipViewModel
import com.renlalio.ziplibrary.ui.activity.ExtractActivity
import com.renlalio.ziplibrary.view.NotDataView
import java.io.File

class FindDirZipFragment : Fragment(R.layout.fragment_find_dir_zip), FileStack by FileStackImpl(MutableLiveData<File>()) {
    private val findZipViewModel by lazy {
        ViewModelProvider(requireActivity()).get(FindZipViewModel::class.java)
    }

    /**
     * Stays null until a directory is listed; until then the key observer shows an empty list.
     */
    private var listData: List<FileBean>? = null

    private val adapter by lazy {
        FindDirZipAdapter(emptyList())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        pushDirFile(Environment.getExternalStorageDirectory())

        requireView().findViewById<RecyclerView>(R.id.findDirRecycler)
            .run {
                layoutManager = LinearLayoutManager(requireContext())
                adapter = this@FindDirZipFragment.adapter
            }

        currentDir.observe(viewLifecycleOwner) {
            // Null or non-directory values are ignored, so the previous listing stays on screen.
            if (it != null && it.isDirectory) {
                requireView().findViewById<TextView>(R.id.currentPath).text = it.absolutePath
                // listFiles returns null for an unreadable directory; listData then keeps the old
                // entries while the path label already shows the new folder.
                val files = it.listFiles()
                if (files != null) {
                    // keep folders and supported archives, skip hidden entries
                    listData = files
                        .filter { file ->
                            file.isDirectory || CompressType.values()
                                .any { type ->
                                    file.name.endsWith(type.label, true)
                                }
                        }
                        .filter { file ->
                            file.name.firstOrNull() != '.'
                        }
                        .map { file -> FileBean(file) }
                        .sortedBy { fileBean -> fileBean.fileName }

                    // re-apply the current search key to the new listing
                    findZipViewModel.inputKey.value = findZipViewModel.inputKey.value
                }
            }
        }

        // A null or empty key shows the whole listing; otherwise the match is a case-insensitive
        // substring, so the key "bak" keeps "Backup".
        findZipViewModel.inputKey.observe(viewLifecycleOwner) { key ->
            (listData?.filter { bean ->
                if (key.isNullOrEmpty()) true else bean.fileName.contains(key, true)
            } ?: emptyList())
                .let {
                    requireView().findViewById<NotDataView>(R.id.notDataView).setNotData(it.isEmpty())
                    adapter.setData(it)
                }
        }

        initListener()
    }

    private fun initListener() {
        adapter.setItemOnClickListener {
            if (it.isDir) {
                // Pushing the folder changes currentDir, which triggers the listing observer
                // above.
                pushDirFile(File(it.path))
            } else if (it.isFile) {
                startActivity(
                    ExtractActivity.getIntent(requireContext(), it.path)
                )
            }
        }
    }

    /**
     * Delegates to popDirFile from FileStack and returns its Boolean result.
     */
    fun tryGoBack(): Boolean {
        return popDirFile()
    }
}
