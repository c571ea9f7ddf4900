/*
 * Displays FileBean entries in item_compress_file rows, each with icon, name, description and
 * path. It keeps its own copy of the list, which setData replaces wholesale. It reports two
 * separate taps to the caller: the end icon triggers menuOnClickAction and the rest of the row
 * triggers itemOnClickAction. Either callback may be left null, in which case that tap does
 * nothing.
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

class CompressListAdapter(list: List<FileBean>) : RecyclerView.Adapter<BaseViewHolder>() {

    private var listData: ArrayList<FileBean> = ArrayList(list)

    /**
     * Copies the given list and redraws every row; the constructor copies its list the same way.
     */
    fun setData(list: List<FileBean>) {
        synchronized(listData) {
            this.listData = ArrayList(list)
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_compress_file, parent, false)
        return BaseViewHolder(view)
    }

    var menuOnClickAction: ((FileBean) -> Unit)? = null
    var itemOnClickAction: ((FileBean) -> Unit)? = null
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val data = synchronized(listData) { listData[position] }
        data.loadFileIconInto(holder.getView(R.id.fileIcon))
        holder.setText(R.id.fileName, data.fileName)
        holder.getView<TextView>(R.id.fileInfo).text = data.fileDes
        holder.setText(R.id.filePath, data.path)
        // Both listeners capture this row's entry, so a recycled view reports the item it was last
        // bound to.
        holder.getView<View>(R.id.endIcon).setOnClickListener {
            menuOnClickAction?.invoke(data)
        }
        holder.itemView.setOnClickListener {
            itemOnClickAction?.invoke(data)
        }
    }

    override fun getItemCount(): Int {
        return synchronized(listData) {
            listData.size
        }
    }
}
