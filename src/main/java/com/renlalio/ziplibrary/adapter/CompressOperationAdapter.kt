/*
 * Lists FileBean entries in item_compress rows for selection, showing icon, name, raw file size
 * and path, plus the child count for folders. It relies on FileSelectAdapter for list storage, and
 * getSelectView hands it the itemSelectState view. Tapping anywhere on a row forwards the tap to
 * that view with performClick, so the whole row acts like its select control.
 */
package com.renlalio.ziplibrary.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.renlalio.baselibrary.adapter.BaseViewHolder
import com.renlalio.ziplibrary.R
import com.renlalio.ziplibrary.bean.FileBean

class CompressOperationAdapter : FileSelectAdapter<FileBean>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_compress, parent, false)
        return BaseViewHolder(view)
    }

    override fun getSelectView(holder: BaseViewHolder): View {
        return holder.getView(R.id.itemSelectState)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val data = listData[position]
        data.loadFileIconInto(holder.getView(R.id.itemIcon))
        holder.setText(R.id.itemName, data.fileName)
        holder.setText(R.id.itemFileSize, "文件大小:${data.fileSize}")
        holder.setText(R.id.itemFilePath, data.path)
        val selectView = getSelectView(holder)
        holder.itemView.setOnClickListener {
            selectView.performClick()
        }
        val countView = holder.getView<TextView>(R.id.dirChildCount)
        // Visibility is set in both branches because rows are recycled between files and folders.
        if (data.isDir) {
            countView.visibility = View.VISIBLE
            countView.text = "${data.dirChildCount}"
        } else {
            countView.visibility = View.GONE
        }
    }
}
