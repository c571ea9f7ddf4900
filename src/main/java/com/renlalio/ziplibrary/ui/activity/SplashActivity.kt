/*
 * Shows a splash screen with the app's label and, for two channel values, a badge image, then
 * starts the start-page ad. It also shows an agreement dialog whose callback initializes UMeng
 * analytics and only then begins the storage permission flow. Navigation to the home activity
 * happens from one of two places: right after the permission result arrives, or after a 2-second
 * delay when no request is needed. Both places go through gotoHome, whose isFinishing check keeps
 * the activity from starting home after it has already finished.
 */
package com.renlalio.ziplibrary.ui.activity

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.valrobex.adlibrary.bean.PagerEnum
import com.valrobex.adlibrary.manager.AdController
import com.umeng.commonsdk.UMConfigure
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.dialog.AgreementDialog
import com.renlalio.ziplibrary.R

class SplashActivity : AppCompatActivity(R.layout.activity_splash) {
    private val permissions =
        arrayOf(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)

    companion object {
        private const val REQUEST_CODE = 11
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tv1).text = applicationInfo.loadLabel(packageManager)
        // Analytics setup, permissions and navigation all sit inside this block. The screen only
        // moves on if the dialog invokes it.
        AgreementDialog.showDialog(this) {
            UMConfigure.init(
                this@SplashActivity, "YOUR_UMENG_APP_KEY",
                BaseConstant.channel, UMConfigure.DEVICE_TYPE_PHONE, null
            )
            askPermission(permissions)
        }
        // Only "_360" and "_ali" select a badge and make it visible. Any other channel leaves the
        // badge view as the layout defines it.
        if (BaseConstant.channel == "_360") {
            findViewById<ImageView>(R.id.shoufaIcon).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.shoufaIcon).setImageResource(R.mipmap.ic_360_shoufa)
        } else if (BaseConstant.channel == "_ali") {
            findViewById<ImageView>(R.id.shoufaIcon).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.shoufaIcon).setImageResource(R.mipmap.ic_pp_shoufa)
        }

        // The ad request starts alongside the dialog and does not wait for the agreement callback.
        AdController(this, PagerEnum.start_page).showAd()
    }


    private fun askPermission(userPermissions: Array<String>) {
        // Permissions are requested only on API 23 and above when at least one is missing. For
        // example, on API 28 with write granted but read denied, checkPermission returns false and
        // the request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkPermission(userPermissions)) {
            requestPermissions(userPermissions, REQUEST_CODE);
        } else {
            // Posting on the shared main handler delays navigation by 2000 ms, so the splash stays
            // visible even when no request is needed.
            BaseConstant.mainHandler.postDelayed({ gotoHome() }, 2000)
        }
    }


    /**
     * Returns false at the first permission not granted and true only if all pass. An empty array
     * yields true.
     */
    private fun checkPermission(permissions: Array<String>): Boolean {
        permissions.forEach {
            if (ContextCompat.checkSelfPermission(
                    this,
                    it
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // 如果其中一个权限没有接受，则返回false
                return false;
            }
        }
        return true;
    }


    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Navigation happens whether or not the user granted anything, because grantResults is
            // never inspected.
            REQUEST_CODE -> {
                gotoHome()
            }
        }
    }

    private fun gotoHome() {
        if (!isFinishing) {
            startActivity(Intent(this, BaseConstant.homeActivityCls))
            finish()
        }
    }
}
