package com.renlalio.baselibrary

import com.renlalio.baselibrary.filevisit.FileR
import com.renlalio.baselibrary.utils.SPUtil
import com.renlalio.baselibrary.utils.isPhoneNum
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BaseRulesTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun phoneNumbersAreElevenDigitsStartingWithOne() {
        assertTrue("13800138000".isPhoneNum())
        assertFalse("23800138000".isPhoneNum())
        assertFalse("1380013800".isPhoneNum())
    }

    @Test
    fun spUtilGivesDefaultsUntilSetAndKeepsChainedValues() {
        val sp = SPUtil.getInstance()
        assertEquals(0, sp.getInt("count"))
        assertTrue(sp.getBoolean("first", true))
        sp.putInt("count", 3).putBoolean("first", false)
        assertEquals(3, SPUtil.getInstance().getInt("count"))
        assertFalse(SPUtil.getInstance().getBoolean("first", true))
    }

    @Test
    fun fileROnPlainFilesIsThePlainFile() {
        val plain = tmp.newFile("a.txt").apply { writeText("abc") }
        // Without the tree permission an Android/data path stays a plain file too.
        for (r in listOf(FileR(plain), FileR("/storage/emulated/0/Android/data/x/y.txt"))) {
            assertNull(r.documentFile)
            assertEquals(r.absolutePath, r.file!!.absolutePath)
        }
        val r = FileR(plain)
        assertTrue(r.isFile() && r.isFile)
        assertEquals("abc", r.inputStream()!!.reader().readText())
    }
}
