/*
 * Builds the files, archives and screen state that the file tests share. The zip, jar, tar and RAR
 * helpers write each entry with its own name as its content. AES zips come from zip4j, and 7z
 * archives come from running the host's 7z command. The screen helpers build activities, idle the
 * main looper in 20 ms steps, drain the intents an activity started, walk view trees, and lay out
 * RecyclerViews so their rows exist. sd is fixed, so clean() must run before each test.
 */
package com.renlalio.ziplibrary

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.model.ZipParameters
import net.lingala.zip4j.model.enums.EncryptionMethod
import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream
import com.renlalio.ziplibrary.ui.activity.ExtractActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration
import java.util.jar.JarOutputStream
import java.util.zip.CRC32
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Files, archives and screen helpers shared by the files tests. */
object Fx {
    val sd = File("/storage/emulated/0")
    /**
     * A getter built on sd; the folder lies under aaazip压缩, which clean() deletes.
     */
    val zipDir get() = File(sd, "aaazip压缩/压缩包")
    val weiXin = File(sd, "tencent/MicroMsg/WeiXin")
    /**
     * Read from Environment each time, unlike sd, which is a fixed path.
     */
    val ext: File get() = Environment.getExternalStorageDirectory()

    /** The fixed storage folders the code writes to are on the host: start each test clean. */
    fun clean() {
        File(sd, "aaazip压缩").deleteRecursively()
        File(sd, "tencent").deleteRecursively()
    }

    /**
     * Runs main-looper work that falls due within the next 20 ms of looper time.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    fun waitFor(what: String, cond: () -> Boolean) {
        // Up to 400 tries 25 ms apart, about 10 seconds of wall time, advancing the looper 20 ms
        // each try; returns as soon as cond() holds.
        repeat(400) { idle(); if (cond()) return; Thread.sleep(25) }
        throw AssertionError("timed out: $what")
    }

    /** Pictures and a video where the picture scan (once per run) and WeChat find them. */
    fun media() = listOf(png(File(weiXin, "p1.png")), png(File(weiXin, "p2.png")), write(File(weiXin, "v.mp4")))

    /**
     * Creates parent folders first; by default the content is the file's own name, so v.mp4 in
     * media() holds the text v.mp4.
     */
    fun write(f: File, text: String = f.name) = f.apply { parentFile!!.mkdirs(); writeText(text) }

    /**
     * A real 4×4 PNG, so image decoders accept it.
     */
    fun png(f: File) = f.apply {
        parentFile!!.mkdirs()
        outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    fun zip(f: File, vararg names: String) = f.apply {
        parentFile!!.mkdirs()
        // One entry per name, holding the name's bytes: zip(f, "a.txt") stores a.txt with the
        // content a.txt.
        ZipOutputStream(outputStream()).use { z -> names.forEach { z.putNextEntry(ZipEntry(it)); z.write(it.toByteArray()) } }
    }

    /**
     * Unlike zip, this creates no parent folders, so the folder must already exist.
     */
    fun jar(f: File, vararg names: String) = f.apply {
        JarOutputStream(outputStream()).use { z -> names.forEach { z.putNextEntry(ZipEntry(it)); z.write(it.toByteArray()) } }
    }

    /**
     * The entry's size is set before it is put, because tar writes the size in the header; here it
     * is it.length, for example 5 for a.txt.
     */
    fun tar(f: File, vararg names: String) = f.apply {
        TarArchiveOutputStream(outputStream()).use { t ->
            names.forEach { t.putArchiveEntry(TarArchiveEntry(it).apply { size = it.length.toLong() }); t.write(it.toByteArray()); t.closeArchiveEntry() }
        }
    }

    fun zipWithPassword(f: File, password: String, vararg files: File) = f.apply {
        // Every file is added AES-encrypted under password.
        ZipFile(this, password.toCharArray()).addFiles(files.toList(),
            ZipParameters().apply { isEncryptFiles = true; encryptionMethod = EncryptionMethod.AES })
    }

    /** Debian's 7z, independent of the app's P7ZipApi stand-in. */
    fun sevenZip(f: File, vararg args: String) = f.apply {
        // Runs 7z a -t7z <path> followed by args and discards its output; check fails on a
        // non-zero exit code.
        val code = ProcessBuilder(listOf("7z", "a", "-t7z", path) + args).redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor()
        check(code == 0) { "7z exit $code" }
    }

    /** A RAR 4 archive with stored (uncompressed) entries, written block by block. */
    fun rar4(f: File, vararg names: String) = f.apply {
        val o = ByteArrayOutputStream()
        // Writes the low n bytes of v, least significant first: le(0x1234, 2) gives 0x34 then
        // 0x12.
        fun le(v: Long, n: Int) = ByteArray(n) { (v shr (8 * it)).toByte() }
        fun block(body: ByteArray) {
            // Each block is prefixed with the low 16 bits of the CRC32 of its body, as two
            // little-endian bytes.
            o.write(le(CRC32().apply { update(body) }.value and 0xFFFF, 2)); o.write(body)
        }
        o.write(byteArrayOf(0x52, 0x61, 0x72, 0x21, 0x1A, 0x07, 0x00))
        block(byteArrayOf(0x73) + le(0, 2) + le(13, 2) + le(0, 6))
        names.forEach {
            val n = it.toByteArray()
            val data = it.toByteArray()
            val crc = CRC32().apply { update(data) }.value
            block(byteArrayOf(0x74) + le(0x8000, 2) + le(32L + n.size, 2) + le(data.size.toLong(), 4) +
                    le(data.size.toLong(), 4) + byteArrayOf(0) + le(crc, 4) + le(0x5A210000, 4) +
                    byteArrayOf(20, 0x30) + le(n.size.toLong(), 2) + le(0x20, 4) + n)
            // Each entry's header block is followed by its raw data, which is the name's bytes
            // again.
            o.write(data)
        }
        block(byteArrayOf(0x7B) + le(0x4000, 2) + le(7, 2))
        // Everything is built in memory and written in one call, so the file never exists
        // half-written.
        writeBytes(o.toByteArray())
    }

    /**
     * A null intent becomes an empty Intent; idling once lets work posted at start run.
     */
    fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent ?: Intent()).setup().get().also { idle() }

