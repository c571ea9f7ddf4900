/*
 * Hosts a tabbed file picker in which each pair in the fragments array becomes a custom tab, and
 * clicking it selects the tab and swaps the fragment shown in choiceFrameLayout. A fragment is
 * added on its first selection and afterwards only hidden or shown, so it keeps its state. A
 * shared TotalFileViewModel holds the selection, and its count drives the footer text and the
 * non-VIP limit. The back key goes first to the local-directory fragment, and the selection is
 * cleared only when the activity really finishes.
 */
package com.renlalio.ziplibrary.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.tabs.TabLayout
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.utils.longToast
import com.renlalio.ziplibrary.R
import com.renlalio.ziplibrary.file.FileManager
import com.renlalio.ziplibrary.model.TotalFileViewModel
import com.renlalio.ziplibrary.ui.fragment.ChoiceRootDirFragment
import com.renlalio.ziplibrary.ui.fragment.DocFragment
import com.renlalio.ziplibrary.ui.fragment.FileFragment
import com.renlalio.ziplibrary.ui.fragment.PictureFragment2
import com.renlalio.ziplibrary.ui.fragment.QQFragment
import com.renlalio.ziplibrary.ui.fragment.WechatFragment

class ChoiceFileActivity : AppCompatActivity(R.layout.activity_choice_file) {

    /**
     * Obtained lazily from this activity's ViewModelStore, so it survives configuration changes.
     */
    private val totalFileViewModel: TotalFileViewModel by lazy {
        ViewModelProvider(this).get(TotalFileViewModel::class.java)
    }

    /**
     * Array order sets the tab order, and the first pair is the one shown on start.
     */
    private val fragments: Array<Pair<String, Fragment>> by lazy {
        arrayOf(
            "图片" to PictureFragment2.getInstance(true),
            "视频" to PictureFragment2.getInstance(false),
            "本地文件" to ChoiceRootDirFragment(),
            "文档" to DocFragment(),
            "微信文件" to WechatFragment(),
            "QQ文件" to QQFragment(),
            "音乐" to FileFragment.getInstance(FileManager.FileType.music),
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fragments restored after a recreation are dropped; the tabs below add their own.
        supportFragmentManager.beginTransaction().apply { supportFragmentManager.fragments.forEach { remove(it) } }.commitNow()
        fragments.forEach {
            val fragment = it.second
            val item = findViewById<TabLayout>(R.id.choiceTabLayout).newTab()
            val tabView = LayoutInflater.from(this).inflate(
                R.layout.item_choice_tab,
                findViewById<TabLayout>(R.id.choiceTabLayout),
                false
            )
            item.customView = tabView
            tabView.findViewById<TextView>(R.id.choiceTable).text = it.first
            findViewById<TabLayout>(R.id.choiceTabLayout).addTab(item)
            // The listener sits on the custom view, so one click both marks the tab selected and
            // swaps the fragment.
            tabView.setOnClickListener {
                item.select()
                selectFragment(fragment)
            }
        }
        //默认选择第一个tab
        selectFragment(fragments.first().second)
        //设置选择文件数量
        totalFileViewModel.allSelectFile.selectFileCount.observe(this, {
            val selectFileCount = it ?: 0
            findViewById<TextView>(R.id.endText).text = ("已选择${selectFileCount}个")
            // A null login value or null isVip counts as non-VIP; the check reruns on every count
            // change, so with 11 and then 12 files the member screen opens each time.
            if (LoginBean.liveData.value?.isVip != true && selectFileCount > 10) {
                startActivity(Intent(this, OpenMemberActivity::class.java))
                longToast("非VIP用户最多选择10个文件进行压缩")
            }
        })
    }

    private var currentFragment: Fragment? = null

    private fun selectFragment(fragment: Fragment) {
        currentFragment = fragment
        supportFragmentManager.beginTransaction().apply {
            fragments.forEach {
                // Only fragments already in the manager are hidden, since hide needs an added
                // fragment; ones never shown are skipped.
                if (supportFragmentManager.fragments.contains(it.second) && it.second != fragment) {
                    hide(it.second)
                }
            }
            if (supportFragmentManager.fragments.contains(fragment)) {
                attach(fragment)
                show(fragment)
            } else {
                add(R.id.choiceFrameLayout, fragment)
                show(fragment)
            }
            // Committing synchronously means the next call sees this fragment in
            // supportFragmentManager.fragments and reuses it instead of adding it twice.
            commitNow()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The selection outlives a recreation; when the screen ends, its files are deselected.
        if (!isChangingConfigurations) totalFileViewModel.allSelectFile.run { removeAllFile(files) }
    }

    /**
     * 如果当前的fragment是ChoiceRootDirFragment，那么就尝试返回上级目录。
     */
    override fun onBackPressed() {
        // A false result from tryGoBack, or any other current tab, falls through to the default
        // back handling.
        if (!(currentFragment is ChoiceRootDirFragment && (currentFragment as ChoiceRootDirFragment).tryGoBack()))
            super.onBackPressed()
    }
}
