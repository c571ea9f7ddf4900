/*
 * Loads a URL passed in the intent into a WebView and copies each page title into the action bar.
 * The companion builds that intent and opens bundled asset pages such as the privacy policy.
 */
package com.renlalio.baselibrary.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.renlalio.baselibrary.R
import com.renlalio.baselibrary.widget.ActionBar

class WebViewActivity : AppCompatActivity(R.layout.activity_web_view) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<WebView>(R.id.webView).apply {
            // JavaScript is turned on for every page loaded here.
            settings.javaScriptEnabled = true
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // it to a browser.
            webViewClient = WebViewClient()
            webChromeClient = object : WebChromeClient() {
                // Called whenever a page reports its title; a null title clears the bar.
                override fun onReceivedTitle(view: WebView, title: String?) {
                    this@WebViewActivity.findViewById<ActionBar>(R.id.action_bar).setTitle(title ?: "")
                }
            }
            // With no URL extra, an empty string is loaded.
            loadUrl(intent.getStringExtra(URL_KEY) ?: "")
        }
    }

    companion object {
        private const val URL_KEY = "url"
        private const val ASSET_URL = "file:///android_asset/"

        fun getIntent(context: Context, url: String) =
            Intent(context, WebViewActivity::class.java).putExtra(URL_KEY, url)

        fun goToH5(context: Context, url: String) = context.startActivity(getIntent(context, url))

        fun goToPrivacyPolicy(context: Context) = goToH5(context, ASSET_URL + "privacy_policy.html")

        fun gotoSDKList(context: Context) = goToH5(context, ASSET_URL + "sdk_list.html")

        fun gotoUserInfoList(context: Context) = goToH5(context, ASSET_URL + "user_info_list.html")
    }
}
