package com.renlalio.ziplibrary

import com.renlalio.baselibrary.filevisit.FileR
import com.renlalio.ziplibrary.bean.FileBean
import com.renlalio.ziplibrary.compress.CompressManagement
import com.renlalio.ziplibrary.compress.CompressType
import com.renlalio.ziplibrary.compress.ICompress
import com.renlalio.ziplibrary.compress.JarCompressImpl
import com.renlalio.ziplibrary.compress.P7zCompressImpl
import com.renlalio.ziplibrary.compress.RarCompressImpl
import com.renlalio.ziplibrary.compress.ResultBean
import com.renlalio.ziplibrary.compress.TarCompressImpl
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

    private fun file(name: String) = Fx.write(File(tmp.root, name))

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
        assertEquals(listOf("a(1).zip", "a(2).zip", "a.zip", "n", "r.rar", "t.tar", "w.wim"), out.list()!!.sorted())
        assertTrue(listOf("r.rar", "w.wim", "n").all { ZipFile(File(out, it)).isValidZipFile })
        assertTrue(ZipFile(File(out, "t.tar")).isEncrypted)
    }

    @Test
    fun eachFormatRoundTripsAndRefusesBrokenArchives() {
        val a = file("in/a.txt")
        val impls = listOf<Pair<ICompress, String>>(ZipCompressImpl() to "zip", P7zCompressImpl() to "7z",
            TarCompressImpl() to "tar", JarCompressImpl() to "jar")
        for ((impl, ext) in impls) {
            val archive = File(tmp.root, "a.$ext").path
            assertTrue(ext, result { impl.compress(listOf(a), archive, null, it) }.isSuccess)
            val dir = File(tmp.root, "x-$ext")
            assertTrue(ext, result { impl.extract(archive, dir.path, null, it) }.isSuccess)
            assertEquals(ext, "a.txt", File(dir, "a.txt").readText())
        }
        val rar = Fx.rar4(File(tmp.root, "a.rar"), "a.txt").path
        assertTrue(result { RarCompressImpl().extract(rar, File(tmp.root, "x-rar").path, null, it) }.isSuccess)
        assertEquals("a.txt", File(tmp.root, "x-rar/a.txt").readText())
        assertFalse(result { RarCompressImpl().compress(listOf(a), File(tmp.root, "b.rar").path, null, it) }.isSuccess)

        val broken = Fx.write(File(tmp.root, "broken"), "not an archive").path
        for (impl in listOf(ZipCompressImpl(), P7zCompressImpl(), RarCompressImpl())) {
            assertFalse(impl.javaClass.simpleName, result { impl.extract(broken, File(tmp.root, "y").path, null, it) }.isSuccess)
        }
        assertTrue(File(tmp.root, "y").list().isNullOrEmpty())
    }

    @Test
    fun aWrongPasswordIsReportedAsSuch() {
        val a = file("in/a.txt")
        for ((impl, ext) in listOf(ZipCompressImpl() to "zip", P7zCompressImpl() to "7z")) {
            val archive = File(tmp.root, "p.$ext").path
            impl.compress(listOf(a), archive, "right") {}
            val r = result { impl.extract(archive, File(tmp.root, "p-$ext").path, "wrong", it) }
            assertTrue(ext, !r.isSuccess && r.isPasswordError)
        }
    }

    @Test
    fun fileTypesKeepTheirOwnFiles() {
        val names = listOf("a.doc", "b.DOCX", "c.pdf", "d.pptx", "e.xls", "f.txt", "g.htm", "h.mp3", "i.zip", "j.mp4", "k.jpg", "noext")
        val beans = names.map { FileBean(file(it)) } + FileBean(Fx.png(File(tmp.root, "photo")))
        fun kept(type: FileType) = beans.filter { type.filter(it) }.map { it.fileName }
        assertEquals(names.take(7), kept(FileType.allDoc))
        assertEquals(listOf("a.doc", "b.DOCX"), kept(FileType.doc))
        assertEquals(listOf("c.pdf"), kept(FileType.pdf))
        assertEquals(listOf("d.pptx"), kept(FileType.ppt))
        assertEquals(listOf("e.xls"), kept(FileType.xls))
        assertEquals(listOf("f.txt"), kept(FileType.txt))
        assertEquals(listOf("g.htm"), kept(FileType.html))
        assertEquals(listOf("h.mp3"), kept(FileType.music))
        assertEquals(listOf("photo"), kept(FileType.wePhoto))
        assertEquals(listOf("j.mp4"), kept(FileType.qqVideo))
        assertEquals(beans.size, kept(FileType.weFile).size)
    }

    @Test
    fun moveAndDeleteReportWhetherAnythingHappened() {
        val dir = tmp.newFolder("d")
        val m = file("m.txt")
        assertFalse(moveFiles(File(tmp.root, "none"), listOf(m)))
        assertFalse(moveFiles(m, listOf(m)))
        assertFalse(moveFiles(dir, listOf(File(tmp.root, "gone.txt"))))
        assertTrue(moveFiles(dir, listOf(m, File(tmp.root, "gone.txt"))))
        assertTrue(File(dir, "m.txt").isFile && !m.exists())
        assertTrue(moveFiles(FileR(tmp.newFolder("e")), listOf(FileR(File(dir, "m.txt")))))
        assertTrue(File(tmp.root, "e/m.txt").isFile)

        file("t/u/v.txt")
        assertFalse(deleteFile(FileR(File(tmp.root, "none"))))
        assertTrue(deleteFile(FileR(File(tmp.root, "t"))))
        assertFalse(File(tmp.root, "t").exists())
        assertTrue(deleteFiles(listOf(FileR(File(tmp.root, "none")), FileR(File(tmp.root, "e")))))
        assertFalse(deleteFiles(listOf(FileR(File(tmp.root, "none")))))
    }
}
