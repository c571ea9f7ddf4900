/*
 * Robolectric tests that fix the edge rules behind the zip library's features. They call the
 * compress classes directly: archive name counters, which kind of output file each CompressType
 * produces, and failure on unreadable input. Other tests drive screens for VIP gating, renaming,
 * back navigation after a tab is rebuilt, the first-run guide, screen recreation, picture groups
 * and taps on deleted files. The rest check FileType filters and the booleans returned by
 * moveFiles, deleteFile and deleteFiles. Files go either to a per-test TemporaryFolder or to the
 * folders exposed by Fx, and Fx.clean is annotated to run both before and after every test.
 */
package com.renlalio.ziplibrary

import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.ziplibrary.Fx.click
import com.renlalio.ziplibrary.Fx.dialog
import com.renlalio.ziplibrary.dialog.TipOpenVipDialog
import com.renlalio.ziplibrary.ui.activity.CompressActivity
import com.renlalio.ziplibrary.ui.activity.HomeActivity
import com.renlalio.ziplibrary.ui.activity.OpenMemberActivity
import com.renlalio.ziplibrary.ui.fragment.CompressFragment
import com.valrobex.adlibrary.ExitDialog
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.tabs.TabLayout
import com.renlalio.ziplibrary.model.FindZipViewModel
import com.renlalio.ziplibrary.ui.activity.ChoiceFileActivity
import com.renlalio.ziplibrary.ui.activity.FindZipActivity
import com.renlalio.ziplibrary.ui.fragment.FileFragment
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import java.util.jar.JarFile
import com.renlalio.baselibrary.filevisit.FileR
import com.renlalio.ziplibrary.bean.FileBean
import com.renlalio.ziplibrary.compress.CompressManagement
import com.renlalio.ziplibrary.compress.CompressType
import com.renlalio.ziplibrary.compress.P7zCompressImpl
import com.renlalio.ziplibrary.compress.RarCompressImpl
import com.renlalio.ziplibrary.compress.ResultBean
import com.renlalio.ziplibrary.compress.ZipCompressImpl
import com.renlalio.ziplibrary.file.FileManager.FileType
import net.lingala.zip4j.ZipFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FilesRulesTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Before
    @After
    fun clean() = Fx.clean()

    private fun file(name: String) = Fx.write(File(tmp.root, name))

    /**
     * Turns a callback API into a return value. r!! throws if the callback has not run by the time
     * call returns, so only synchronous callbacks pass.
     */
    private fun result(call: ((ResultBean) -> Unit) -> Unit): ResultBean {
        var r: ResultBean? = null
        call { r = it }
        return r!!
    }

    @Test
    fun compressManagementAppendsACounterAndPicksTheWriter() {
        val a = file("in/a.txt").path
        val out = File(tmp.root, "out")
        repeat(3) { CompressManagement.compressFile(CompressType.formatZip, listOf(a), File(out, "a.zip").path) {} }
        CompressManagement.compressFile(CompressType.formatZip, listOf(a), File(out, "n").path) {}
        CompressManagement.compressFile(CompressType.formatRar, listOf(a), File(out, "r.rar").path) {}
        CompressManagement.compressFile(CompressType.formatTar, listOf(a), File(out, "t.tar").path, "pw") {}
        CompressManagement.compressFile(CompressType.formatWim, listOf(a), File(out, "w.wim").path) {}
        // Sorted order puts a(1).zip and a(2).zip before a.zip because '(' sorts below '.'. The
        // name n without an extension is written once and kept as given.
        assertEquals(listOf("a(1).zip", "a(2).zip", "a.zip", "n", "r.rar", "t.tar", "w.wim"), out.list()!!.sorted())
        // The rar, wim and extension-less outputs are all readable by zip4j as valid zip files,
        // whatever their names say.
        assertTrue(listOf("r.rar", "w.wim", "n").all { ZipFile(File(out, it)).isValidZipFile })
        // The tar request carried the password "pw", and its output is an encrypted zip.
        assertTrue(ZipFile(File(out, "t.tar")).isEncrypted)
    }

    @Test
    fun unreadableArchivesAndRarWritingReportFailure() {
        val a = file("in/a.txt")
        // Writing a rar through RarCompressImpl reports failure.
        assertFalse(result { RarCompressImpl().compress(listOf(a), File(tmp.root, "b.rar").path, null, it) }.isSuccess)
        val broken = Fx.write(File(tmp.root, "broken"), "not an archive").path
        for (impl in listOf(ZipCompressImpl(), P7zCompressImpl(), RarCompressImpl())) {
            // The implementation's simple class name is the assertion message, so a failure shows
            // which extractor wrongly succeeded.
            assertFalse(impl.javaClass.simpleName, result { impl.extract(broken, File(tmp.root, "y").path, null, it) }.isSuccess)
        }
        // A failed extraction must leave the target folder missing or empty.
        assertTrue(File(tmp.root, "y").list().isNullOrEmpty())
    }

    private fun compress(): CompressActivity {
        // The second input's name contains an apostrophe, and the VIP test later looks for that
        // exact entry name in the tar and jar outputs.
        val a = Fx.write(File(Fx.ext, "in/a.txt")); val b = Fx.write(File(Fx.ext, "in/b's.txt"))
        return Fx.open(CompressActivity::class.java, CompressActivity.getIntent(RuntimeEnvironment.getApplication(), listOf(a.path, b.path)))
    }

    @Test
    fun aNonVipGetsZipAndRarWithoutAPasswordAndIsShownMembership() {
        val act = compress()
        click(act.findViewById(R.id.format7z))
        // Picking 7z as a non-VIP shows the membership tip, and the name keeps its .zip extension,
        // so the format did not change.
        assertTrue(dialog() is TipOpenVipDialog && dialog().isShowing)
        assertEquals("a.zip", act.findViewById<EditText>(R.id.compressName).text.toString())
        dialog().dismiss()
        click(act.findViewById(R.id.compressPassword))
        click(dialog().findViewById(R.id.tipVipOpen))
        assertEquals(listOf(OpenMemberActivity::class.java.name), Fx.startedNames(act))
        // Text is put into the password field directly, bypassing the tip its click shows.
        // Starting the task still stops at the tip dialog and writes nothing.
        act.findViewById<EditText>(R.id.compressPassword).setText("pw")
        click(act.findViewById(R.id.startTask))
        assertTrue(dialog() is TipOpenVipDialog && dialog().isShowing)
        assertTrue(Fx.zipDir.list().isNullOrEmpty())
    }

    @Test
    fun aVipWritesEachFormatAndAPassword() {
        // The VIP login is reset in finally, so the reset also runs when an assertion above
        // throws.
        LoginBean.updateUserInfo("""{"id":1,"vip":1}""")
        try {
            val act = compress()
            // Picks a format, then starts the task. Every output is named a, so the files differ
            // only by extension.
            fun start(format: Int) { click(act.findViewById(format)); click(act.findViewById(R.id.startTask)) }
            act.findViewById<EditText>(R.id.compressPassword).setText("my pw")
            start(R.id.formatZip)
            assertTrue(ZipFile(File(Fx.zipDir, "a.zip")).isEncrypted)
            start(R.id.format7z)
            // The 7z command-line tool must be on the PATH. "t" tests the archive with the given
            // password, and the tool's output is kept as the assertion message.
            val test = ProcessBuilder("7z", "t", "-pmy pw", File(Fx.zipDir, "a.7z").path).redirectErrorStream(true).start()
            val said = test.inputStream.bufferedReader().readText()
            assertEquals(said, 0, test.waitFor())
            assertTrue(said, "Files: 2" in said)
            // The password is cleared before tar, and the tar output is then read with Commons
            // Compress to check both entry names.
            act.findViewById<EditText>(R.id.compressPassword).setText("")
            start(R.id.formatTar)
            TarArchiveInputStream(File(Fx.zipDir, "a.tar").inputStream()).use { t ->
                assertEquals(setOf("a.txt", "b's.txt"), generateSequence { t.nextTarEntry }.map { it.name }.toSet())
            }
            start(R.id.formatJar)
            assertTrue(JarFile(File(Fx.zipDir, "a.jar")).getEntry("b's.txt") != null)
        } finally {
            LoginBean.updateUserInfo("")
        }
    }

    @Test
    fun renamingAFileWithoutExtensionAddsNone() {
        // A file without an extension, so the rename has no extension to carry over.
        Fx.write(File(Fx.zipDir, "LICENSE"))
        val home = Fx.open(HomeActivity::class.java)
        val list = Fx.frag<CompressFragment>(home).requireView().findViewById<RecyclerView>(R.id.compressRecycler)
        click(Fx.row(list, "LICENSE").findViewById(R.id.endIcon)); click(dialog().findViewById(R.id.fileRename))
        dialog().findViewById<EditText>(R.id.inputFileName).setText("许可")
        click(dialog().findViewById(R.id.inputConfirm))
        // The new name is kept exactly as typed, with no extension added.
        assertEquals(listOf("许可"), Fx.zipDir.list()!!.toList())
    }

    @Test
    fun backAfterTheTabIsRebuiltFollowsTheShownFolder() {
        Fx.write(File(Fx.zipDir, "sub/b.txt"))
        val home = Fx.open(HomeActivity::class.java)
        val pager = home.findViewById<ViewPager>(R.id.viewPager)
        fun list() = Fx.frag<CompressFragment>(home).requireView().findViewById<RecyclerView>(R.id.compressRecycler)
        click(Fx.row(list(), "sub"))
        // Moving two pages away and back without animation may rebuild the compress fragment, so
        // list() looks the fragment up again on every call.
        pager.setCurrentItem(2, false); Fx.idle()
        pager.setCurrentItem(0, false); Fx.idle()
        // The rebuilt page still shows the folder that was open before, and back then steps up
        // from it.
        assertEquals(setOf("b.txt"), Fx.names(list(), R.id.fileName))
        home.onBackPressed(); Fx.idle()
        assertEquals(setOf("sub"), Fx.names(list(), R.id.fileName))
        home.onBackPressed(); Fx.idle()
        // Back at the top level brings up the ExitDialog instead of going up further.
        assertTrue(dialog() is ExitDialog)
    }

    @Test
    fun aTapOnTheFirstRunGuideOnlyDismissesIt() {
        Fx.write(File(Fx.zipDir, "sub/b.txt"))
        val home = Fx.open(HomeActivity::class.java)
        val page = Fx.frag<CompressFragment>(home).requireView()
        // Both guide views are expected on the first run over a non-empty list.
        val guides = listOf(page.findViewById<View>(R.id.yindao), page.findViewById(R.id.yindaoGroup))
        assertTrue(guides.all { it.isShown })
        val row = page.findViewById<RecyclerView>(R.id.compressRecycler).getChildAt(0)
        // The row's window position aims the touch 10 px in from its left edge and halfway down
        // its height.
        val at = IntArray(2).also { row.getLocationInWindow(it) }
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // Down and up go through the activity, so the guide overlay gets the chance to consume
            // the tap before the list does.
            home.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 10f, at[1] + row.height / 2f, 0))
        }
        Fx.idle()
        assertTrue(guides.none { it.isShown })
        // The list still shows the top level, which proves the tap only hid the guide and did not
        // open sub.
        assertEquals(setOf("sub"), Fx.names(page.findViewById(R.id.compressRecycler), R.id.fileName))
    }

    @Test
    fun recreatedScreensListArchivesOnceAndKeepTheirSelection() {
        Fx.zip(File(Fx.ext, "x.zip"), "x"); Fx.write(File(Fx.ext, "Music/s.mp3"))
        val find = Robolectric.buildActivity(FindZipActivity::class.java).setup()
        // The test waits until the latest dialog has stopped showing, both after the first scan
        // and again after recreation.
        Fx.waitFor("scan") { !dialog().isShowing }
        find.recreate()
        Fx.waitFor("second scan") { !dialog().isShowing }
        // The view model is read through the recreated activity, so this is the retained list
        // after both scans, and it must hold x.zip only once.
        val found = ViewModelProvider(find.get()).get(FindZipViewModel::class.java).showZipFile.value!!
        assertEquals(listOf("x.zip"), found.map { it.fileName })

        val choice = Robolectric.buildActivity(ChoiceFileActivity::class.java).setup()
        // Tab 6 is the music tab used by the other chooser test.
        click(choice.get().findViewById<TabLayout>(R.id.choiceTabLayout).getTabAt(6)!!.customView!!)
        fun music() = Fx.frag<FileFragment>(choice.get()).requireView().findViewById<RecyclerView>(R.id.fileRecyclerView)
        Fx.waitFor("music") { Fx.rows(music()).isNotEmpty() }
        click(Fx.rows(music())[0].findViewById(R.id.itemSelectState))
        choice.recreate(); Fx.idle()
        assertEquals("已选择1个", choice.get().findViewById<TextView>(R.id.endText).text)
        // After recreation the count is restored and only one tab fragment is visible, not an old
        // and a new one on top of each other.
        assertEquals(1, choice.get().supportFragmentManager.fragments.count { it.isVisible })
    }

    @Test
    fun thePictureGroupPickedStaysMarked() {
        val page = Fx.open(ChoiceFileActivity::class.java).supportFragmentManager.fragments.first { it.isVisible }.requireView()
        fun groups(): RecyclerView {
            // Each call opens the group dialog through selectType and returns its only
            // RecyclerView.
            click(page.findViewById(R.id.selectType))
            return Fx.views(dialog().window!!.decorView).filterIsInstance<RecyclerView>().single()
        }
        fun allMarked(rv: RecyclerView) = Fx.rows(rv)[0].findViewById<View>(R.id.imgTypeItemImg).isSelected
        // The test waits until the group label holds its expected initial text before opening the
        // dialog.
        Fx.waitFor("groups") { page.findViewById<TextView>(R.id.typeImgName).text == "全部图片" }
        val rv = groups()
        assertTrue(allMarked(rv))
        // Rebinding row 0 must keep its selected state, so the mark depends on bound data and is
        // not set once at creation.
        rv.adapter!!.notifyItemChanged(0)
        assertTrue(allMarked(rv))
        click(Fx.rows(rv)[0])
        // After the first group is tapped, a freshly opened dialog still shows it marked.
        assertTrue(allMarked(groups()))
    }

    @Test
    fun aFileGoneBeforeItsTapOpensNothing() {
        val act = Fx.extract(Fx.zip(File(Fx.ext, "z.zip"), "one.txt"))
        val list = act.findViewById<RecyclerView>(R.id.extractRecycler)
        Fx.waitFor("zip") { Fx.rows(list).size == 1 }
        // The extracted copy is deleted before the tap, so the row points at a file that no longer
        // exists.
        File(Fx.sd, "aaazip压缩/jieya/z/one.txt").delete()
        // With activity checks on, Robolectric throws when a started intent resolves to no
        // activity, so any attempt to open the missing file would fail the test.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        click(Fx.row(list, "one.txt"))
        assertTrue(Fx.started(act).isEmpty())
    }

    @Test
    fun fileTypesKeepTheirOwnFiles() {
        val names = listOf("a.doc", "b.DOCX", "c.pdf", "d.pptx", "e.xls", "f.txt", "g.htm", "h.mp3", "i.zip", "j.mp4", "k.jpg", "noext")
        // The picture file gets no extension, so whether it is kept cannot depend on its name.
        val beans = names.map { FileBean(file(it)) } + FileBean(Fx.png(File(tmp.root, "photo")))
        fun kept(type: FileType) = beans.filter { type.filter(it) }.map { it.fileName }
        // Document filtering ignores case: b.DOCX counts as a Word document. The first seven
        // names, from .doc to .htm, make up the whole document set.
        assertEquals(names.take(7), kept(FileType.allDoc))
        assertEquals(listOf("a.doc", "b.DOCX"), kept(FileType.doc))
        assertEquals(listOf("c.pdf"), kept(FileType.pdf))
        assertEquals(listOf("d.pptx"), kept(FileType.ppt))
        assertEquals(listOf("e.xls"), kept(FileType.xls))
        assertEquals(listOf("f.txt"), kept(FileType.txt))
        assertEquals(listOf("g.htm"), kept(FileType.html))
        assertEquals(listOf("h.mp3"), kept(FileType.music))
        // wePhoto keeps the extension-less picture but not k.jpg.
        assertEquals(listOf("photo"), kept(FileType.wePhoto))
        assertEquals(listOf("j.mp4"), kept(FileType.qqVideo))
        // weFile keeps all thirteen beans, including noext.
        assertEquals(beans.size, kept(FileType.weFile).size)
    }

    @Test
    fun moveAndDeleteReportWhetherAnythingHappened() {
        val dir = tmp.newFolder("d")
        val m = file("m.txt")
        // moveFiles returns false when the target is missing, when the target is a plain file, and
        // when none of the given sources exists.
        assertFalse(moveFiles(File(tmp.root, "none"), listOf(m)))
        assertFalse(moveFiles(m, listOf(m)))
        assertFalse(moveFiles(dir, listOf(File(tmp.root, "gone.txt"))))
        // A single existing source is enough for true. The missing one is skipped, and m.txt ends
        // up in dir and is gone from its old place.
        assertTrue(moveFiles(dir, listOf(m, File(tmp.root, "gone.txt"))))
        assertTrue(File(dir, "m.txt").isFile && !m.exists())
        // The same move also works on FileR wrappers.
        assertTrue(moveFiles(FileR(tmp.newFolder("e")), listOf(FileR(File(dir, "m.txt")))))
        assertTrue(File(tmp.root, "e/m.txt").isFile)

        file("t/u/v.txt")
        assertFalse(deleteFile(FileR(File(tmp.root, "none"))))
        // deleteFile removes a folder together with its nested contents.
        assertTrue(deleteFile(FileR(File(tmp.root, "t"))))
        assertFalse(File(tmp.root, "t").exists())
        // deleteFiles reports true when at least one entry was removed, here only e, and false
        // when none was.
        assertTrue(deleteFiles(listOf(FileR(File(tmp.root, "none")), FileR(File(tmp.root, "e")))))
        assertFalse(deleteFiles(listOf(FileR(File(tmp.root, "none")))))
    }
}
