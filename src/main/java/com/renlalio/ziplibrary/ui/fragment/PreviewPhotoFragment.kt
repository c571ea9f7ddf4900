/*
 * Shows a list of photos in a swipeable ViewPager2 that starts at a given position, as a fragment
 * stacked over the activity's content. The list and the start index are plain fields that
 * getFragment sets before the fragment is added. The two showPreviewPhoto extensions add it on top
 * of android.R.id.content with a back-stack entry, so Back removes it. Each page decodes its
 * bitmap from the file path, or from the content URI when the file can't be read directly.
 */
package com.renlalio.ziplibrary.ui.fragment

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.github.chrisbanes.photoview.PhotoView
import com.renlalio.baselibrary.adapter.BaseViewHolder
import com.renlalio.ziplibrary.R
import com.renlalio.ziplibrary.bean.FileBean

/**
 * desc   :  图片预览
 */
internal class PreviewPhotoFragment : Fragment(R.layout.fragment_preview_photo) {
    companion object {
        internal fun getFragment(photos: List<FileBean>, index: Int): PreviewPhotoFragment {
            return PreviewPhotoFragment()
                .apply {
                    this.index = index
                    this.photos = photos
                }
        }
    }

    private var photos: List<FileBean>? = null
    private var index = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ViewPager2>(R.id.previewViewPager).adapter =
            PreviewPhotoAdapter(photos ?: emptyList())
        // Passing false jumps straight to the start page instead of scrolling through the earlier
        // pages.
        requireView().findViewById<ViewPager2>(R.id.previewViewPager).setCurrentItem(index, false);
    }

    class PreviewPhotoAdapter(val list: List<FileBean>) :
        RecyclerView.Adapter<BaseViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            return BaseViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_preview_imager, parent, false)
            )
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val photo = list[position]
            // Decoding by path needs read access to the file; otherwise the stream from the
            // content resolver is decoded, and use closes it afterwards. A null uri leaves the
            // page's image unset.
            if (photo.file.canRead()) {
                holder.getView<PhotoView>(R.id.photoView)
                    .setImageBitmap(BitmapFactory.decodeFile(photo.path))
            } else {
                photo.uri?.let {
                    holder.getView<PhotoView>(R.id.photoView).setImageBitmap(
                        holder.itemView.context.contentResolver
                            .openInputStream(it)?.use { BitmapFactory.decodeStream(it) }
                    )
                }
            }
        }

        override fun getItemCount(): Int {
            return list.size
        }
    }
}

/**
 * Adding over android.R.id.content overlays the preview on the activity's whole content area, and
 * addToBackStack(null) lets Back pop it.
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
    // Works like the activity version, but the safe calls skip every step when the fragment is not
    // attached to an activity.
    activity?.supportFragmentManager?.beginTransaction()?.apply {
        PreviewPhotoFragment.getFragment(photos, index).let {
            add(android.R.id.content, it)
            show(it)
            addToBackStack(null)
        }
        commit()
    }
}
