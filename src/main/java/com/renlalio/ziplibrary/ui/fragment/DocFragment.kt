/*
 * Shows document files in a ViewPager with a tab for each type, each page being a FileFragment
 * filtered by a FileManager.FileType. The pager and the TabLayout are wired in onViewCreated, and
 * the tab labels come from the same array as the pages.
 */
package com.renlalio.ziplibrary.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.renlalio.ziplibrary.R
import com.renlalio.ziplibrary.file.FileManager

class DocFragment : Fragment(R.layout.fragment_qq_file) {

    /**
     * Seven page and title pairs, created once for each DocFragment. The array order sets the page
     * positions 0 to 6 and the tab order.
     */
    private val fragments by lazy {
        arrayOf(
            FileFragment.getInstance(FileManager.FileType.allDoc) to "所有",
            FileFragment.getInstance(FileManager.FileType.doc) to "DOC",
            FileFragment.getInstance(FileManager.FileType.pdf) to "PDF",
            FileFragment.getInstance(FileManager.FileType.ppt) to "PPT",
            FileFragment.getInstance(FileManager.FileType.xls) to "XLS",
            FileFragment.getInstance(FileManager.FileType.txt) to "TXT",
            FileFragment.getInstance(FileManager.FileType.html) to "HTML"
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With this behavior only the visible page is resumed and the other pages stop at STARTED.
        // Pages live in childFragmentManager, so getItem is only called for a position that has no
        // fragment there yet.
        requireView().findViewById<ViewPager>(R.id.qqViewPager).adapter =
            object : FragmentPagerAdapter(
                childFragmentManager,
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
            ) {
                override fun getCount(): Int = fragments.size

                override fun getItem(position: Int): Fragment {
                    return fragments[position].first
                }

                override fun getPageTitle(position: Int): CharSequence? {
                    return fragments[position].second
                }
            }
        // setupWithViewPager builds one tab per page from getPageTitle and keeps the selected tab
        // and the page in sync.
        requireView().findViewById<TabLayout>(R.id.qqTabLayout)
            .setupWithViewPager(requireView().findViewById(R.id.qqViewPager))
    }
}
