/*
 * Runs a zip-file search screen whose two tabs share one container: a flat list of found archives
 * and a directory browser. On creation it shows the first fragment and starts a scan through
 * FindZipViewModel. A loading dialog covers the scan, and the scan's callback dismisses it. Every
 * edit of the search field is forwarded to the view model's key filter. Tab clicks swap fragments
 * and record currentFragment, which back handling reads so the directory browser can navigate up
 * before the activity closes.
 */
package com.renlalio.ziplibrary.ui.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.gyf.immersionbar.ImmersionBar
import com.renlalio.baselibrary.dialog.loaddialog.LoadingDialog
import com.renlalio.ziplibrary.R
import com.renlalio.ziplibrary.model.FindZipViewModel
import com.renlalio.ziplibrary.showFragment
import com.renlalio.ziplibrary.ui.fragment.FindDirZipFragment
import com.renlalio.ziplibrary.ui.fragment.FindZipFileFragment

class FindZipActivity:AppCompatActivity(R.layout.activity_find_zip) {
    /**
     * Assigned in onCreate before any click or back press can occur, so onBackPressed never reads
     * it uninitialised.
     */
    private lateinit var currentFragment:Fragment
    private val findZipViewModel: FindZipViewModel by lazy {
        ViewModelProvider(this).get(FindZipViewModel::class.java)
    }
    /**
     * Built once, so every showFragment call reuses the same instances; initListener pairs tabs by
     * position, first for the flat list and last for the directory browser.
     */
    private val fragments:List<Fragment> by lazy {
        listOf(
            FindZipFileFragment(),
            FindDirZipFragment()
        )
    }

    private val loadingDialog:LoadingDialog by lazy {
        LoadingDialog(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .init()
        showFragment(fragments.first(),fragments,findViewById<FrameLayout>(R.id.frameLayout))
        findViewById<TextView>(R.id.allZip).isSelected = true
        currentFragment = fragments.first()

        // Shown before the scan starts so the callback's dismiss has a visible dialog to close.
        loadingDialog.show()
        findZipViewModel.findZipFile { loadingDialog.dismiss() }

        findViewById<EditText>(R.id.findEditText).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // A null Editable is passed as an empty string rather than skipped, so the filter
                // always receives the current field state.
                findZipViewModel.keyFilter(s?.toString()?:"")
            }

        })

        initListener()

    }

    private fun initListener(){
        // Each tab shows its fragment and becomes the only selected tab
        listOf(
            findViewById<TextView>(R.id.allZip) to fragments.first(),
            findViewById<TextView>(R.id.pathFind) to fragments.last()
        ).apply {
            forEach { entry ->
                entry.first.setOnClickListener {
                    // Clears every tab, including the clicked one, before selecting the clicked
                    // view, so exactly one tab stays selected.
                    forEach { other ->
                        other.first.isSelected = false
                    }
                    it.isSelected = true
                    currentFragment = entry.second
                    showFragment(entry.second,fragments,findViewById<FrameLayout>(R.id.frameLayout))
                }
            }
        }

        findViewById<ImageView>(R.id.findLeftIcon).apply {
            setOnClickListener {
                finish()
            }
        }
    }

    override fun onBackPressed() {
        // The directory browser consumes back presses while it can navigate up
        if(!(currentFragment is FindDirZipFragment && (currentFragment as FindDirZipFragment).tryGoBack())){
            super.onBackPressed()
        }
    }

}
