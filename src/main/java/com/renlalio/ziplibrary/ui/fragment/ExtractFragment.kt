/*
 * A screen that hosts two child pages in contentViewGroup: the folder browser and a
 * CompressOperationFragment for editing. The edit page is built with the same DirViewModel key, so
 * both see the folder being browsed. currentFragment records which page is active. setEditState
 * swaps that page, toggles the header controls and shows the result through showFragment. Back
 * presses go through tryGoBack, which either lets the browser step up a folder or leaves edit
 * mode.
 */
package com.renlalio.ziplibrary.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.renlalio.baselibrary.utils.toast
import com.renlalio.ziplibrary.R
import com.renlalio.ziplibrary.model.DirViewModel
import com.renlalio.ziplibrary.showFragment
import com.renlalio.ziplibrary.ui.activity.QuestionActivity

class ExtractFragment : Fragment(R.layout.fragment_extract) {
    companion object {
        const val DIR_VIEW_MODEL_KEY = "ExtractFragment"
    }

    /**
     * Assigned in onViewCreated; tryGoBack and setEditState must not run before that, or the
     * lateinit access throws.
     */
    private lateinit var currentFragment: Fragment
    private val dirPageViewModel by lazy {
        ViewModelProvider(requireActivity()).get(
            DIR_VIEW_MODEL_KEY,
            DirViewModel::class.java
        )
    }
    /**
     * The lazy list keeps the same child instances for the fragment's lifetime; the code depends
     * on the browser being first() and the edit page last().
     */
    private val fragments: List<Fragment> by lazy {
        listOf(
            ExtractDirFragment(),
            CompressOperationFragment.getInstance(DIR_VIEW_MODEL_KEY)
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initListener()
        currentFragment = fragments.first()
        showFragment(currentFragment, fragments, requireView().findViewById<FrameLayout>(R.id.contentViewGroup))
    }

    private fun initListener() {
        requireView().findViewById<ImageView>(R.id.question).setOnClickListener {
            startActivity(Intent(requireContext(), QuestionActivity::class.java))
        }
        requireView().findViewById<ImageView>(R.id.editing).setOnClickListener {
            // A null folder or unreadable listing counts as zero entries, so edit mode is refused
            // with a toast.
            val isEmpty = (dirPageViewModel.currentDir.value?.listFiles()?.size ?: 0) <= 0
            if (isEmpty) {
                toast("当前没有文件")
            } else {
                // The edit button toggles: pressing it on the edit page closes editing, otherwise
                // it opens.
                if (currentFragment == fragments.last()) {
                    setEditState(isOpen = false)
                } else {
                    setEditState(isOpen = true)
                }
                showFragment(currentFragment, fragments, requireView().findViewById<FrameLayout>(R.id.contentViewGroup))
            }
        }
        requireView().findViewById<TextView>(R.id.cancelEdit).setOnClickListener {
            setEditState(isOpen = false)
        }
        // The safe cast leaves the select-all wiring out if the last page is not a
        // CompressOperationFragment; it is tied to this view's lifecycle.
        val compressFragment = fragments.lastOrNull() as? CompressOperationFragment
        compressFragment?.setAllSelectorView(requireView().findViewById<LinearLayout>(R.id.allSelectorEdit), viewLifecycleOwner)
    }

    fun tryGoBack(): Boolean {
        // Inside edit mode a back press only closes editing and reports it as consumed.
        return when (currentFragment) {
            is ExtractDirFragment -> (currentFragment as ExtractDirFragment).tryGoBack()
            is CompressOperationFragment -> {
                setEditState(isOpen = false)
                true
            }
            else -> false
        }
    }

    private fun setEditState(isOpen: Boolean) {
        if (isOpen) {
            currentFragment = fragments.last()
            requireView().findViewById<LinearLayout>(R.id.allSelectorEdit).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.cancelEdit).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.editing).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.question).visibility = View.GONE
        } else {
            currentFragment = fragments.first()
            // Calling the browser's onResume re-posts its folder, so the list reloads after edits.
            currentFragment.onResume()
            requireView().findViewById<LinearLayout>(R.id.allSelectorEdit).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.cancelEdit).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.editing).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.question).visibility = View.VISIBLE
        }
        showFragment(currentFragment, fragments, requireView().findViewById<FrameLayout>(R.id.contentViewGroup))
    }
}
