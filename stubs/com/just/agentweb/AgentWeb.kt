// Stands in for AgentWeb (com.just.agentweb): a plain WebView added to the given parent, loading the url.
package com.just.agentweb

import android.app.Activity
import android.view.ViewGroup
import android.webkit.WebView

class AgentWeb private constructor(val webView: WebView) {
    val webLifeCycle = WebLifeCycle(webView)

    class Builder(private val activity: Activity) {
        private var parent: ViewGroup? = null
        private var params: ViewGroup.LayoutParams? = null

        fun setAgentWebParent(parent: ViewGroup, params: ViewGroup.LayoutParams) = apply {
            this.parent = parent
            this.params = params
        }

        // Adds no progress bar, unlike AgentWeb, which shows its default loading indicator above
        // the page.
        fun useDefaultIndicator() = this
        fun createAgentWeb() = this
        fun ready() = this

        fun go(url: String): AgentWeb {
            val webView = WebView(activity)
            webView.settings.javaScriptEnabled = true
            parent?.addView(webView, params)
            webView.loadUrl(url)
            return AgentWeb(webView)
        }
    }

    class WebLifeCycle(private val webView: WebView) {
        fun onResume() = webView.onResume()
        fun onPause() = webView.onPause()
        fun onDestroy() = webView.destroy()
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity) = Builder(activity)
    }
}
