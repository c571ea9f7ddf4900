/*
 * Stores one tap action and reads it at tap time, so listeners attached before
 * setItemOnClickListener still use it. Without an action, taps do nothing.
 */
package com.renlalio.ziplibrary.adapter

import android.view.View

class ItemClickImpl<T> : IItemClick<T> {

    private var action: ((data: T) -> Unit)? = null
    override fun setItemOnClickListener(action: (data: T) -> Unit) {
        this.action = action
    }

    override fun initItemClickListener(view: View, data: T) {
        view.setOnClickListener {
            action?.invoke(data)
        }
    }


}
