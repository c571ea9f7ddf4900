/*
 * A centered TextView used as a placeholder for empty lists, switched between VISIBLE and GONE.
 */
package com.renlalio.ziplibrary.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

/**
 * Shows a tip in place of an empty list; hidden until setNotData(true).
 */
class NotDataView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    init {
        gravity = Gravity.CENTER
        // Text set in XML is kept; only an empty text gets the default tip.
        if (text.isNullOrEmpty()) text = "暂无数据"
        // GONE rather than INVISIBLE, so the hidden view takes no layout space.
        visibility = View.GONE
    }

    fun setNotData(notData: Boolean) {
        visibility = if (notData) View.VISIBLE else View.GONE
    }

    fun setTipText(tip: String) {
        text = tip
    }
}
