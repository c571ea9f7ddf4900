/*
 * Base RecyclerView adapter that tracks which FileBean rows are selected, in its own SelectFile
 * and optionally in a shared allSelectFile. Binding a row syncs selectFile with the item's
 * isSelector flag and wires the selection view to toggle it. selectAll and cancelSelect change all
 * rows at once, and allSelectState publishes whether everything is selected. Reads of listData are
 * synchronized and return copies. Subclasses supply getSelectView and must call
 * super.onBindViewHolder.
 */
package com.renlalio.ziplibrary.adapter

import android.view.View
import androidx.annotation.CallSuper
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.renlalio.baselibrary.adapter.BaseViewHolder
import com.renlalio.ziplibrary.bean.FileBean
import com.renlalio.ziplibrary.file.SelectFile

abstract class FileSelectAdapter<T : FileBean>() :
    RecyclerView.Adapter<BaseViewHolder>(){
    protected val listData = ArrayList<T>()
    val selectFile by lazy {
        SelectFile()
    }

    /**
     * Assigning a different SelectFile copies the current selection into it, and later single and
     * bulk changes are mirrored to it through fileChange and listFileChange. Assigning the same
     * instance again does nothing.
     */
    var allSelectFile: SelectFile?=null
        set(value) {
            if (field!=value){
                field = value
                value?.addAllFile(selectFile.files)
            }
        }

    /**
     * LiveData setValue must run on the main thread, so setData, selectAll, cancelSelect and the
     * selection click listener must be called there.
     */
    val allSelectState = MutableLiveData(false)

    constructor(list: List<T>) : this() {
        setData(list)
    }

    /**
     * 全选
     */
    fun selectAll() {
        allSelectState.value = true
        val listCopy = synchronized(listData){
            listData.toList()
        }
        selectFile.addAllFile(listCopy)
        notifyDataSetChanged()

        listFileChange(true, synchronized(listData){listData.toList()})
    }

    /**
     * 取消选择
     */
    fun cancelSelect() {
        allSelectState.value = false
        selectFile.removeAllFile(synchronized(listData) { listData.toList() })
        notifyDataSetChanged()

        synchronized(listData){listFileChange(false, listData.toList())}
    }


    @CallSuper
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = synchronized(listData) {
            listData[position]
        }
        val itemSelectView = getSelectView(holder)

        if (item.isSelector) {
            selectFile.addFile(item)
        } else {
            selectFile.removeFile(item)
        }
        itemSelectView.isSelected = item.isSelector
        // Flips the view's selected state and updates selectFile and allSelectFile to match the
        // new state. Deselecting any one row drops allSelectState to false.
        itemSelectView.setOnClickListener {
            it.isSelected = !it.isSelected
            if (it.isSelected) {
                selectFile.addFile(item)
                fileChange(true, item)
                synchronized(listData) {
                    if (listData.all { it.isSelector }) {
                        allSelectState.value = true
                    }
                }
            } else {
                selectFile.removeFile(item)
                fileChange(false, item)
                if (allSelectState.value==true){
                    allSelectState.value=false
                }
            }
        }

    }


    abstract fun getSelectView(holder: BaseViewHolder):View

    fun setData(list: List<T>) {
        // Clears the selection and the all-selected flag before swapping rows, so no selection
        // carries over to the new list.
        selectFile.clearFile()
        allSelectState.value=false
        synchronized(listData) {
            listData.clear()
            listData.addAll(list)
        }
        notifyDataSetChanged()
    }

    fun getData(): List<FileBean> {
        return synchronized(listData) {
            listData.toList()
        }
    }

    override fun getItemCount(): Int {
        return synchronized(listData) { listData.size }
    }


    private fun fileChange(addFile: Boolean, fileBean: FileBean) {
        if (addFile) {
            allSelectFile?.addFile(fileBean)
        } else {
            allSelectFile?.removeFile(fileBean)
        }
    }

    private fun listFileChange(addFile: Boolean, fileBeans: List<FileBean>) {
        if (addFile) {
            allSelectFile?.addAllFile(fileBeans)
        } else {
            allSelectFile?.removeAllFile(fileBeans)
        }
    }


}
