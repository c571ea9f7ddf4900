// Stands in for AppChooser (io.zhuliang.appchooser): opens a file through an ACTION_VIEW chooser
// with a FileProvider uri and the file's MIME type.
package io.zhuliang.appchooser

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import java.io.File

class AppChooser private constructor(private val activity: Activity) {
    private var file: File? = null
    private var authority: String? = null
    private val excluded = mutableListOf<ComponentName>()

    companion object {
        fun from(activity: Activity) = AppChooser(activity)
    }

    fun file(file: File) = apply { this.file = file }

    fun authority(authority: String) = apply { this.authority = authority }

    fun excluded(vararg components: ComponentName) = apply { excluded.addAll(components) }

    fun load() {
        val file = file ?: return
        val uri = FileProvider.getUriForFile(activity, authority ?: return, file)
        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "*/*"
        val view = Intent(Intent.ACTION_VIEW).setDataAndType(uri, type)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // This stub passes the choice to the system chooser. AppChooser itself lists the matching
        // apps in its own dialog.
        val chooser = Intent.createChooser(view, null)
            .putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, excluded.toTypedArray())
        activity.startActivity(chooser)
    }
}
