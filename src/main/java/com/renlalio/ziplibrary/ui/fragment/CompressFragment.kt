/*
 * Hosts a screen that swaps two panes inside contentViewGroup: a directory browser
 * (CompressDirFragment) and an operation pane (CompressOperationFragment). currentFragment records
 * which pane is showing. The editing button, cancelEdit and tryGoBack all switch panes through
 * setEditState, which sets the toolbar visibilities and then passes the pane, the full list and
 * the container to showFragment. Both view models are scoped to the activity. A true removeView
 * value from TouchViewModel hides the yindao overlay.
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

import com.renlalio.baselibrary.utils.SPUtil
import com.renlalio.baselibrary.utils.toast
import com.renlalio.ziplibrary.R
import com.renlalio.ziplibrary.showFragment
import com.renlalio.ziplibrary.model.DirViewModel
import com.renlalio.ziplibrary.model.TouchViewModel
import com.renlalio.ziplibrary.ui.activity.QuestionActivity

class CompressFragment : Fragment(R.layout.fragment_compress) {




    /**
     * Activity scope means any other screen in the same activity that reads TouchViewModel sees
     * the same removeView value.
     */
    private val touchViewModel:TouchViewModel by lazy {
        ViewModelProvider(requireActivity()).get(TouchViewModel::class.java)
    }


    /**
     * The keyed lookup returns one DirViewModel per activity for DIR_VIEW_MODEL_KEY, separate from
     * any unkeyed DirViewModel; the same key is passed to CompressOperationFragment.getInstance.
     */
    private val dirPageViewModel: DirViewModel by lazy {
        ViewModelProvider(requireActivity()).get(DIR_VIEW_MODEL_KEY, DirViewModel::class.java)
    }

    private var currentFragment: Fragment? = null
    /**
     * The order is relied on: first() is the directory pane and last() is the operation pane in
     * the editing click, setEditState and the allSelectorEdit setup.
     */
    private val fragments: List<Fragment> by lazy {
        listOf(
            CompressDirFragment(),
            CompressOperationFragment.getInstance(DIR_VIEW_MODEL_KEY)
        )
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initListener()

        currentFragment = fragments.first()
        showFragment(
            currentFragment ?: return,
            fragments,
            requireView().findViewById<FrameLayout>(R.id.contentViewGroup)
        )

        // Only a true value hides the overlay; false or null leave it as it is. Observing through
        // viewLifecycleOwner stops updates once the view is destroyed.
        touchViewModel.removeView.observe(viewLifecycleOwner){ remove ->

            if (remove == true){
                if (requireView().findViewById<View>(R.id.yindao).visibility !=View.GONE){
                    requireView().findViewById<View>(R.id.yindao).visibility = View.GONE
                }
            }
        }

        yindao()
    }

    // Shows the guide overlay only the first time this screen is opened
    private fun yindao(){
        val sp = SPUtil.getInstance()
        // A missing key reads as true, so a fresh install shows the overlay. Writing false right
        // away sends every later opening to the else branch.
        if (sp.getBoolean(FIRST_KEY,true)){
            requireView().findViewById<View>(R.id.yindao).visibility = View.VISIBLE
            sp.putBoolean(FIRST_KEY,false)

        }else{
            requireView().findViewById<View>(R.id.yindao).visibility = View.GONE
        }
    }

    private fun initListener() {
        requireView().findViewById<ImageView>(R.id.question)
            .setOnClickListener {
                startActivity(Intent(requireContext(), QuestionActivity::class.java))
            }


        requireView().findViewById<ImageView>(R.id.editing).setOnClickListener {
            // A null current directory and a null listFiles result (not a directory, or an I/O
            // error) both count as 0, so edit mode is refused with a toast.
            val fileCount = dirPageViewModel.currentDir.value?.listFiles()?.size ?: 0
            if (fileCount <= 0) {
                toast("当前没有文件")
                return@setOnClickListener
            }
            // Acts as a toggle: pressing while the operation pane is showing leaves edit mode, and
            // any other state enters it.
            if (currentFragment == fragments.last()) {
                setEditState(false)
            } else {
                setEditState(true)
            }
        }
        requireView().findViewById<TextView>(R.id.cancelEdit)
            .setOnClickListener { setEditState(false) }

        (fragments.lastOrNull() as? CompressOperationFragment)?.setAllSelectorView(
            requireView().findViewById<LinearLayout>(R.id.allSelectorEdit),
            viewLifecycleOwner
        )

    }


    /**
     * Returns whether the back press was consumed. The directory pane decides for itself, the
     * operation pane always drops back to the directory and reports true, and a null pane returns
     * false so the caller handles it.
     */
    fun tryGoBack(): Boolean {
        return when (currentFragment) {
            is CompressDirFragment -> {
                (currentFragment as CompressDirFragment).tryGoBack()
            }
            is CompressOperationFragment -> {
                setEditState(false)
                true
            }
            else -> {
                false
            }
        }
    }

    /**
     * true shows allSelectorEdit and cancelEdit and hides editing and question; false reverses all
     * four and also calls onResume directly on the directory pane before showing it again.
     */
    private fun setEditState(state: Boolean) {
        if (state) {
            currentFragment = fragments.last()
            requireView().findViewById<LinearLayout>(R.id.allSelectorEdit).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.cancelEdit).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.editing).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.question).visibility = View.GONE

        } else {
            currentFragment = fragments.first()
            currentFragment?.onResume()
            requireView().findViewById<LinearLayout>(R.id.allSelectorEdit).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.cancelEdit).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.editing).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.question).visibility = View.VISIBLE

        }
        showFragment(
            currentFragment ?: return,
            fragments,
            requireView().findViewById<FrameLayout>(R.id.contentViewGroup)
        )
    }

    companion object {
        const val DIR_VIEW_MODEL_KEY = "CompressFragment"
        /**
         * Preference key for the first-run flag that yindao reads and clears.
         */
        private const val FIRST_KEY = "com_act_first_k"
    }
}
