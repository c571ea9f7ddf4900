/*
 * Grid of image FileBeans that Glide loads by path. Tapping the image view toggles selection, and
 * other row taps go to the registered action. The adapter starts empty and gets its rows through
 * setData.
 */
package com.renlalio.ziplibrary.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.renlalio.baselibrary.adapter.BaseViewHolder
import com.renlalio.ziplibrary.R
import com.renlalio.ziplibrary.bean.FileBean

class PictureAdapter :
    FileSelectAdapter<FileBean>(), IItemClick<FileBean> {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return BaseViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_image, parent, false)
        )
    }

    override fun getSelectView(holder: BaseViewHolder): View {
        // The image itself is the selection view, so its selected state is what the base class
        // toggles and reads.
        return holder.getView(R.id.pictureImg)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val item = listData[position]
        val imgView = holder.getView<ImageView>(R.id.image)
        Glide.with(imgView)
            .load(item.path)
            .into(imgView)

        initItemClickListener(holder.itemView, item)
    }

    override fun initItemClickListener(view: View, data: FileBean) {
        itemClick.initItemClickListener(view,data)
    }

    override fun setItemOnClickListener(action: (data: FileBean) -> Unit) {
        itemClick.setItemOnClickListener(action)
    }

    /**
     * Declared after the methods but initialised at construction, before any bind can use it.
     */
    private val itemClick = ItemClickImpl<FileBean>()
}
