/*
 * Contract for attaching row taps that report a row's data.
 */
package com.renlalio.ziplibrary.adapter

import android.view.View

interface IItemClick<T> {
    fun initItemClickListener(view: View, data: T)

    fun setItemOnClickListener(action: (data: T) -> Unit)
}
