/*
 * Shows a web page filling the activity's content area in an AgentWeb view, with a transparent
 * status bar and dark status-bar icons. Callers build the launch Intent with getIntent, which
 * stores the URL under the extra key that onCreate reads back. The resume, pause and destroy
 * callbacks pass each lifecycle step on to the AgentWeb instance created in onCreate.
 */
package com.renlalio.ziplibrary.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity

import com.gyf.immersionbar.ImmersionBar
import com.just.agentweb.AgentWeb

class PlayActivity : AppCompatActivity() {

    companion object {
        /**
         * getIntent writes the URL under this key and onCreate reads it back, so both must use
         * this same key.
         */
        private const val URL_KEY = "url_key"

        fun getIntent(context: Context, url: String): Intent {
            return Intent(context, PlayActivity::class.java).apply {
                putExtra(URL_KEY, url)
            }
        }
    }

    /**
     * Stays null until onCreate builds it, which is why the lifecycle overrides reach it through
     * safe calls.
     */
    private var agentWeb: AgentWeb? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this)
            .statusBarColor(android.R.color.transparent)
            .statusBarDarkFont(true)
            .init()
        // If the Intent carries no URL extra, a fixed default page is loaded instead.
        val url = intent.getStringExtra(URL_KEY) ?: "http://www.baidu.com"
        // The web view is placed in android.R.id.content, the window's content root, and fills it
        // in both directions. Loading begins as soon as go is called.
        agentWeb = AgentWeb.with(this)
            .setAgentWebParent(
                findViewById<ViewGroup>(android.R.id.content),
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
            )
            .useDefaultIndicator()
            .createAgentWeb()
            .ready()
            .go(url)
    }

    override fun onResume() {
        super.onResume()
        agentWeb?.webLifeCycle?.onResume()
    }

    override fun onPause() {
        super.onPause()
        agentWeb?.webLifeCycle?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        agentWeb?.webLifeCycle?.onDestroy()
    }
}
