/*
 * Shows FileBean rows with an icon, name, date and description, and adds row taps on top of the
 * selection toggling inherited from FileSelectAdapter. The list goes to the base constructor,
 * which loads it through setData. Row taps go to an ItemClickImpl, whose action is set through
 * setItemOnClickListener.
 */
package com.renlalio.ziplibrary.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.renlalio.baselibrary.adapter.BaseViewHolder
import com.renlalio.ziplibrary.R
import com.renlalio.ziplibrary.bean.FileBean

class FileItemAdapter(list: List<FileBean>) :
    FileSelectAdapter<FileBean>(list), IItemClick<FileBean> {

    private val itemClick = ItemClickImpl<FileBean>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_file, parent, false)
        return BaseViewHolder(view)
    }

    override fun getSelectView(holder: BaseViewHolder): View {
        return holder.getView(R.id.itemSelectState)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // Runs first so the base class syncs and wires this row's selection view before the row
        // content and the tap listener are bound.
        super.onBindViewHolder(holder, position)
        val item = listData[position]
        item.loadFileIconInto(holder.getView(R.id.itemIcon))
        holder.setText(R.id.itemName, item.fileName)
        holder.setText(R.id.itemDate, item.fileDate)
        holder.setText(R.id.itemFileSize, item.fileDes)
        initItemClickListener(holder.itemView, item)
    }

    override fun initItemClickListener(view: View, data: FileBean) {
        itemClick.initItemClickListener(view, data)
    }

    override fun setItemOnClickListener(action: (data: FileBean) -> Unit) {
        itemClick.setItemOnClickListener(action)
    }
}
