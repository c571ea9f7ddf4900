/*
 * Runs the main screen, which pages three fragments through a ViewPager linked to a TabLayout with
 * custom icon-and-title tab views. The fragments, tabNames and icons arrays are parallel and
 * indexed by page position, so they must keep the same length and order. Each finger lift anywhere
 * in the activity is published to TouchViewModel. Back presses go first to the current page's
 * fragment; if it declines, the build channel decides between default handling and an exit dialog.
 */
package com.renlalio.ziplibrary.ui.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.gyf.immersionbar.ImmersionBar
import com.valrobex.adlibrary.ExitDialog
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.ziplibrary.R
import com.renlalio.ziplibrary.model.TouchViewModel
import com.renlalio.ziplibrary.ui.fragment.CompressFragment
import com.renlalio.ziplibrary.ui.fragment.ExtractFragment
import com.renlalio.ziplibrary.ui.fragment.MyFragment

class HomeActivity:AppCompatActivity(R.layout.activity_home) {
    private val fragments:Array<Fragment> by lazy {
        arrayOf(CompressFragment(), ExtractFragment(), MyFragment())
    }
    private val tabNames:Array<String> by lazy {
        arrayOf("压缩文件", "解压文件", "我的")
    }
    private val icons:Array<Int> by lazy {
        arrayOf(R.drawable.selector_tab_compress, R.drawable.selector_tab_jieya, R.drawable.selector_tab_wode)
    }
    private val touchViewModel: TouchViewModel by lazy {
        ViewModelProvider(this).get(TouchViewModel::class.java)
    }

    private val exitDialog: ExitDialog by lazy {
        ExitDialog(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .init()
        findViewById<ViewPager>(R.id.viewPager).apply {
            // With this behaviour only the visible page reaches the resumed state. The adapter
            // hands out the stored instances rather than creating new ones, so onBackPressed can
            // look them up by index.
            adapter = object:FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                override fun getCount(): Int {
                    return fragments.size
                }

                override fun getItem(position: Int): Fragment {
                    return fragments[position]
                }
            }
        }
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
        // Replace each tab with a custom view holding its icon and title
        for (index in 0 until findViewById<TabLayout>(R.id.tabLayout).tabCount) {
            val tabView = LayoutInflater.from(this).inflate(R.layout.item_tab, findViewById<TabLayout>(R.id.tabLayout), false)
            findViewById<TabLayout>(R.id.tabLayout).getTabAt(index)?.customView = tabView
            tabView.findViewById<ImageView>(R.id.tabIcon)?.setImageResource(icons[index])
            tabView.findViewById<TextView>(R.id.tabTitle)?.text = tabNames[index]
        }

    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if(ev?.action == MotionEvent.ACTION_UP){
            // Checked before super dispatches, so the flag is set even when a child view consumes
            // the touch.
            touchViewModel.removeView.value = true
        }
        return super.dispatchTouchEvent(ev)
    }
    override fun onBackPressed() {
        // currentItem can index fragments directly because getItem returns fragments[position].
        val fragment = fragments[findViewById<ViewPager>(R.id.viewPager).currentItem]
        when {
            // An empty branch means the fragment handled the back press itself. `when` stops at
            // the first true branch, so tryGoBack runs only for the current page's type.
            fragment is CompressFragment && fragment.tryGoBack() -> {
            }

            fragment is ExtractFragment && fragment.tryGoBack() -> {
            }

            // For this channel value, back behaves normally and closes the activity; in every
            // other channel the exit dialog is shown instead.
            BaseConstant.channel == "_huawei" -> {
                super.onBackPressed()
            }

            else -> {
                exitDialog.show()
            }
        }
    }
}
