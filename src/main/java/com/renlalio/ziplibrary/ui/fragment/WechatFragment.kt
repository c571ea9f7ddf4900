/*
 * The WeChat version of QQFragment, on the same layout. It also holds showFilePages, which both
 * fragments use to wire their pages into the layout's ViewPager and TabLayout.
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

/**
 * Reuses fragment_qq_file because showFilePages looks up qqViewPager and qqTabLayout in it.
 */
class WechatFragment : Fragment(R.layout.fragment_qq_file) {

    private val fragments by lazy {
        arrayOf(
            FileFragment.getInstance(FileManager.FileType.weAll) to "所有",
            FileFragment.getInstance(FileManager.FileType.wePhoto) to "图片",
            FileFragment.getInstance(FileManager.FileType.weVideo) to "视频",
            FileFragment.getInstance(FileManager.FileType.weFile) to "文件"
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showFilePages(fragments)
    }
}

/**
 * Pages of fragment_qq_file: one tab per (fragment, title).
 */
internal fun Fragment.showFilePages(fragments: Array<Pair<Fragment, String>>) {
    // requireView throws if the view is not yet created, so this must be called from onViewCreated
    // or later.
    val viewPager = requireView().findViewById<ViewPager>(R.id.qqViewPager)
    // childFragmentManager ties the pages to this fragment's lifecycle;
    // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the visible page and keeps the others at
    // STARTED.
    viewPager.adapter = object : FragmentPagerAdapter(
        childFragmentManager,
        FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
    ) {
        override fun getCount(): Int = fragments.size

        // FragmentPagerAdapter calls getItem only when it does not yet hold a fragment for that
        // position.
        override fun getItem(position: Int): Fragment = fragments[position].first

        override fun getPageTitle(position: Int): CharSequence = fragments[position].second
    }
    // setupWithViewPager builds one tab per page, titled by getPageTitle.
    requireView().findViewById<TabLayout>(R.id.qqTabLayout).setupWithViewPager(viewPager)
}
