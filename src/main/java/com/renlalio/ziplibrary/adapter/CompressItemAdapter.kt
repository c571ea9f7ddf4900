/*
 * Binds FileBean items into item_compress rows, showing icon, name, description and path, plus a
 * child count for folders only. FileSelectAdapter receives the itemSelectState view through
 * getSelectView. Row clicks are wired through the IItemClick behaviour delegated to ItemClickImpl.
 */
package com.renlalio.ziplibrary.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.renlalio.baselibrary.adapter.BaseViewHolder
import com.renlalio.ziplibrary.R
import com.renlalio.ziplibrary.bean.FileBean

class CompressItemAdapter(list: List<FileBean>) :
    FileSelectAdapter<FileBean>(list = list),
    IItemClick<FileBean> by ItemClickImpl() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_compress, parent, false)
        return BaseViewHolder(view)
    }

    override fun getSelectView(holder: BaseViewHolder): View {
        return holder.getView<View>(R.id.itemSelectState)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // The base binding runs before this row's own fields are filled in.
        super.onBindViewHolder(holder, position)
        val data = listData[position]
        data.loadFileIconInto(holder.getView(R.id.itemIcon))
        holder.setText(R.id.itemName, data.fileName)
        holder.setText(R.id.itemFileSize, data.fileDes)
        holder.setText(R.id.itemFilePath, data.path)
        val countView = holder.getView<TextView>(R.id.dirChildCount)
        // The count view is hidden for files explicitly because a recycled row may still show it
        // from an earlier folder.
        if (data.isDir) {
            countView.visibility = View.VISIBLE
            countView.text = "${data.dirChildCount}"
        } else {
            countView.visibility = View.GONE
        }
        initItemClickListener(holder.itemView, data)
    }
}
