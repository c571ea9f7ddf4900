/*
 * Shows a directory picker in a RecyclerView, where a null entry stands for the parent-directory
 * row and every other entry is a folder that can be opened or marked as the chosen target. setData
 * replaces the whole list and redraws it. Row taps go out through parentClick or dirClick, while
 * tapping the marker on a folder row updates choiceDirLiveData. currentChoiceView tracks the
 * marker drawn as selected, so picking another folder can clear the old one.
 */
package com.renlalio.ziplibrary.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.renlalio.baselibrary.adapter.BaseViewHolder
import com.renlalio.ziplibrary.R
import com.renlalio.ziplibrary.bean.FileBean
import java.text.SimpleDateFormat

class ChoiceDialogAdapter : RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * Entries may be null; each null is drawn as the parent-directory row.
     */
    private var listData: ArrayList<FileBean?> = ArrayList()

    /**
     * Copies the list so later changes to the caller's list don't reach the adapter, then
     * refreshes all rows.
     */
    fun setData(list: List<FileBean?>) {
        synchronized(listData) {
            this.listData = ArrayList(list)
        }
        notifyDataSetChanged()
    }

    var parentClick: (() -> Unit)? = null
    var dirClick: ((FileBean) -> Unit)? = null
    /**
     * The marker view currently shown as selected, or null when none is; it is used to unselect
     * that marker when another folder is picked.
     */
    private var currentChoiceView: View? = null
    val choiceDirLiveData = MutableLiveData<FileBean>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_choice_dir, parent, false)
        return BaseViewHolder(view)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val data = synchronized(listData) {
            listData[position]
        }
        val dirName: String
        val dirInfo: String
        // A null entry is the parent row: its choice marker is hidden and its click goes to
        // parentClick instead of dirClick.
        if (data == null) {
            dirName = "..."
            dirInfo = "Parent Directory"
            holder.itemView.setOnClickListener {
                parentClick?.invoke()
            }
            holder.getView<View>(R.id.choiceDir).visibility = View.GONE
        } else {
            dirName = data.fileName
            dirInfo =
                "Last edited:" + SimpleDateFormat.getDateTimeInstance().format(data.lastModifyTime)
            holder.itemView.setOnClickListener {
                dirClick?.invoke(data)
            }
            val choiceView = holder.getView<View>(R.id.choiceDir)
            // Views are recycled, so the selected state is recomputed from choiceDirLiveData on
            // every bind rather than kept from whatever row the view showed before.
            choiceView.isSelected = data == choiceDirLiveData.value
            if (choiceView.isSelected) currentChoiceView = choiceView
            choiceView.visibility = View.VISIBLE
            choiceView.setOnClickListener {
                // The state is flipped first. On selecting, the previous marker is cleared and
                // this folder is published to choiceDirLiveData, so at most one tracked marker
                // shows as selected.
                choiceView.isSelected = !choiceView.isSelected
                if (choiceView.isSelected) {
                    currentChoiceView?.isSelected = false
                    currentChoiceView = choiceView
                    choiceDirLiveData.value = data
                } else {
                    currentChoiceView = null
                }
            }
        }
        holder.setText(R.id.dirName, dirName)
        holder.setText(R.id.dirInfo, dirInfo)
    }

    override fun getItemCount(): Int {
        return synchronized(listData) { listData.size }
    }
}
