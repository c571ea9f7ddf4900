/*
 * Tests the base screens under Robolectric: the agreement dialog on SplashActivity, and the links
 * of the My tab in HomeActivity. Each step clicks a view, idles the main looper through up to five
 * seconds of queued and delayed work, and then builds the next screen from the newest started
 * intent.
 */
package com.renlalio.baselibrary

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.tabs.TabLayout
import com.renlalio.ziplibrary.ui.activity.HomeActivity
import com.renlalio.ziplibrary.ui.fragment.MyFragment
import com.valrobex.adlibrary.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class BaseJobsTest {
    /**
     * idleFor also runs messages posted with a delay that falls due within the 5 seconds.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS)

    /**
     * Idles after setup so the agreement dialog exists before agreement() fetches it as the newest
     * dialog.
     */
    private fun startSplash() = Robolectric.buildActivity(SplashActivity::class.java).setup().get().also { idle() }

    private fun agreement() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Checks that the intent targets cls before building it, so a wrong destination fails with
     * both class names.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent): T {
        assertEquals(cls.name, intent.component?.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    @Test
    fun disagreeingClosesTheApp() {
        val splash = startSplash()
        agreement().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        // Refusing the agreement finishes the splash activity.
        assertTrue(splash.isFinishing)
    }

    @Test
    fun myTabOpensPoliciesListsAndAbout() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<TabLayout>(R.id.tabLayout).getTabAt(2)!!.select()
        idle()
        val my = home.supportFragmentManager.fragments.first { it is MyFragment }.requireView()
        fun click(id: Int): Intent {
            my.findViewById<View>(id).performClick()
            return shadowOf(home).nextStartedActivity
        }
        // Each page is checked twice: the asset behind lastLoadedUrl must contain the expected
        // <title>, and the title the WebView reports must reach titleText.
        for ((id, title) in listOf(R.id.yszc to "隐私政策", R.id.sdkList to "第三方SDK列表", R.id.userInfoList to "个人信息收集清单")) {
            val web = open(com.renlalio.baselibrary.ui.WebViewActivity::class.java, click(id))
            val view = web.findViewById<WebView>(R.id.webView)
            val url = shadowOf(view).lastLoadedUrl
            // Cutting the asset prefix off the loaded URL gives the path of the same file in the
            // app's assets.
            val page = web.assets.open(url.removePrefix("file:///android_asset/")).reader().readText()
            assertTrue(url, page.contains("<title>$title</title>"))
            // as a WebView hands on the page's title
            shadowOf(view).webChromeClient!!.onReceivedTitle(view, title)
            assertEquals(title, web.findViewById<TextView>(R.id.titleText).text.toString())
        }
        val agreement = open(com.renlalio.baselibrary.ui.AgreementContentActivity::class.java, click(R.id.yhxy))
        // The agreement is shown as text, not as a web page.
        assertTrue(agreement.findViewById<TextView>(R.id.agreementText).text.startsWith("欢迎您使用本应用"))
        val about = open(com.renlalio.baselibrary.ui.AboutActivity::class.java, click(R.id.about))
        assertEquals("压缩解压", about.findViewById<TextView>(R.id.aboutName).text.toString())
        assertEquals("版本 1.0", about.findViewById<TextView>(R.id.aboutVersion).text.toString())
    }
}
