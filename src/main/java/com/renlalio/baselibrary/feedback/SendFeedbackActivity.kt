/*
 * Sends the trimmed feedback text to the server and closes the screen on success.
 */
package com.renlalio.baselibrary.feedback

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.renlalio.baselibrary.R
import com.renlalio.baselibrary.utils.RegisterLogin
import com.renlalio.baselibrary.utils.toast

class SendFeedbackActivity : AppCompatActivity(R.layout.activity_send_feedback) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.sendFeedback).setOnClickListener {
            // The text is trimmed, so input made only of spaces counts as empty.
            val content = findViewById<EditText>(R.id.feedbackContent).text.toString().trim()
            if (content.isEmpty()) {
                toast("请输入反馈内容")
                return@setOnClickListener
            }
            // The button stays disabled while the request runs so repeated taps send no
            // duplicates; the fail path enables it again.
            it.isEnabled = false
            // RegisterLogin posts both callbacks to the main thread, so they can safely touch the
            // button and show toasts.
            RegisterLogin(this).sendFeedback(content, {
                toast("反馈成功")
                finish()
            }) { msg ->
                it.isEnabled = true
                toast(msg)
            }
        }
    }
}
