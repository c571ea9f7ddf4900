/*
 * Builds a one-time consent dialog whose message mixes plain strings with two clickable titles,
 * each opening an agreement screen. Consent is stored under a preferences flag, so the check on
 * later starts skips the dialog.
 */
package com.renlalio.baselibrary.dialog

import android.app.Activity
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.renlalio.baselibrary.R
import com.renlalio.baselibrary.ui.AgreementContentActivity
import com.renlalio.baselibrary.ui.AgreementType
import com.renlalio.baselibrary.ui.WebViewActivity
import com.renlalio.baselibrary.utils.SPUtil

object AgreementDialog {
    private const val AGREE_KEY = "agreement_agree"

    /**
     * First run asks for the user agreement and privacy policy; agreeing is kept and calls onAgree,
     * disagreeing closes the activity. Later runs call onAgree at once.
     */
    fun showDialog(activity: Activity, onAgree: () -> Unit) {
        // The default is false, so a fresh install or cleared app data shows the dialog again.
        if (SPUtil.getInstance().getBoolean(AGREE_KEY, false)) {
            onAgree()
            return
        }
        // The spans set in link() travel with each appended piece, so only the two bracketed
        // titles respond to taps.
        val text = SpannableStringBuilder(activity.getString(R.string.agreement_dialog_start))
            .append(link("《用户协议》") {
                activity.startActivity(AgreementContentActivity.getIntent(activity, AgreementType.fuwu))
            })
            .append("和")
            .append(link("《隐私政策》") { WebViewActivity.goToPrivacyPolicy(activity) })
            .append(activity.getString(R.string.agreement_dialog_end))
        // Not cancelable: back or a tap outside cannot dismiss it, so the user must press one of
        // the two buttons.
        val dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.agreement_dialog_title)
            .setMessage(text)
            .setCancelable(false)
            .setPositiveButton("同意") { _, _ ->
                SPUtil.getInstance().putBoolean(AGREE_KEY, true)
                onAgree()
            }
            .setNegativeButton("不同意") { _, _ -> activity.finish() }
            .show()
        // This runs after show() because the message view exists only then; without a
        // LinkMovementMethod the spans are drawn but taps on them do nothing.
        dialog.findViewById<TextView>(android.R.id.message)?.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Wraps the whole title in one ClickableSpan; EXCLUSIVE_EXCLUSIVE keeps text appended right
     * after it from joining the span.
     */
    private fun link(title: String, onClick: () -> Unit) = SpannableStringBuilder(title).apply {
        setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) = onClick()
        }, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
