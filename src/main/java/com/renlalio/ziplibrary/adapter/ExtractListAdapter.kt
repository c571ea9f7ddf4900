/*
 * Shows FileBean entries in item_extract_file rows with icon, name, description and path.
 * FileSelectAdapter holds the list and receives the endIcon view through getSelectView. A tap on
 * the rest of the row goes to itemOnClickAction, which does nothing when left null.
 */
package com.renlalio.ziplibrary.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.renlalio.baselibrary.adapter.BaseViewHolder
import com.renlalio.ziplibrary.R
import com.renlalio.ziplibrary.bean.FileBean

class ExtractListAdapter : FileSelectAdapter<FileBean>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_extract_file, parent, false)
        return BaseViewHolder(view)
    }

    override fun getSelectView(holder: BaseViewHolder): View {
        return holder.getView<View>(R.id.endIcon)
    }

    var itemOnClickAction: ((FileBean) -> Unit)? = null
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // The base binding runs first; then this row's fields and click listener are set.
        super.onBindViewHolder(holder, position)
        val data = synchronized(listData) { listData[position] }
        data.loadFileIconInto(holder.getView(R.id.fileIcon))
        holder.setText(R.id.fileName, data.fileName)
        holder.getView<TextView>(R.id.fileInfo).text = data.fileDes
        holder.setText(R.id.filePath, data.path)
        holder.itemView.setOnClickListener {
            itemOnClickAction?.invoke(data)
        }
    }
}
