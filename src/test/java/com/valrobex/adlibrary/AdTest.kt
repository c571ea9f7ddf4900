/*
 * Robolectric tests of the splash and ad flow. They cover first start against StubServer, the
 * agreement dialog, the order in which TT_AD and GDT_AD are asked, the splash ad shown on return
 * after splashAdTime, exit handling on back, the daily compress limit and ad calls that end
 * without fill. Tests set the static fields PagerEnum.adStatus and splashAdTime directly, and the
 * log-index helper checks which network was asked first. A second class, in its own sandbox,
 * checks what a later start reads from the stored settings.
 */
package com.valrobex.adlibrary

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.utils.SPUtil
import com.renlalio.server.StubServer
import com.renlalio.ziplibrary.dialog.TipOpenVipDialog
import com.renlalio.ziplibrary.ui.activity.CompressActivity
import com.renlalio.ziplibrary.ui.activity.HomeActivity
import com.valrobex.adlibrary.ad.AbstractAd
import com.valrobex.adlibrary.ad.GDT_AD
import com.valrobex.adlibrary.ad.TT_AD
import com.valrobex.adlibrary.adInterface.IRewardVideoLoadingCall
import com.valrobex.adlibrary.adInterface.IShowRewardVideo
import com.valrobex.adlibrary.bean.PagerEnum
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URI

