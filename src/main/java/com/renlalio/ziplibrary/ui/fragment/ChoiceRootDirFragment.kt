/*
 * Browses external storage one directory at a time, starting from the storage root each time the
 * view is created. Directory history comes from the FileStack delegate: folder clicks call
 * pushDirFile, the preDir button and tryGoBack call popDirFile, and the observer on currentDir
 * redraws the list from whichever directory it emits. The adapter receives the activity-scoped
 * TotalFileViewModel's allSelectFile, and the same ViewModel starts compression when startYasuo is
 * tapped.
 */
package com.renlalio.ziplibrary.ui.fragment

import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renlalio.baselibrary.utils.toast
import com.renlalio.ziplibrary.R
import com.renlalio.ziplibrary.adapter.CompressItemAdapter
import com.renlalio.ziplibrary.bean.FileBean
import com.renlalio.ziplibrary.file.FileStack
import com.renlalio.ziplibrary.file.FileStackImpl
import com.renlalio.ziplibrary.model.TotalFileViewModel
import com.renlalio.ziplibrary.openFile
import com.renlalio.ziplibrary.view.NotDataView
import java.io.File

/**
 * Each fragment instance delegates its FileStack members to its own FileStackImpl built on a fresh
 * MutableLiveData.
 */
class ChoiceRootDirFragment : Fragment(R.layout.fragment_choice_root_dir),FileStack by FileStackImpl(MutableLiveData()) {

    /**
     * Activity-scoped, so fragments of the same activity share this instance; lazy, so
     * requireActivity is only called once the fragment is attached.
     */
    private val totalFileViewModel by lazy {
        ViewModelProvider(requireActivity()).get(TotalFileViewModel::class.java)
    }

    private val adapter by lazy {
        CompressItemAdapter(emptyList()).also{
            it.allSelectFile = totalFileViewModel.allSelectFile
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 拿到默认的外部存储
        val defaultDir = Environment.getExternalStorageDirectory()
        // Runs on every view creation, so coming back to this fragment from the back stack pushes
        // the storage root again.
        pushDirFile(defaultDir)
        requireView().findViewById<RecyclerView>(R.id.choiceFileRecycler).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.choiceFileRecycler).adapter = adapter

        currentDir.observe(viewLifecycleOwner) { dir ->
            if(dir?.isDirectory == true) {
                requireView().findViewById<TextView>(R.id.currentPath).text = dir.absolutePath
                dir.listFiles()?.map {
                    FileBean(it)
                }?.run {
                    // Example: entries b.txt, .git, src, a.txt are shown as src, .git, a.txt,
                    // b.txt, because non-files come first with dot-prefixed ones after the rest,
                    // then files; sortedBy compares names case-sensitively.
                    val groups = this.groupBy {
                        it.isFile
                    }
                    val files = groups[true]?.sortedBy { it.fileName } ?: listOf()
                    val otherFiles = groups[false] ?: listOf()

                    val normalFiles = otherFiles.filter { it.fileName.firstOrNull() != '.' }.sortedBy { it.fileName }
                    val dotFiles = otherFiles.filter { it.fileName.firstOrNull() == '.' }.sortedBy { it.fileName }
                    val showFiles = arrayListOf<FileBean>().also {
                        it.addAll(normalFiles)
                        it.addAll(dotFiles)
                        it.addAll(files)
                    }
                    requireView().findViewById<NotDataView>(R.id.notDataView).setNotData(showFiles.isEmpty())
                    adapter.setData(showFiles)
                }
            }
        }
        initListener()
    }

    private fun initListener() {
        adapter.setItemOnClickListener {
            // Entries that are neither a directory nor a file do nothing when clicked.
            if(it.isDir) {
                pushDirFile(File(it.path))
            } else if(it.isFile) {
                activity?.openFile(it)
            }
        }
        requireView().findViewById<LinearLayout>(R.id.selectType).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.allSelect).visibility = View.GONE

        requireView().findViewById<TextView>(R.id.startYasuo).setOnClickListener {
            totalFileViewModel.startCompressActivity(requireContext())
        }
        requireView().findViewById<LinearLayout>(R.id.preDir).setOnClickListener {
            // 返回
            if(!popDirFile()) {
                toast("没有上一级目录了")
            }
        }
    }
    // 返回上一级目录
    // 成功了那么就不退出， 否者那就就不管了
    // 不然那就是不消费 弹出到 其他处理去吧
    fun tryGoBack():Boolean = popDirFile()
}
