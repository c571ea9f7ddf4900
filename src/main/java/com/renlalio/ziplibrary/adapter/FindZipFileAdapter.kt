/*
 * Lists found files with their name, size, path and icon. It copies the given list, so the
 * caller's later edits are not seen until setData. Row taps call the action stored in an
 * ItemClickImpl.
 */
package com.renlalio.ziplibrary.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renlalio.baselibrary.adapter.BaseViewHolder
import com.renlalio.ziplibrary.R
import com.renlalio.ziplibrary.bean.FileBean

class FindZipFileAdapter(list: List<FileBean>) :
    RecyclerView.Adapter<BaseViewHolder>(), IItemClick<FileBean> {

    private var listData = ArrayList<FileBean>(list)
    private val itemClick = ItemClickImpl<FileBean>()

    fun setData(list:List<FileBean>){
        listData = ArrayList(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return BaseViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_find_zip, parent, false)
        )
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = listData[position]

        // The listener is attached on every bind because holders are recycled. Each bind captures
        // the item now at this position, so a tap reports the current row's FileBean.
        initItemClickListener(holder.itemView, item)
        holder.setText(R.id.zipName, item.fileName)
            .setText(R.id.zipFileSize, "文件大小:${item.fileSize}")
            .setText(R.id.zipFilePath, item.path)

        item.loadFileIconInto(holder.getView(R.id.zipIcon))

    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun initItemClickListener(view: View, data: FileBean) {
        itemClick.initItemClickListener(view, data)
    }

    override fun setItemOnClickListener(action: (data: FileBean) -> Unit) {
        itemClick.setItemOnClickListener(action)
    }

}
