/*
 * A RecyclerView holder that finds child views by id on each call and lets text setters be
 * chained.
 */
package com.renlalio.baselibrary.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * The cast is unchecked, so T must match the real view type or the caller gets a
     * ClassCastException.
     */
    fun <T : View> getView(id: Int): T = itemView.findViewById(id)

    fun setText(id: Int, text: CharSequence?): BaseViewHolder {
        getView<TextView>(id).text = text
        return this
    }
}
