/*
 * Builds document URIs for the primary volume's Android/data folder, asks the user to grant that
 * tree, keeps the grant across restarts and maps plain paths to documents inside it.
 * requestDataDocument opens the picker. Its result must be passed to onActivityResult to persist
 * the grant. Only after that do isDataDirPermission and documentFile succeed.
 */
package com.renlalio.baselibrary.filevisit

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.DocumentsContract
import androidx.documentfile.provider.DocumentFile
import androidx.fragment.app.Fragment

/**
 * From Android 11 the Android/data folder is reached only through a document tree the user grants.
 */
object DocumentFileUtil {
    private const val AUTHORITY = "com.android.externalstorage.documents"
    private const val DATA_DIR = "Android/data"
    /**
     * The tree URI the persisted grants are checked against; a grant on any other folder does not
     * match it.
     */
    private val dataTreeUri: Uri = DocumentsContract.buildTreeDocumentUri(AUTHORITY, "primary:$DATA_DIR")

    /**
     * A plain substring test, so a path such as /storage/emulated/0/Android/data/x matches
     * wherever /Android/data appears in it.
     */
    fun isContainDataDir(path: String) = path.contains("/$DATA_DIR")

    fun isDataDirPermission(context: Context) =
        context.contentResolver.persistedUriPermissions.any { it.uri == dataTreeUri && it.isReadPermission }

    fun requestDataDocument(fragment: Fragment, code: Int) {
        // EXTRA_INITIAL_URI opens the picker at Android/data, so the user can grant that folder
        // directly.
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
            .putExtra(DocumentsContract.EXTRA_INITIAL_URI, DocumentsContract.buildDocumentUri(AUTHORITY, "primary:$DATA_DIR"))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
        fragment.startActivityForResult(intent, code)
    }

    fun onActivityResult(fragment: Fragment, data: Intent?) {
        // A cancelled picker returns no data, and then nothing is persisted.
        val uri = data?.data ?: return
        fragment.requireContext().contentResolver.takePersistableUriPermission(
            uri, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        )
    }

    /**
     * The document of an Android/data path inside the granted tree, e.g.
     * /storage/emulated/0/Android/data/a/b -> primary:Android/data/a/b.
     */
    fun documentFile(context: Context, path: String): DocumentFile? {
        // substringAfter keeps what follows the first /Android/data, so the path's own subfolders
        // carry over into the document id.
        val docId = "primary:$DATA_DIR" + path.substringAfter("/$DATA_DIR")
        return DocumentFile.fromTreeUri(context, DocumentsContract.buildDocumentUriUsingTree(dataTreeUri, docId))
    }
}
