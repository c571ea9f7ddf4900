/*
 * Shows the app's icon, label and version name, all read from the package manager at runtime.
 */
package com.renlalio.baselibrary.ui

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.renlalio.baselibrary.R

class AboutActivity : AppCompatActivity(R.layout.activity_about) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<ImageView>(R.id.aboutIcon).setImageDrawable(applicationInfo.loadIcon(packageManager))
        findViewById<TextView>(R.id.aboutName).text = applicationInfo.loadLabel(packageManager)
        // Reads the package info of this app's own package; about_version takes the version name
        // as its format argument.
        findViewById<TextView>(R.id.aboutVersion).text =
            getString(R.string.about_version, packageManager.getPackageInfo(packageName, 0).versionName)
    }
}
