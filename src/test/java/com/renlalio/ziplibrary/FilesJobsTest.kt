/*
 * End-to-end Robolectric tests that drive the zip library's screens the way a user would. Each
 * test writes files or archives, opens an activity with Fx.open, taps rows, menu icons and dialog
 * buttons, then checks the result on disk, the intent that was started or the latest toast. The
 * home screen's compress and extract tabs are covered, along with the multi-tab file chooser, the
 * compress activity, the find-zip scan, extraction and the help screen. Fx.clean is annotated to
 * run both before and after every test. Screens that fill their lists asynchronously are awaited
 * with waitFor before any rows are read.
 */
package com.renlalio.ziplibrary

import android.app.AppOpsManager
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.github.chrisbanes.photoview.PhotoView
import com.google.android.material.tabs.TabLayout
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.ziplibrary.Fx.chooseDir
import com.renlalio.ziplibrary.Fx.click
import com.renlalio.ziplibrary.Fx.dialog
import com.renlalio.ziplibrary.Fx.ext
import com.renlalio.ziplibrary.Fx.extract
import com.renlalio.ziplibrary.Fx.frag
import com.renlalio.ziplibrary.Fx.names
import com.renlalio.ziplibrary.Fx.open
import com.renlalio.ziplibrary.Fx.row
import com.renlalio.ziplibrary.Fx.rows
import com.renlalio.ziplibrary.Fx.sd
import com.renlalio.ziplibrary.Fx.startedNames
import com.renlalio.ziplibrary.Fx.waitFor
import com.renlalio.ziplibrary.Fx.write
import com.renlalio.ziplibrary.Fx.zipDir
import com.renlalio.ziplibrary.file.FileManager.FileType
import com.renlalio.ziplibrary.ui.activity.ChoiceFileActivity
import com.renlalio.ziplibrary.ui.activity.CompressActivity
import com.renlalio.ziplibrary.ui.activity.ExtractActivity
import com.renlalio.ziplibrary.ui.activity.FindZipActivity
import com.renlalio.ziplibrary.ui.activity.HomeActivity
import com.renlalio.ziplibrary.ui.activity.OpenMemberActivity
import com.renlalio.ziplibrary.ui.activity.PreviewPhotoActivity
import com.renlalio.ziplibrary.ui.activity.QuestionActivity
import com.renlalio.ziplibrary.ui.fragment.CompressFragment
import com.renlalio.ziplibrary.ui.fragment.DocFragment
import com.renlalio.ziplibrary.ui.fragment.ExtractFragment
import com.renlalio.ziplibrary.ui.fragment.FileFragment
import com.renlalio.ziplibrary.ui.fragment.PictureFragment2
import com.renlalio.ziplibrary.ui.fragment.QQFragment
import com.renlalio.ziplibrary.ui.fragment.WechatFragment
import net.lingala.zip4j.ZipFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Robolectric with native graphics mode, so view layout and bitmap work run through real graphics
 * code instead of shadow stubs.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FilesJobsTest {
    /**
     * A getter rather than a stored value, so the application is fetched from the running
     * Robolectric environment at each use.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Carries both annotations, so the same reset brackets every test on both sides.
     */
    @Before
    @After
    fun clean() = Fx.clean()

    /**
     * Reads the text of the most recent toast recorded by Robolectric's toast shadow.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()

    /**
     * The compress tab must list only the top level, enter a folder on tap and leave it on back.
     * Its per-row menu must share, rename, move and delete.
     */
    @Test
    fun compressTabListsEntersFoldersAndRunsTheItemMenu() {
        // One archive and one folder sit at the top level, so the first listing must be exactly
        // these two names, with b.txt hidden until sub is entered.
        write(File(zipDir, "sub/b.txt")); Fx.zip(File(zipDir, "a.zip"), "x.txt")
        val dest = File(ext, "dest").apply { mkdirs() }
        val home = open(HomeActivity::class.java)
        val list = frag<CompressFragment>(home).requireView().findViewById<RecyclerView>(R.id.compressRecycler)
        assertEquals(setOf("a.zip", "sub"), names(list, R.id.fileName))
        click(row(list, "sub"))
        assertEquals(setOf("b.txt"), names(list, R.id.fileName))
        // Back from inside a folder returns the list to its parent instead of leaving the
        // activity, as the next assertion checks.
        home.onBackPressed(); Fx.idle()
        assertEquals(setOf("a.zip", "sub"), names(list, R.id.fileName))

        // Opens a row's menu through its end icon, then clicks the given item in the dialog that
        // the menu brings up.
        fun menu(name: String, item: Int) { click(row(list, name).findViewById(R.id.endIcon)); click(dialog().findViewById(item)) }
        menu("a.zip", R.id.fileShare)
        // Share opens a second dialog, and its option starts an intent that carries the actual
        // send intent in EXTRA_INTENT.
        click(dialog().findViewById(R.id.wechatCollection))
        val share = Fx.started(home).single().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // Package and action are compared as one pair, so a failure reports both values together.
        assertEquals("com.tencent.mm" to Intent.ACTION_SEND, share.`package` to share.action)
        menu("a.zip", R.id.fileRename)
        // Only the base name "c" is typed, yet the list shows c.zip, so the rename keeps the old
        // extension.
        dialog().findViewById<EditText>(R.id.inputFileName).setText("c")
        click(dialog().findViewById(R.id.inputConfirm))
        assertEquals(setOf("c.zip", "sub"), names(list, R.id.fileName))
        menu("c.zip", R.id.fileMove)
        chooseDir(dest)
        assertTrue(File(dest, "c.zip").isFile)
        // Delete needs the positive button of a confirmation dialog before anything is removed.
        menu("sub", R.id.fileDelete)
        Fx.positive()
        // a.zip left as c.zip via the move and sub was deleted, so the folder must be empty and
        // the list must have refreshed to zero rows.
        assertEquals(emptyList<String>(), zipDir.list()!!.toList())
        assertEquals(0, rows(list).size)
    }

    /**
     * Edit mode switches the page to a selectable list whose bottom buttons create a folder, move,
     * share, compress and delete the selection.
     */
    @Test
    fun editModeCreatesMovesSharesCompressesAndDeletes() {
        write(File(zipDir, "x.txt")); write(File(zipDir, "y.txt"))
        val dest = File(ext, "dest").apply { mkdirs() }
        val home = open(HomeActivity::class.java)
        val page = frag<CompressFragment>(home).requireView()
        // Switching into edit mode shows compressOperationRecycler, which is the list the
        // selection clicks below must target.
        click(page.findViewById(R.id.editing))
        val list = page.findViewById<RecyclerView>(R.id.compressOperationRecycler)
        fun newFolder(name: String) {
            click(page.findViewById(R.id.fileOperation1))
            dialog().findViewById<EditText>(R.id.inputText).setText(name)
            click(dialog().findViewById(R.id.inputConfirm))
        }
        // An empty name must fail with a toast rather than create a nameless folder.
        newFolder("")
        assertEquals("创建失败", toast())
        newFolder("nd")
        assertTrue(File(zipDir, "nd").isDirectory)
        // Only x.txt is selected, so only it is moved into dest, and the success toast follows.
        click(row(list, "x.txt").findViewById(R.id.itemSelectState))
        click(page.findViewById(R.id.fileOperation2))
        chooseDir(dest)
        assertEquals("移动成功", toast())
        assertTrue(File(dest, "x.txt").isFile)

        // After the move, select-all covers nd and y.txt, the only two entries left.
        click(page.findViewById(R.id.allSelectorEdit))
        click(page.findViewById(R.id.fileOperation4))
        val share = Fx.started(home).single().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // Two selected entries give two stream URIs, which means the folder nd is shared along
        // with the file.
        assertEquals(2, share.getParcelableArrayListExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!.size)
        click(page.findViewById(R.id.fileOperation5))
        // The selection survives the share, so compress receives the same two entries as paths
        // under file_list_k, compared here by file name only.
        val compress = Fx.started(home).single()
        assertEquals(CompressActivity::class.java.name, compress.component?.className)
        assertEquals(setOf("nd", "y.txt"), compress.getStringArrayExtra("file_list_k")!!.map { File(it).name }.toSet())
        // The delete button also waits for the positive button, and it removes the folder nd
        // together with y.txt.
        click(page.findViewById(R.id.fileOperation3))
        Fx.positive()
        assertEquals(emptyList<String>(), zipDir.list()!!.toList())
    }

    /**
     * Every chooser tab adds to one shared count shown in endText. For a non-VIP user, the
     * eleventh pick starts OpenMemberActivity.
     */
    @Test
    fun choosingFilesCountsEveryTabAndSendsANonVipOverTenToMembership() {
        Fx.media()
        listOf("docs/a.pdf", "docs/b.doc", "docs/c.txt", "Music/s.mp3").forEach { write(File(ext, it)) }
        (0..10).forEach { write(File(ext, "many/f$it.dat")) }
        write(File(sd, "tencent/MicroMsg/Download/w.doc")); write(File(sd, "tencent/QQfile_recv/q.txt"))
        val act = open(ChoiceFileActivity::class.java)
        val tabs = act.findViewById<TabLayout>(R.id.choiceTabLayout)
        var count = 0
        // Tabs use custom views, so the click goes to that view rather than through TabLayout's
        // selection API.
        fun tab(i: Int) = click(tabs.getTabAt(i)!!.customView!!)
        // Each pick must raise the counter text by one, so the counter is checked after every
        // single selection.
        fun pick(v: View) { click(v); assertEquals("已选择${++count}个", act.findViewById<TextView>(R.id.endText).text) }
        // The picture and video tabs share the pictureRecyclerView id, so the list is taken from
        // whichever fragment is visible now.
        fun pictures() = act.supportFragmentManager.fragments.first { it.isVisible }.requireView().findViewById<RecyclerView>(R.id.pictureRecyclerView)

        waitFor("pictures") { rows(pictures()).size >= 2 }
        pick(rows(pictures())[0].findViewById(R.id.pictureImg))
        tab(1)
        waitFor("videos") { rows(pictures()).isNotEmpty() }
        pick(rows(pictures())[0].findViewById(R.id.pictureImg))

        // FileFragment pages are told apart by their "type_key" argument, which holds the FileType
        // name. With a parent they are searched in its child fragment manager, otherwise in the
        // activity's own manager (the music tab).
        fun page(parent: androidx.fragment.app.Fragment?, type: FileType): RecyclerView {
            val fm = parent?.childFragmentManager ?: act.supportFragmentManager
            return fm.fragments.filterIsInstance<FileFragment>().first { it.arguments?.getString("type_key") == type.name }
                .requireView().findViewById(R.id.fileRecyclerView)
        }
        fun waitNames(parent: androidx.fragment.app.Fragment?, type: FileType, expect: Set<String>) =
            waitFor("$type") { names(page(parent, type), R.id.itemName) == expect }
        tab(3)
        val doc = frag<DocFragment>(act)
        // The all-documents page merges the three documents under docs with the two files written
        // to the two download folders under sd, and leaves out .mp3 and .dat files.
        waitNames(doc, FileType.allDoc, setOf("a.pdf", "b.doc", "c.txt", "w.doc", "q.txt"))
        // The pager reuses the id qqViewPager. Page 2 is then awaited as the pdf list.
        doc.requireView().findViewById<ViewPager>(R.id.qqViewPager).currentItem = 2
        waitNames(doc, FileType.pdf, setOf("a.pdf"))
        pick(rows(page(doc, FileType.pdf))[0].findViewById(R.id.itemSelectState))
        tab(4)
        // Besides w.doc, this list holds three media names that this test never writes itself.
        waitNames(frag<WechatFragment>(act), FileType.weAll, setOf("p1.png", "p2.png", "v.mp4", "w.doc"))
        pick(row(page(frag<WechatFragment>(act), FileType.weAll), "w.doc").findViewById(R.id.itemSelectState))
        tab(5)
        waitNames(frag<QQFragment>(act), FileType.qqAll, setOf("q.txt"))
        tab(6)
        waitNames(null, FileType.music, setOf("s.mp3"))
        pick(rows(page(null, FileType.music))[0].findViewById(R.id.itemSelectState))

        // Picks so far are one picture, one video, one pdf, w.doc and s.mp3, five in all. Six more
        // from the local folder make 11, one above ten.
        tab(2)
        val local = act.supportFragmentManager.fragments.first { it.isVisible }.requireView().findViewById<RecyclerView>(R.id.choiceFileRecycler)
        click(row(local, "many"))
        // Each of these six picks still asserts its own counter text, so even the eleventh
        // selection is counted on screen before membership is checked.
        rows(local).take(6).forEach { pick(it.findViewById(R.id.itemSelectState)) }
        assertEquals(11, count)
        assertEquals(listOf(OpenMemberActivity::class.java.name), startedNames(act))
    }

    /**
     * Tapping an archive on the compress tab starts ExtractActivity with the archive's path under
     * file_path_key.
     */
    @Test
    fun anArchiveOnTheCompressTabOpensInExtract() {
        val zip = Fx.zip(File(zipDir, "a.zip"), "x.txt")
        val home = open(HomeActivity::class.java)
        click(row(frag<CompressFragment>(home).requireView().findViewById(R.id.compressRecycler), "a.zip"))
        val intent = Fx.started(home).single()
        assertEquals(ExtractActivity::class.java.name, intent.component?.className)
        assertEquals(zip.path, intent.getStringExtra("file_path_key"))
    }

    @Test
    fun aFileOnTheExtractTabOpensInTheChooser() {
        // The file is placed in the folder the extract tab lists, and a .txt is not an archive, so
        // the tap goes to a system chooser.
        write(File(sd, "aaazip压缩/解压包/a.txt"))
        val home = open(HomeActivity::class.java)
        // Page 1 of the home pager is the extract tab. idle lets the page switch finish before its
        // fragment is looked up.
        home.findViewById<ViewPager>(R.id.viewPager).currentItem = 1; Fx.idle()
        click(row(frag<ExtractFragment>(home).requireView().findViewById(R.id.extractRecycler), "a.txt"))
        val chooser = Fx.started(home).single()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val view = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        // Only scheme and authority are compared, so the file is served as a content URI under the
        // app's provider authority whatever its path.
        assertEquals("content://${BaseConstant.authority}", "${view.data!!.scheme}://${view.data!!.authority}")
        // The MIME type is derived from the .txt extension.
        assertEquals("text/plain", view.type)
    }

    @Test
    fun compressActivityWritesTheChosenFilesIntoTheChosenFolder() {
        val a = write(File(ext, "in/a.txt")); val b = write(File(ext, "in/b.txt"))
        val out = File(ext, "out").apply { mkdirs() }
        val act = open(CompressActivity::class.java, CompressActivity.getIntent(app, listOf(a.path, b.path)))
        // The suggested archive name comes from the first chosen file, a.txt, giving a.zip.
        assertEquals("a.zip", act.findViewById<EditText>(R.id.compressName).text.toString())
        click(act.findViewById(R.id.isCustom))
        chooseDir(out)
        assertEquals(out.path, act.findViewById<TextView>(R.id.compressDir).text.toString())
        click(act.findViewById(R.id.startTask))
        // Both inputs must appear as bare entry names at the archive's top level, without the "in"
        // folder.
        assertEquals(setOf("a.txt", "b.txt"), ZipFile(File(out, "a.zip")).fileHeaders.map { it.fileName }.toSet())
        // Finishing the task starts HomeActivity and nothing else.
        assertEquals(listOf(HomeActivity::class.java.name), startedNames(act))
    }

    @Test
    fun extractTabAsksStorageThenFindZipScansFiltersAndBrowses() {
        Fx.zip(File(ext, "a/b/x.zip"), "x"); write(File(ext, "y.7z")); write(File(ext, "readme.txt"))
        // App-ops mode for all-files access is set to errored, so the extract tab first has to ask
        // for the storage permission.
        val ops = shadowOf(app.getSystemService(AppOpsManager::class.java))
        ops.setMode("android:manage_external_storage", app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_ERRORED)
        val home = open(HomeActivity::class.java)
        home.findViewById<ViewPager>(R.id.viewPager).currentItem = 1; Fx.idle()
        click(frag<ExtractFragment>(home).requireView().findViewById(R.id.choiceFile))
        Fx.positive()
        // Confirming the prompt starts the system settings page for a result. The mode is then
        // allowed and that result is fed back.
        val settings = shadowOf(home).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.action)
        ops.setMode("android:manage_external_storage", app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_ALLOWED)
        shadowOf(home).receiveResult(settings, android.app.Activity.RESULT_OK, null); Fx.idle()
        // The intent home started is handed to open, so FindZipActivity receives exactly what home
        // sent.
        val find = open(FindZipActivity::class.java, Fx.started(home).last().also {
            assertEquals(FindZipActivity::class.java.name, it.component?.className)
        })

        val found = find.findViewById<RecyclerView>(R.id.findFileZipRecycler)
        // The scan finds x.zip two folders deep and y.7z at the top, and skips readme.txt.
        waitFor("scan") { names(found, R.id.zipName) == setOf("x.zip", "y.7z") }
        // The search box filters the scan results by name, so "x" keeps only x.zip.
        find.findViewById<EditText>(R.id.findEditText).setText("x"); Fx.idle()
        assertEquals(setOf("x.zip"), names(found, R.id.zipName))
        find.findViewById<EditText>(R.id.findEditText).setText(""); Fx.idle()
        click(find.findViewById(R.id.pathFind))
        val dirs = find.findViewById<RecyclerView>(R.id.findDirRecycler)
        // The folder view of the top level shows the folder a and the archive y.7z, but not
        // readme.txt.
        assertEquals(setOf("a", "y.7z"), names(dirs, R.id.fileName))
        click(row(dirs, "a")); click(row(dirs, "b")); click(row(dirs, "x.zip"))
        // Tapping an archive in the folder view starts extraction with its full path.
        assertEquals(File(ext, "a/b/x.zip").path, Fx.started(find).single().getStringExtra("file_path_key"))
        // Back steps up one folder, from a/b to a, instead of closing the screen.
        find.onBackPressed(); Fx.idle()
        assertEquals(File(ext, "a").path, find.findViewById<TextView>(R.id.currentPath).text.toString())
    }

    @Test
    fun extractActivityOpensEachFormatAndMovesTheChosenFiles() {
        // two.txt's content is checked after each extraction below.
        val src = File(ext, "src").apply { write(File(this, "one.txt")); write(File(this, "two.txt")) }
        val out = File(ext, "out").apply { mkdirs() }
        val archives = listOf(
            Fx.zip(File(ext, "z.zip"), "one.txt", "two.txt"),
            Fx.sevenZip(File(ext, "s.7z"), File(src, "one.txt").path, File(src, "two.txt").path),
            Fx.tar(File(ext, "t.tar"), "one.txt", "two.txt"),
            Fx.jar(File(ext, "j.jar"), "one.txt", "two.txt"),
            Fx.rar4(File(ext, "r.rar"), "one.txt", "two.txt")
        )
        // The zip is skipped here because it is opened twice further down. Each other format must
        // list both entries and extract them under its own folder, named after the archive without
        // its extension.
        for (f in archives.drop(1)) {
            val act = extract(f)
            val list = act.findViewById<RecyclerView>(R.id.extractRecycler)
            waitFor(f.name) { names(list, R.id.fileName) == setOf("one.txt", "two.txt") }
            assertEquals("two.txt", File(sd, "aaazip压缩/jieya/${f.nameWithoutExtension}/two.txt").readText())
        }
        val act = extract(archives[0])
        val list = act.findViewById<RecyclerView>(R.id.extractRecycler)
        waitFor("zip") { rows(list).size == 2 }
        // The end icon on a row takes that entry out of the extraction, so with two.txt tapped
        // only one.txt reaches out/z.
        click(row(list, "two.txt").findViewById(R.id.endIcon))
        click(act.findViewById(R.id.extractDir))
        chooseDir(out)
        click(act.findViewById(R.id.extractFile))
        // The output folder is named after the archive without its extension: z.zip gives out/z.
        assertEquals(listOf("one.txt"), File(out, "z").list()!!.toList())
        assertEquals(listOf(HomeActivity::class.java.name), startedNames(act))
        val again = extract(archives[0])
        waitFor("zip again") { rows(again.findViewById(R.id.extractRecycler)).size == 2 }
        click(row(again.findViewById(R.id.extractRecycler), "one.txt").findViewById(R.id.endIcon))
        click(again.findViewById(R.id.extractDir))
        chooseDir(out)
        click(again.findViewById(R.id.extractFile))
        // After the second run out/z holds only two.txt, so the one.txt from the first run does
        // not survive the second extraction.
        assertEquals(listOf("two.txt"), File(out, "z").list()!!.toList())
    }

    @Test
    fun extractAsksForThePasswordRefusesAnEmptyOneAndRetries() {
        val one = write(File(ext, "src/one.txt"))
        // One protected zip and one protected 7z run through the same password dialog steps.
        for (f in listOf(Fx.zipWithPassword(File(ext, "p.zip"), "pw", one), Fx.sevenZip(File(ext, "q.7z"), one.path, "-ppw"))) {
            val act = extract(f)
            waitFor("password dialog of ${f.name}") { dialog().isShowing && dialog().findViewById<View>(R.id.inputPassword) != null }
            val d = dialog()
            // Confirming with an empty field shows a toast and leaves the dialog usable, since the
            // same d is filled in and confirmed next.
            click(d.findViewById(R.id.inputConfirm))
            assertEquals("密码为空", toast())
            d.findViewById<EditText>(R.id.inputPassword).setText("pw")
            click(d.findViewById(R.id.inputConfirm))
            waitFor("${f.name} with password") { names(act.findViewById(R.id.extractRecycler), R.id.fileName) == setOf("one.txt") }
        }
    }

    @Test
    fun questionsFoldAndPicturesOpenPreviews() {
        // A question row toggles its answer between visible and gone on each tap.
        val q = open(QuestionActivity::class.java)
        val answer = q.findViewById<View>(R.id.answer1)
        click(q.findViewById(R.id.question1))
        assertEquals(View.VISIBLE, answer.visibility)
        click(q.findViewById(R.id.question1))
        assertEquals(View.GONE, answer.visibility)
        // This row starts PreviewPhotoActivity, and the preview's PhotoView must end up holding a
        // drawable.
        click(q.findViewById(R.id.yasuoBuzou))
        val preview = open(PreviewPhotoActivity::class.java, Fx.started(q).single())
        assertTrue(preview.findViewById<PhotoView>(R.id.photoView).drawable != null)

        Fx.media()
        val act = open(ChoiceFileActivity::class.java)
        val pictures = Fx.frag<PictureFragment2>(act).requireView().findViewById<RecyclerView>(R.id.pictureRecyclerView)
        waitFor("pictures") { rows(pictures).size >= 2 }
        // Tapping the second picture opens the preview pager at index 1, the same position as the
        // tapped row.
        click(rows(pictures)[1])
        assertEquals(1, act.findViewById<ViewPager2>(R.id.previewViewPager).currentItem)
    }
}
