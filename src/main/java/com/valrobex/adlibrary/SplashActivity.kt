/*
 * Shows the launch screen with a transparent status bar, dark status text, the app's label and a
 * splash ad controller bound to the splashAd container. Analytics and both ad SDKs are set up, and
 * the ad is shown, only inside the agreement dialog's callback. AdUtil.askADConfig is called after
 * showDialog returns. gotoHome opens BaseConstant.homeActivityCls and finishes this screen; a
 * permission result with code 11 also leads there.
 */
package com.valrobex.adlibrary

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.gyf.immersionbar.ImmersionBar
import com.valrobex.adlibrary.ad.GDT_AD
import com.valrobex.adlibrary.ad.TT_AD
import com.valrobex.adlibrary.bean.PagerEnum
import com.valrobex.adlibrary.manager.AdController
import com.valrobex.adlibrary.util.AdUtil
import com.umeng.commonsdk.UMConfigure
import com.renlalio.baselibrary.BaseApplication
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.dialog.AgreementDialog

class SplashActivity : AppCompatActivity(R.layout.activity_splash) {

    /**
     * Nullable so the agreement callback reaches it with a safe call; it is set in onCreate before
     * the dialog is shown.
     */
    private var adController:AdController?=null

    companion object{
        private const val REQUEST_PERMISSION = "permission_"
        private const val REQUEST_CODE = 11
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ImmersionBar.with(this).statusBarColor(android.R.color.transparent).statusBarDarkFont(true).init()

        // The label comes from the application's manifest entry, resolved through the
        // PackageManager.
        findViewById<TextView>(R.id.tv1).text = applicationInfo.loadLabel(packageManager)

        // Built before the dialog so the container is already attached when the callback calls
        // showAd.
        adController = AdController(this,PagerEnum.start_page)
            .setContainer(findViewById<FrameLayout>(R.id.splashAd))

        // SDKs are initialised and the splash ad is shown only after the agreement is accepted
        AgreementDialog.showDialog(this) {
            // showAd runs only after the analytics SDK and both ad SDKs have been initialised.
            UMConfigure.init(BaseApplication.context, "YOUR_UMENG_APP_KEY", BaseConstant.channel, UMConfigure.DEVICE_TYPE_PHONE,null)
            TT_AD.init(applicationContext)
            GDT_AD.init(application)
            adController?.showAd()
        }

        AdUtil.askADConfig()


    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Any result with code 11 goes home whether or not the permissions were granted;
        // grantResults is never read.
        if(requestCode == REQUEST_CODE){
            gotoHome()
        }
    }

    fun gotoHome() {
        // The isFinishing check stops a second home launch if gotoHome runs again after finish().
        if (!isFinishing) {
            startActivity(Intent(this, BaseConstant.homeActivityCls))
            finish()
        }
    }
}