    fun extract(archive: File) = open(ExtractActivity::class.java, ExtractActivity.getIntent(RuntimeEnvironment.getApplication(), archive.path))

    /** Started intents, oldest first (the shadow hands out the newest first). */
    fun started(a: Activity): List<Intent> = generateSequence { shadowOf(a).nextStartedActivity }.toList().asReversed()

    /**
     * Like started(), this drains the shadow's queue, so a second call sees only starts made after
     * the first; the name is null for an intent with no component.
     */
    fun startedNames(a: Activity) = started(a).map { it.component?.className }

    /**
     * First attached fragment of type T; throws if there is none.
     */
    inline fun <reified T : Fragment> frag(a: FragmentActivity): T =
        a.supportFragmentManager.fragments.filterIsInstance<T>().first()

    /**
     * Depth-first, each parent before its children, children in index order.
     */
    fun views(v: View): List<View> =
        listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    fun texts(v: View) = views(v).filterIsInstance<TextView>().map { it.text.toString() }

    /** Lays the list out at a large size and returns its rows. */
    fun rows(rv: RecyclerView): List<View> {
        // An exact 1080×8000 measure and layout make the list bind as many rows as fit, and only
        // bound rows are children.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 8000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    /**
     * The first row that shows name in any TextView; throws NoSuchElementException if there is
     * none.
     */
    fun row(rv: RecyclerView, name: String) = rows(rv).first { name in texts(it) }

    /**
     * A set, so order and duplicate names do not count.
     */
    fun names(rv: RecyclerView, id: Int) = rows(rv).map { it.findViewById<TextView>(id).text.toString() }.toSet()

    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    fun click(v: View) { v.performClick(); idle() }

    /**
     * Handles both the AppCompat and the platform AlertDialog; any other dialog fails the cast.
     */
    fun positive() = click(when (val d = dialog()) {
        is androidx.appcompat.app.AlertDialog -> d.getButton(Dialog.BUTTON_POSITIVE)
        else -> (d as android.app.AlertDialog).getButton(Dialog.BUTTON_POSITIVE)
    })

    /** In the open ChoiceDirDialog (it starts at external storage) marks [dir] and confirms. */
    fun chooseDir(dir: File) {
        // Idles so the dialog's list is filled, then marks the row whose text matches dir's name
        // and presses sure; only the name is matched, so dir must appear in the listing shown.
        idle()
        val d = dialog()
        click(row(d.findViewById(R.id.choiceDirView), dir.name).findViewById(R.id.choiceDir))
        click(d.findViewById(R.id.sure))
    }
}