@RunWith(RobolectricTestRunner::class)
class AdTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Runs everything queued on the main looper, which is how posted callbacks from ad and config
     * code get executed.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Index of the first log line starting with the prefix, or -1 when none exists.
     */
    private fun logged(start: String) = ShadowLog.getLogs().indexOfFirst { it.msg.startsWith(start) }

    private fun startSplash(): SplashActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // first start: nothing goes on before the agreement
        assertNull(shadowOf(splash).peekNextStartedActivity())
        return splash
    }

    private fun agree() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun startedClass(activity: Activity) = shadowOf(activity).nextStartedActivity?.component?.className

    // ---- jobs ----

    @Test
    fun firstStartWithConfigTriesBothNetworksThenHome() {
        // The stub listens on the port taken from server_base_url, so the app's configured address
        // reaches it.
        StubServer.start(URI(context.getString(R.string.server_base_url)).port)
        try {
            val splash = startSplash()
            // Polls up to 250 times at 20 ms, about five seconds. The sleep gives the config
            // request time, and idle runs what it posts back to the main thread.
            repeat(250) { if (!PagerEnum.adStatus) { Thread.sleep(20); idle() } }
            assertTrue(PagerEnum.adStatus)
            // Five seconds is the splash ad time the stub's config is expected to deliver.
            assertEquals(5, PagerEnum.splashAdTime)
            agree()
            // "a in 0 until b" holds only when a is at least 0 and below b, so the first network
            // must be logged and must come before the second.
            assertTrue(logged("头条开屏") in 0 until logged("广点通开屏"))
            assertEquals(HomeActivity::class.java.name, startedClass(splash))
            assertTrue(splash.isFinishing)
        } finally {
            StubServer.stop()
        }
    }

    @Test
    fun returnAfterSplashAdTimeOpensSplashAdThatEndsItself() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        PagerEnum.adStatus = true
        PagerEnum.splashAdTime = 1
        // Stopped longer than the one-second splashAdTime, so restarting must open
        // SplashActivityAD.
        home.pause().stop()
        Thread.sleep(1100)
        home.restart()
        val intent = shadowOf(home.get()).nextStartedActivity
        assertEquals(SplashActivityAD::class.java.name, intent.component?.className)
        // setup() runs the posted no-fill answers too
        val ad = Robolectric.buildActivity(SplashActivityAD::class.java, intent).setup().get()
        assertTrue(logged("头条开屏") in 0 until logged("广点通开屏"))
        assertTrue(ad.isFinishing)
    }

    @Test
    fun backOnHomeAsksBeforeLeaving() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.onBackPressed()
        // The cast fails unless the latest dialog is an ExitDialog.
        val dialog = ShadowDialog.getLatestDialog() as ExitDialog
        assertFalse(home.isFinishing)
        dialog.findViewById<View>(R.id.exitConfirm).performClick()
        assertTrue(home.isFinishing)
    }

    @Test
    fun backOnHomeLeavesAtOnceOnHuawei() {
        // With this channel value, back finishes home at once and shows no dialog.
        BaseConstant.channel = "_huawei"
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.onBackPressed()
        assertTrue(home.isFinishing)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun compressWithoutLoadedVideoAllowsThreeADay() {
        val file = File(context.filesDir, "a.txt").apply { writeText("a") }
        val intent = CompressActivity.getIntent(context, listOf(file.path))
        val activity = Robolectric.buildActivity(CompressActivity::class.java, intent).setup().get()
        idle()
        // The output folder is pointed at filesDir through the path text.
        activity.findViewById<TextView>(R.id.compressDir).text = context.filesDir.path
        val limit = "非会员每天最多使用3次"
        // Three starts pass without the limit toast. The fourth shows it together with
        // TipOpenVipDialog.
        repeat(3) {
            activity.findViewById<View>(R.id.startTask).performClick()
            idle()
        }
        assertFalse(ShadowToast.showedToast(limit))
        activity.findViewById<View>(R.id.startTask).performClick()
        assertTrue(ShadowToast.showedToast(limit))
        assertTrue(ShadowDialog.getLatestDialog() is TipOpenVipDialog)
    }

    @Test
    fun everyAdCallEndsInNoFill() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val container = FrameLayout(activity)
        val reRequested = mutableListOf<AbstractAd>()
        var videoErrors = 0
        val call = object : IRewardVideoLoadingCall {
            override fun onRewardSuccess(show: IShowRewardVideo) = fail()
            override fun onVideoError() {
                videoErrors++
            }
        }
        for (ad in listOf(TT_AD(activity), GDT_AD(activity))) {
            // The callback receives the ad object to request again. The order checked below, TT_AD
            // then GDT_AD, follows this loop.
            ad.showNativeAd(container, 1) { reRequested += it }
            ad.showBannerAd(container)
            ad.showInsertAd()
            ad.loadRewardVideoAd(call)
        }
        TT_AD.loadFullScreenVideoAd(activity)
        // Loading starts right away, and after idle it has ended without fill.
        assertTrue(TT_AD.isLoading)
        idle()
        assertEquals(listOf(TT_AD::class, GDT_AD::class), reRequested.map { it::class })
        // One reward-video error from each network, and onRewardSuccess calls fail() if it is ever
        // reached.
        assertEquals(2, videoErrors)
        for (log in listOf("头条Banner广告请求失败", "头条插屏广告请求失败", "广点通Banner", "广点通  插屏广告")) {
            assertTrue(log, logged(log) >= 0)
        }
        assertFalse(TT_AD.isLoading)
        assertFalse(TT_AD.tryShowFullVideo(activity))
        // No native or banner ad may leave views in the container.
        assertEquals(0, container.childCount)
    }

    // ---- rules ----

    @Test
    fun noSplashAdBeforeSplashAdTimeNorWhenItIsZero() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        PagerEnum.adStatus = true
        // Neither 60 s, which has not yet passed, nor 0 may start the splash ad.
        for (seconds in listOf(60, 0)) {
            PagerEnum.splashAdTime = seconds
            home.pause().stop()
            home.restart().resume()
            assertNull(startedClass(home.get()))
        }
    }
}

/** Its own sandbox, so PagerEnum loads afresh as after a restart and reads what a first start kept. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.valrobex.adlibrary.restart"])
class AdConfigRestartTest {
    @Test
    fun aLaterStartSkipsTheAgreementAndAsksBothNetworksOnTheKeptConfig() {
        // The stored flags mark the agreement as accepted and ads as on before the splash opens,
        // so this start shows no dialog.
        SPUtil.getInstance().putBoolean("agreement_agree", true).putBoolean("ad_status", true)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(ShadowDialog.getLatestDialog())
        val logs = ShadowLog.getLogs().map { it.msg }
        assertTrue(logs.indexOfFirst { it.startsWith("头条开屏") } in 0 until logs.indexOfFirst { it.startsWith("广点通开屏") })
        assertEquals(HomeActivity::class.java.name, shadowOf(splash).nextStartedActivity?.component?.className)
    }
}
