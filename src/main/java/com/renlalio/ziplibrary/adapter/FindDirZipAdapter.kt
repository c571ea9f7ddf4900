/*
 * Lists found FileBean entries with an icon, name, description and path, plus a child count for
 * directories. Row taps go to the action registered through setItemOnClickListener. setData
 * replaces the list with a copy and redraws every row.
 */
package com.renlalio.ziplibrary.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renlalio.baselibrary.adapter.BaseViewHolder
import com.renlalio.ziplibrary.R
import com.renlalio.ziplibrary.bean.FileBean

class FindDirZipAdapter(list: List<FileBean>) :
    RecyclerView.Adapter<BaseViewHolder>(), IItemClick<FileBean> {

    /**
     * Holds its own copy, so later edits to the caller's list do not show until setData is called.
     */
    private var listData = ArrayList<FileBean>(list)
    private val itemClick = ItemClickImpl<FileBean>()

    fun setData(list: List<FileBean>) {
        listData = ArrayList(list)
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return BaseViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_find_dir_zip, parent, false)
        )
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = listData[position]
        item.loadFileIconInto(holder.getView(R.id.fileIcon))

        holder.setText(R.id.fileName, item.fileName)

        holder.getView<TextView>(R.id.fileInfo).text = item.fileDes

        holder.setText(R.id.filePath, item.path)

        val dirChildCountTv = holder.getView<TextView>(R.id.dirChildCount)
        // Both branches set visibility because a recycled holder may still show the count from a
        // directory bound earlier. A directory with a dirChildCount of 3 shows "3", and a file
        // hides the view.
        if (item.isDir){
            dirChildCountTv.visibility = View.VISIBLE
            dirChildCountTv.text = "${item.dirChildCount}"
        }else{
            dirChildCountTv.visibility = View.GONE
        }


        initItemClickListener(holder.itemView, item)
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
