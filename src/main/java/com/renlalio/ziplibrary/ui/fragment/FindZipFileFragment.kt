/*
 * Shows the zip archives held by an activity-scoped view model as a list, newest first, and opens
 * the tapped archive in the extract screen. The observer set up in onViewCreated refreshes the
 * adapter and the empty-state view each time the view model's data changes, while initListener
 * links list clicks to the launch of ExtractActivity with the item's path.
 */
package com.renlalio.ziplibrary.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renlalio.ziplibrary.R
import com.renlalio.ziplibrary.adapter.FindZipFileAdapter
import com.renlalio.ziplibrary.model.FindZipViewModel
import com.renlalio.ziplibrary.ui.activity.ExtractActivity
import com.renlalio.ziplibrary.view.NotDataView

class FindZipFileFragment : Fragment(R.layout.fragment_find_file_zip) {

    /**
     * Scoped to the host activity, so every fragment of that activity that asks for
     * FindZipViewModel gets this same instance and its showZipFile data.
     */
    private val findZipViewModel : FindZipViewModel by lazy {
        ViewModelProvider(requireActivity()).get(FindZipViewModel::class.java)
    }
    private val findZipFileAdapter : FindZipFileAdapter by lazy {
        // Starts with no items; the showZipFile observer fills it through setData.
        FindZipFileAdapter(listOf())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.findFileZipRecycler).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.findFileZipRecycler).adapter = findZipFileAdapter
        // 订阅压缩包数据
        findZipViewModel.showZipFile.observe(viewLifecycleOwner){
            // An empty list shows the no-data view; a non-empty list hides it.
            requireView().findViewById<NotDataView>(R.id.notDataView).setNotData(it.isEmpty())
            // Sorting by the negated time gives descending order: times 100, 300 and 200 become
            // keys -100, -300 and -200, so the list shows 300, 200, 100.
            findZipFileAdapter.setData(it.sortedBy { bean-> -bean.lastModifyTime } )
        }
        // 初始化监听
        initListener()
    }

    private fun initListener() {
        findZipFileAdapter.setItemOnClickListener {
            // 打开压缩包
            startActivity(ExtractActivity.getIntent(requireContext(),it.path))
        }
    }

}
