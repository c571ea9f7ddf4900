/*
 * A dialog with cancel and confirm buttons; confirm dismisses the dialog before finishing the
 * activity, so the dialog's window is not left attached to a finished activity.
 */
package com.valrobex.adlibrary

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.TextView

/**
 * Asks whether to leave the app; confirming finishes the activity.
 */
class ExitDialog(private val activity: Activity) : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_exit)
        findViewById<TextView>(R.id.exitCancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.exitConfirm).setOnClickListener {
            dismiss()
            activity.finish()
        }
    }
}
