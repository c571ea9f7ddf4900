/*
 * Shows a full-screen dialog for browsing directories under external storage and choosing one,
 * then hands the chosen path to onChoiceResult. Navigation is delegated to a FileStackImpl, and
 * the dialog observes its currentDir LiveData: each directory value rebuilds the adapter's list
 * and resets choicePath. The adapter reports back through three hooks. A parent click pops the
 * stack, a directory click pushes onto it, and choiceDirLiveData replaces choicePath with a
 * selected entry. The root is pushed in onCreateView, before the observers are attached in
 * onViewCreated.
 */
package com.renlalio.ziplibrary.dialog

import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renlalio.baselibrary.filevisit.FileR
import com.renlalio.baselibrary.utils.toast
import com.renlalio.ziplibrary.R
import com.renlalio.ziplibrary.adapter.ChoiceDialogAdapter
import com.renlalio.ziplibrary.bean.FileBean
import com.renlalio.ziplibrary.file.FileStack
import com.renlalio.ziplibrary.file.FileStackImpl
import java.io.File

/**
 * The delegate expression runs once per dialog instance, so each dialog gets its own
 * MutableLiveData and its own navigation history.
 */
class ChoiceDirDialog(private val title: String = "选择目录") : DialogFragment(),
    FileStack by FileStackImpl(MutableLiveData<File>()) {

    /**
     * Invoked with choicePath when the confirm button is pressed and currentDir holds a value. If
     * it is left null, nothing is reported.
     */
    var onChoiceResult: ((String) -> Unit)? = null

    private val adapter = ChoiceDialogAdapter()

    /**
     * Starts at the external storage root and is overwritten both by currentDir changes and by
     * adapter selections, so it holds whichever of the two happened last.
     */
    private var choicePath: String = Environment.getExternalStorageDirectory().absolutePath

    override fun onStart() {
        super.onStart()
        // The window and its decor view are both sized to fill the screen, and the decor's
        // background and padding are cleared, so the inflated layout supplies all visible framing.
        dialog?.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        dialog?.window?.decorView?.layoutParams = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        dialog?.window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
        dialog?.window?.decorView?.setPadding(0, 0, 0, 0)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.dialog_choice, container, false)
        // The observer registered later in onViewCreated receives the latest currentDir value once
        // the view lifecycle is active.
        pushDirFile(Environment.getExternalStorageDirectory())
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.choiceDirTitle).text = title
        requireView().findViewById<RecyclerView>(R.id.choiceDirView).layoutManager =
            LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.choiceDirView).adapter = adapter
        initListener()
    }

    private fun initListener() {
        currentDir.observe(viewLifecycleOwner) {
            // Null or non-directory values are ignored, which leaves the previous listing and
            // choicePath in place.
            if (it == null || !it.isDirectory) {
                return@observe
            }
            requireView().findViewById<TextView>(R.id.currentPath).text = it.absolutePath
            choicePath = it.absolutePath
            // listFiles returns null for an unreadable directory. The list is then left unchanged,
            // although the path label and choicePath have already moved.
            val files = it.listFiles()
            if (files != null) {
                // Keeps only directories whose names do not begin with a dot, sorted by name in
                // case-sensitive order, so Zeta comes before alpha.
                var dirs = files.filter { file ->
                    return@filter file != null && file.isDirectory && file.name.firstOrNull() != '.'
                }.sortedBy { file ->
                    return@sortedBy file.name
                }.map { file ->
                    return@map FileBean(FileR(file))
                }.toMutableList<FileBean?>()
                // A null first entry stands for the parent directory
                if (stackDirSize > 1) {
                    // Added only when the stack holds more than one directory, so the starting
                    // root shows no parent entry. Index 0 keeps that entry above the sorted list.
                    dirs.add(0, null)
                }
                adapter.setData(dirs)
            }
        }
        // A selection changes only choicePath, not currentDir. The next navigation resets
        // choicePath to the new directory.
        adapter.choiceDirLiveData.observe(viewLifecycleOwner) {
            choicePath = it.path
        }
        adapter.parentClick = {
            popDirFile()
        }
        adapter.dirClick = { fileBean ->
            val file = File(fileBean.path)
            if (file.exists() && file.isDirectory) {
                pushDirFile(file)
            } else {
                toast("选择的不是目录")
            }
        }
        requireView().findViewById<TextView>(R.id.cancel).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.sure).setOnClickListener {
            // The result is sent only when there is a current directory, but dismiss runs in
            // either case.
            if (currentDir.value?.absolutePath != null) {
                onChoiceResult?.invoke(choicePath)
            }
            dismiss()
        }
    }

}
