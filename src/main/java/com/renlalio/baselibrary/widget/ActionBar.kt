/*
 * A white title bar view that inflates its layout into itself, reads its title from the ActionBar
 * title attribute, and, when its context is an Activity, turns the status bar icons dark and makes
 * the back button finish that Activity; setTitle later replaces the same title text.
 */
package com.renlalio.baselibrary.widget

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.gyf.immersionbar.ImmersionBar
import com.renlalio.baselibrary.R

class ActionBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    init {
        LayoutInflater.from(context).inflate(R.layout.item_action_bar, this, true)
        setBackgroundColor(Color.WHITE)
        // 设置全面屏适配
        fitsSystemWindows = true
        // Only a context that is itself an Activity gets the status bar styling and back click, so
        // a wrapped context leaves the back button without a listener.
        if (context is Activity) {
            ImmersionBar.with(context)
                .statusBarDarkFont(true)
                .init()
            findViewById<ImageView>(R.id.goBack).setOnClickListener {
                context.finish()
            }
        }
        val array = context.obtainStyledAttributes(attrs, R.styleable.ActionBar)
        // If the title attribute is not set, getString returns null and the title shows as empty.
        findViewById<TextView>(R.id.titleText).text = array.getString(R.styleable.ActionBar_title)
        array.recycle()
    }

    fun setTitle(text: CharSequence){
        findViewById<TextView>(R.id.titleText).text = text
    }

}
