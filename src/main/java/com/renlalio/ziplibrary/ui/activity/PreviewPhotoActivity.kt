/*
 * Shows one drawable resource in a zoomable PhotoView, under a transparent status bar. getIntent
 * stores the resource id as an Int extra, and onCreate reads it back to set the image.
 */
package com.renlalio.ziplibrary.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity

import com.github.chrisbanes.photoview.PhotoView
import com.gyf.immersionbar.ImmersionBar
import com.renlalio.ziplibrary.R

class PreviewPhotoActivity: AppCompatActivity(R.layout.activity_preview_photo) {

    companion object {
        private const val PHOTO_KEY = "photo_key"
        fun getIntent(context: Context, @DrawableRes photo: Int):Intent {
            return Intent(context, PreviewPhotoActivity::class.java).apply {
                putExtra(PHOTO_KEY, photo)
            }
        }
    }

    /**
     * Read once, on first access. If the extra is missing, getIntExtra returns the launcher icon
     * id, so the value is null only when intent is null.
     */
    private val photo by lazy {
        intent?.getIntExtra(PHOTO_KEY, R.mipmap.ic_launcher)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this)
            .statusBarColor(android.R.color.transparent)
            .init()
        // When photo is null, the view keeps whatever image the layout gives it.
        photo?.let {
            findViewById<PhotoView>(R.id.photoView).setImageResource(it)
        }
    }
}
