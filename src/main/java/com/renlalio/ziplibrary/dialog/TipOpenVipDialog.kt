/*
 * A dialog with a cancel button and an open-membership button over a transparent, full-width
 * window. The open button dismisses the dialog first, then starts the membership screen from the
 * owning activity.
 */
package com.renlalio.ziplibrary.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.renlalio.ziplibrary.R
import com.renlalio.ziplibrary.ui.activity.OpenMemberActivity

/**
 * Tells a non-VIP user the feature needs VIP; "开通会员" opens OpenMemberActivity.
 */
class TipOpenVipDialog(private val activity: Activity) : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_tip_open_vip)
        // With a transparent decor view, only the layout's own background shows.
        window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
        // Set after setContentView, so the window spans the screen width and wraps its content
        // height.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        findViewById<View>(R.id.tipVipCancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.tipVipOpen).setOnClickListener {
            dismiss()
            // Started from the activity given to the constructor, not the dialog's own context.
            activity.startActivity(Intent(activity, OpenMemberActivity::class.java))
        }
    }
}
