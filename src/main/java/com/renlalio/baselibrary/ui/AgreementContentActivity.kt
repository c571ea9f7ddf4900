/*
 * Shows one agreement as a title and body text, chosen by an AgreementType passed by name in the
 * intent.
 */
package com.renlalio.baselibrary.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.R
import com.renlalio.baselibrary.widget.ActionBar

/**
 * Each entry pairs a title string resource with a body string resource; fuwu is the only entry.
 */
enum class AgreementType(val titleRes: Int, val textRes: Int) {
    fuwu(R.string.agreement_fuwu_title, R.string.agreement_fuwu_text)
}

class AgreementContentActivity : AppCompatActivity(R.layout.activity_agreement_content) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Started without a type (login and register screens), it shows the user agreement.
        val type = AgreementType.valueOf(intent.getStringExtra(TYPE_KEY) ?: AgreementType.fuwu.name)
        // The title goes into the custom ActionBar and the body into agreementText, both from the
        // type's resources.
        findViewById<ActionBar>(R.id.action_bar).setTitle(getString(type.titleRes))
        findViewById<TextView>(R.id.agreementText).setText(type.textRes)
    }

    companion object {
        private const val TYPE_KEY = "type"

        /**
         * Sends the enum's name, which onCreate turns back into the type with valueOf; a null
         * context falls back to the application context.
         */
        fun getIntent(context: Context?, type: AgreementType) =
            Intent(context ?: BaseConstant.context, AgreementContentActivity::class.java).putExtra(TYPE_KEY, type.name)
    }
}
