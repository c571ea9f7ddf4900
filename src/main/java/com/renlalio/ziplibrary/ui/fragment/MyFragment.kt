/*
 * Account and settings screen that follows the login state in LoginBean.liveData and wires each
 * settings row to an activity, a web page or a dialog. When the state changes, the observer
 * switches the ViewSwitcher between the login entry and the user label, and it fills the label
 * while a user is present. Logging out passes an empty string to LoginBean.updateUserInfo. Account
 * deletion goes through SettingViewModel.writeOff, and both of its callbacks show their message as
 * a toast. Listeners are attached in initListener after the view exists, because each one looks up
 * its view through requireView.
 */
package com.renlalio.ziplibrary.ui.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ViewSwitcher
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.feedback.SendFeedbackActivity
import com.renlalio.baselibrary.ui.AboutActivity
import com.renlalio.baselibrary.ui.AgreementContentActivity
import com.renlalio.baselibrary.ui.AgreementType
import com.renlalio.baselibrary.ui.WebViewActivity
import com.renlalio.baselibrary.utils.toast
import com.renlalio.ziplibrary.R
import com.renlalio.ziplibrary.model.SettingViewModel
import com.renlalio.ziplibrary.ui.activity.LoginActivity
import com.renlalio.ziplibrary.ui.activity.OpenMemberActivity

class MyFragment : Fragment(R.layout.fragment_my) {
    private val settingViewModel by lazy {
        // Scoped to this fragment, unlike the activity-scoped view model of the file list.
        ViewModelProvider(this).get(SettingViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 缓存有变化时
        LoginBean.liveData.observe(viewLifecycleOwner) {
            // A null value means no user is stored; any non-null bean counts as logged in.
            val isLoggedOut = it == null
            // isLoggedOut is true when logged out; switch only when it disagrees with whether the login
            // child is showing. Logged in (false) with login shown (true) xors to true, so
            // showNext moves off it; matching states leave the switcher alone.
            if (isLoggedOut.xor(requireView().findViewById<ViewSwitcher>(R.id.loginViewSwitcher).currentView == requireView().findViewById<LinearLayout>(R.id.login))) {
                requireView().findViewById<ViewSwitcher>(R.id.loginViewSwitcher).showNext()
            }
            // Runs only for a logged-in user. A vip value above zero adds the VIP prefix, so id 7
            // with vip 0 shows the plain user label with 7, and with vip 1 shows the VIP label.
            it?.let {
                requireView().findViewById<TextView>(R.id.userInfo).text =
                    if (it.vip > 0) "VIP用户:${it.id}" else "用户:${it.id}"
            }
        }

        // 初始化监听
        initListener()
    }

    private fun initListener() {
        // sdk列表
        requireView().findViewById<RelativeLayout>(R.id.sdkList).setOnClickListener {
            WebViewActivity.gotoSDKList(requireContext())
        }
        // 用户信息列表
        requireView().findViewById<RelativeLayout>(R.id.userInfoList).setOnClickListener {
            WebViewActivity.gotoUserInfoList(requireContext())
        }
        requireView().findViewById<RelativeLayout>(R.id.about).setOnClickListener {
            startActivity(Intent(requireContext(), AboutActivity::class.java))
        }
        // 意见反馈
        requireView().findViewById<RelativeLayout>(R.id.feedback).setOnClickListener {
            startActivity(Intent(requireContext(), SendFeedbackActivity::class.java))
        }
        // 登录
        requireView().findViewById<LinearLayout>(R.id.login).setOnClickListener {
            startActivity(Intent(requireContext(), LoginActivity::class.java))
        }
        // 注销
        requireView().findViewById<RelativeLayout>(R.id.writeOff).setOnClickListener {
            AlertDialog.Builder(requireContext())
                .setMessage("注销账号后，该账号下的所有信息将被清空。\n确定注销？")
                .setTitle("注销账号")
                .setPositiveButton("确定") { _, _ ->
                    settingViewModel.writeOff({ toast(it) }) { toast(it) }
                }
                .setNegativeButton("取消") { _, _ -> }
                .show()
        }
        // 退出登录
        requireView().findViewById<RelativeLayout>(R.id.exit).setOnClickListener {
            // Reads the current value directly, so the dialog is offered only while a user is
            // stored; otherwise a not-logged-in toast is shown.
            if (LoginBean.liveData.value != null) {
                showLogoutDialog()
            } else {
                toast("您还未登录")
            }
        }

        // 用户详情
        requireView().findViewById<TextView>(R.id.userInfo).setOnClickListener {
            // No login check here, unlike the exit row, so tapping the label always offers logout.
            showLogoutDialog()
        }
        // 点击时转交给用户信息
        requireView().findViewById<ViewSwitcher>(R.id.loginViewSwitcher).setOnClickListener {
            // Forwards taps on the switcher to the user label's listener, so they also open the
            // logout dialog.
            requireView().findViewById<TextView>(R.id.userInfo).performClick()
        }

        requireView().findViewById<TextView>(R.id.yszc).setOnClickListener {
            WebViewActivity.goToPrivacyPolicy(requireContext())
        }
        requireView().findViewById<TextView>(R.id.yhxy).setOnClickListener {
            startActivity(AgreementContentActivity.getIntent(context, AgreementType.fuwu))
        }
        requireView().findViewById<RelativeLayout>(R.id.openVip).setOnClickListener {
            startActivity(
                Intent(
                    requireContext(),
                    OpenMemberActivity::class.java
                )
            )
        }

        requireView().findViewById<RelativeLayout>(R.id.online).setOnClickListener {
            // ACTION_VIEW throws when no installed app can handle the address; the catch then
            // opens the same address in the in-app WebViewActivity.
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://YOUR_TENANT_ID.kefu.easemob.com/webim/im.html?configId=YOUR_CONFIG_ID")
                    )
                )
            } catch (e: Exception) {
                startActivity(
                    WebViewActivity.getIntent(
                        requireContext(),
                        "https://YOUR_TENANT_ID.kefu.easemob.com/webim/im.html?configId=YOUR_CONFIG_ID"
                    )
                )
            }
        }
    }

    private fun showLogoutDialog() {
        // Shared by the exit row and the user label; only the positive button changes state, and
        // the negative button just closes the dialog.
        AlertDialog.Builder(requireContext())
            .setTitle("退出登录")
            .setMessage("是否要退出登录？")
            .setPositiveButton("是") { _, _ ->
                LoginBean.updateUserInfo("")
                // Shown right after updateUserInfo returns, whatever the observer does next.
                toast("退出登录成功")
            }
            .setNegativeButton("否") { _, _ -> }
            .show()
    }
}
