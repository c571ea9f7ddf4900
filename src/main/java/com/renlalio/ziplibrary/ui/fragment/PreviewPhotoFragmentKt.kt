package com.renlalio.ziplibrary.ui.fragment

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.renlalio.ziplibrary.bean.FileBean

/**
 * Lays the preview over the activity's content root and puts it on the back stack, so Back removes
 * it.
 */
internal fun AppCompatActivity.showPreviewPhoto(photos: List<FileBean>, index: Int) {
    supportFragmentManager.beginTransaction()
        .apply {
            PreviewPhotoFragment.getFragment(photos, index).let {
                add(android.R.id.content, it)
                show(it)
            }
            addToBackStack(null)
            commit()
        }
}

internal fun Fragment.showPreviewPhoto(photos: List<FileBean>, index: Int) {
    // Does nothing when the fragment has no activity.
    activity?.supportFragmentManager?.beginTransaction()?.apply {
        PreviewPhotoFragment.getFragment(photos, index).let {
            add(android.R.id.content, it)
            show(it)
            addToBackStack(null)
        }
        commit()
    }
}
