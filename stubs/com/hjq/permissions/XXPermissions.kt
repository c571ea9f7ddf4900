// Stands in for XXPermissions (com.hjq.permissions): grant check and request of Android permissions.
package com.hjq.permissions

import android.Manifest
import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

class XXPermissions private constructor(private val fragment: Fragment) {
    private val permissions = mutableListOf<String>()
    private var interceptor: IPermissionInterceptor? = null

    fun permission(vararg permission: String) = apply { permissions.addAll(permission) }

    fun interceptor(interceptor: IPermissionInterceptor) = apply { this.interceptor = interceptor }

    fun request(callback: OnPermissionCallback) {
        val activity = fragment.requireActivity()
        interceptor?.launchPermissionRequest(activity, permissions, callback)
            ?: PermissionFragment.launch(activity, ArrayList(permissions), null, callback)
    }

    companion object {
        const val MANAGE = "android.permission.MANAGE_EXTERNAL_STORAGE"

        fun with(fragment: Fragment) = XXPermissions(fragment)

        fun isGranted(context: Context, vararg permissions: String) = isGranted(context, permissions.toList())

        /**
         * Only all-files access gets its own check in this stub; every other permission goes to
         * checkSelfPermission. XXPermissions checks its special permissions, such as drawing over
         * other apps, in their own ways.
         */
        fun isGranted(context: Context, permissions: List<String>) = permissions.all {
            if (it == MANAGE && Build.VERSION.SDK_INT >= 30) context.getSystemService(AppOpsManager::class.java)
                .unsafeCheckOpNoThrow("android:manage_external_storage", context.applicationInfo.uid, context.packageName) == AppOpsManager.MODE_ALLOWED
            else runtime(listOf(it)).all { p ->
                ContextCompat.checkSelfPermission(context, p) == PackageManager.PERMISSION_GRANTED
            }
        }

        /** Below Android 11 all-files access is the plain storage permissions. */
        internal fun runtime(permissions: List<String>) = permissions.flatMap {
            if (it == MANAGE) listOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            else listOf(it)
        }
    }
}
