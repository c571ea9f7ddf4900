/*
 * Displays the label passed to newInstance in the contentText view and logs each view, start,
 * resume, pause and stop lifecycle callback through iLog.
 */
package com.renlalio.ziplibrary.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.renlalio.baselibrary.utils.iLog
import com.renlalio.ziplibrary.R

class ChoiceFileFragment : Fragment(R.layout.fragment_choice_file) {

    companion object {
        /**
         * Stores the label in the fragment arguments under the key "index", which onViewCreated
         * reads back.
         */
        fun newInstance(label: String) = ChoiceFileFragment().also {
            it.arguments = Bundle().also {
                it.putString("index", label)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // Falls back to "-1" both when the key is missing and when arguments itself is null.
        val text = arguments?.getString("index","-1") ?: "-1"
        requireView().findViewById<TextView>(R.id.contentText).text = text
        iLog("onViewCreated")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        iLog("onDestroyView")
    }

    override fun onStart() {
        super.onStart()
        iLog("onStart")
    }

    override fun onStop() {
        super.onStop()
        iLog("onStop")
    }

    override fun onResume() {
        super.onResume()
        iLog("onResume")
    }

    override fun onPause() {
        super.onPause()
        iLog("onPause")
    }
}
