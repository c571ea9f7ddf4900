// Stands in for XXPermissions' PermissionFragment (com.hjq.permissions): a headless fragment that
// asks Android for the permissions (all-files access through its settings page) and reports back.
package com.hjq.permissions

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

class PermissionFragment : Fragment() {
    private var permissions: List<String> = emptyList()
    private var callback: OnPermissionCallback? = null

    companion object {
        fun launch(
            activity: Activity, permissions: ArrayList<String>,
            interceptor: IPermissionInterceptor?, callback: OnPermissionCallback?
        ) {
            val fragment = PermissionFragment().also {
                it.permissions = permissions
                it.callback = callback
            }
            (activity as FragmentActivity).supportFragmentManager.beginTransaction()
                .add(fragment, null).commitAllowingStateLoss()
        }
    }

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        when {
            // Nothing left to ask (also when recreated without its request).
            XXPermissions.isGranted(requireContext(), permissions) -> finish()
            Build.VERSION.SDK_INT >= 30 && permissions.contains(XXPermissions.MANAGE) -> startActivityForResult(
                Intent(
                    Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:" + requireContext().packageName)
                ), 1
            )
            else -> requestPermissions(XXPermissions.runtime(permissions).toTypedArray(), 1)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = finish()

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) =
        finish()

    private fun finish() {
        val granted = permissions.filter { XXPermissions.isGranted(requireContext(), it) }
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        // Reports through onGranted only, even when nothing was granted, unlike XXPermissions,
        // which sends the denied permissions to onDenied and calls onGranted only when at least
        // one was granted.
        callback?.onGranted(granted, granted.size == permissions.size)
    }
}
