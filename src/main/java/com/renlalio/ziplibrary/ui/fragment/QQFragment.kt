/*
 * Shows QQ files in four tabbed pages (all, pictures, videos and files), each a FileFragment for
 * one FileType.
 */
package com.renlalio.ziplibrary.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.renlalio.ziplibrary.R
import com.renlalio.ziplibrary.file.FileManager

class QQFragment : Fragment(R.layout.fragment_qq_file) {

    /**
     * Built once per QQFragment instance, on first use, and each pair gives a page and its tab
     * title.
     */
    private val fragments by lazy {
        arrayOf(
            FileFragment.getInstance(FileManager.FileType.qqAll) to "所有",
            FileFragment.getInstance(FileManager.FileType.qqPhoto) to "图片",
            FileFragment.getInstance(FileManager.FileType.qqVideo) to "视频",
            FileFragment.getInstance(FileManager.FileType.qqFile) to "文件"
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showFilePages(fragments)
    }
}
