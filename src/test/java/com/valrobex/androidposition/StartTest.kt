/*
 * Drives the app from the launcher to its last started activity through Start.launch, then checks
 * that it is a HomeActivity showing the three tab labels and that nothing was logged with that
 * prefix.
 */
package com.valrobex.androidposition

import com.renlalio.ziplibrary.ui.activity.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherReachesHomeWithItsTabs() {
        val home = Start.launch()
        assertTrue(home is HomeActivity)
        // Filtering the expected list keeps its own order, so this passes only when all three
        // labels are visible, in any on-screen order.
        assertEquals(listOf("压缩文件", "解压文件", "我的"), listOf("压缩文件", "解压文件", "我的").filter { it in Start.visibleText(home.window.decorView) })
        // without the server's config no ad network is asked
        assertEquals(-1, ShadowLog.getLogs().indexOfFirst { it.msg.startsWith("头条开屏") })
    }
}
