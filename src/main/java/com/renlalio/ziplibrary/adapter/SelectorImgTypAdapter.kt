/*
 * Lists image groups by label, file count and the icon of their first file, keeping at most one
 * group marked as selected. preSelectorItem remembers the last selected group that was bound, so
 * binding another selected group clears the old group's isSelector flag. Row taps report the
 * SelectorImageBean to the registered action.
 */
package com.renlalio.ziplibrary.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.renlalio.baselibrary.adapter.BaseViewHolder
import com.renlalio.ziplibrary.R
import com.renlalio.ziplibrary.bean.SelectorImageBean

class SelectorImgTypAdapter(list: List<SelectorImageBean>) :
    RecyclerView.Adapter<BaseViewHolder>(), IItemClick<SelectorImageBean> {
    val listData = ArrayList(list)
    private val itemClick = ItemClickImpl<SelectorImageBean>()
    /**
     * Public, so a caller can read or reset the current choice. It is null until a selected group
     * has been bound.
     */
    var preSelectorItem: SelectorImageBean? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return BaseViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_selector_img, parent, false)
        )
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = listData[position]
        initItemClickListener(holder.itemView, item)

        val itemIcon = holder.getView<ImageView>(R.id.imgTypeItemIcon)
        // An empty group leaves the icon untouched, so a recycled holder may keep the icon from an
        // earlier row.
        item.files.firstOrNull()?.loadFileIconInto(itemIcon)

        holder.setText(R.id.imgTypeItemTitle, item.label)
        // Binding a selected item clears the flag on the previous one, but that row is not redrawn
        // here. Rebinding the selected item itself keeps its flag.
        if (item.isSelector && preSelectorItem != item) {
            preSelectorItem?.isSelector = false
            preSelectorItem = item
        }

        holder.getView<View>(R.id.imgTypeItemImg).isSelected = item.isSelector
        // Shows the number of files in the group; for example, a group of five files shows 共5张.
        holder.setText(R.id.imgTypeItemDes, "共${item.files.size}张")
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun initItemClickListener(view: View, data: SelectorImageBean) {
        itemClick.initItemClickListener(view, data)
    }

    override fun setItemOnClickListener(action: (data: SelectorImageBean) -> Unit) {
        itemClick.setItemOnClickListener(action)
    }
}
