/*
 * Wraps a title-less Dialog that uses the loading layout, behind a small API whose setters return
 * this so calls chain before show().
 */
package com.renlalio.baselibrary.dialog.loaddialog

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.TextView
import com.renlalio.baselibrary.R

class LoadingDialog(context: Context) {
    private val dialog = Dialog(context).apply {
        // This must come before setContentView, because requesting a window feature after content
        // is added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_loading)
    }

    fun setTitleText(text: String): LoadingDialog {
        dialog.findViewById<TextView>(R.id.loadingText).text = text
        return this
    }

    fun setCancelable(cancelable: Boolean): LoadingDialog {
        dialog.setCancelable(cancelable)
        return this
    }

    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()
}
