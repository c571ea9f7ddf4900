/*
 * Collects an archive format, file name, destination folder and optional password for the files
 * passed in the intent, then hands them to CompressManagement.compressFile. The currentFormat
 * LiveData drives which format button is selected, the action button's label and the extension in
 * the name field. LoginBean.liveData drives the styling of the VIP-only formats and gates those
 * formats and passwords for non-VIP users. The start button runs through VIP status,
 * rewarded-video state and a per-day counter kept in SPUtil before compress() runs. The activity
 * reads its file list from the extra written by getIntent, and onCreate finishes it when that list
 * is missing or empty.
 */
package com.renlalio.ziplibrary.ui.activity

import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valrobex.adlibrary.bean.PagerEnum
import com.valrobex.adlibrary.manager.SeeVideo
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.filevisit.FileR
import com.renlalio.baselibrary.utils.SPUtil
import com.renlalio.baselibrary.utils.toast
import com.renlalio.ziplibrary.R
import com.renlalio.ziplibrary.adapter.CompressItemAdapter
import com.renlalio.ziplibrary.bean.FileBean
import com.renlalio.ziplibrary.compress.CompressManagement
import com.renlalio.ziplibrary.compress.CompressType
import com.renlalio.ziplibrary.dialog.ChoiceDirDialog
import com.renlalio.ziplibrary.dialog.TipOpenVipDialog
import com.renlalio.ziplibrary.openFile
import java.text.SimpleDateFormat
import java.util.Locale

class CompressActivity : AppCompatActivity(R.layout.activity_compress_pag) {
    companion object {
        /**
         * Extra key shared by getIntent and compressFiles; if the two disagree, compressFiles is
         * null and onCreate finishes the activity.
         */
        private const val FILE_LIST_KEY = "file_list_k"
        /**
         * Preference flag read with a default of true, so the guide layer appears only until the
         * first launch writes false.
         */
        private const val FIRST_KEY = "com_first_k"
        private const val DAY_TOTAL_COUNT = 3
        /**
         * Prefix of the per-day counter key; the date is appended in useFun.
         */
        private const val DAY_USE_COUNT_KEY = "day_user_k_"

        /**
         * The list is stored as a String array because compressFiles reads it back with
         * getStringArrayExtra.
         */
        fun getIntent(context: Context, list: List<String>): Intent {
            return Intent(context, CompressActivity::class.java).apply {
                putExtra(FILE_LIST_KEY, list.toTypedArray())
            }
        }

        // Counts one use for today; returns false once the daily limit is reached.
        fun useFun(): Boolean {
            // The key is the prefix plus today's date as yyyy-MM-dd, so each calendar day reads
            // its own counter and the limit starts over the next day.
            val key =
                "${DAY_USE_COUNT_KEY}${SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(System.currentTimeMillis())}"
            val useCount = SPUtil.getInstance().getInt(key)
            // Worked case: a stored count of 2 is written back as 3 and returns true; the next
            // call reads 3, which is not below 3, and returns false without writing.
            if (useCount < DAY_TOTAL_COUNT) {
                SPUtil.getInstance().putInt(key, useCount + 1)
                return true
            } else {
                return false
            }

        }
    }

    /**
     * Each path becomes a FileR, paths whose file does not exist are dropped, and the rest are
     * wrapped in FileBean. The result is null only when the extra is absent; a list with no
     * existing files gives an empty list.
     */
    private val compressFiles: List<FileBean>? by lazy {
        intent.getStringArrayExtra(FILE_LIST_KEY)?.map {
            FileR(it)
        }?.filter {
            it.exists()
        }?.map {
            FileBean(it)
        }
    }
    /**
     * Every incoming file starts out selected; compress() reads selectFile.files, so only what
     * stays selected in the adapter is archived.
     */
    private val compressItemAdapter by lazy {
        CompressItemAdapter(compressFiles ?: listOf()).apply {
            selectFile.addAllFile(compressFiles ?: listOf())
        }
    }
    /**
     * Starts at zip, so the observer registered in initListener fires once on start, selecting the
     * zip button and putting its extension on the name.
     */
    private var currentFormat: MutableLiveData<CompressType> =
        MutableLiveData(CompressType.formatZip)

    /**
     * Pairs each format TextView with its CompressType; because it is lazy, the lookups run on
     * first use, after the content view exists.
     */
    private val formatView by lazy {
        arrayOf(
            findViewById<TextView>(R.id.formatZip) to CompressType.formatZip,
            findViewById<TextView>(R.id.formatRar) to CompressType.formatRar,
            findViewById<TextView>(R.id.format7z) to CompressType.format7z,
            findViewById<TextView>(R.id.formatTar) to CompressType.formatTar,
            findViewById<TextView>(R.id.formatWim) to CompressType.formatWim,
            findViewById<TextView>(R.id.formatSwm) to CompressType.formatSwm,
            findViewById<TextView>(R.id.formatZipx) to CompressType.formatZipx,
            findViewById<TextView>(R.id.formatJar) to CompressType.formatJar,
            findViewById<TextView>(R.id.formatXpi) to CompressType.formatXpi,
            findViewById<TextView>(R.id.formatOdt) to CompressType.formatOdt,
            findViewById<TextView>(R.id.formatOds) to CompressType.formatOds,
            findViewById<TextView>(R.id.formatEpub) to CompressType.formatEpub,
        )
    }

    /**
     * Computed once on first access: empty for a VIP user, otherwise every format except zip and
     * rar; later login changes do not recompute it.
     */
    private val vipFormatView by lazy {
        if (LoginBean.liveData.value?.isVip == true) {
            emptyList()
        } else {
            formatView.filter {
                it.second != CompressType.formatZip && it.second != CompressType.formatRar
            }
        }
    }

    /**
     * Directory restored when the custom-folder toggle is cleared.
     */
    private val defPath = CompressManagement.COMPRESS_DEF_PATH

    private val tipOpenVipDialog by lazy {
        TipOpenVipDialog(this)
    }

    private val seeVideo: SeeVideo by lazy {
        SeeVideo()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<RecyclerView>(R.id.compressList).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.compressList).adapter = compressItemAdapter
        initListener()
        // The default name is the first file's name up to its first dot, e.g. "report.final.pdf"
        // gives "report"; with no files a toast is shown, the activity finishes and the rest of
        // setup is skipped.
        val defName = compressFiles?.firstOrNull()?.fileName?.substringBefore('.') ?: kotlin.run {
            toast("请选择需要压缩的文件")
            finish()
            return
        }
        findViewById<TextView>(R.id.compressDir).text = CompressManagement.COMPRESS_DEF_PATH
        val compressPasswordEt = findViewById<EditText>(R.id.compressPassword)
        compressPasswordEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                val text = s?.toString() ?: ""
                // The password icon's selected state tracks whether the field holds any text.
                findViewById<ImageView>(R.id.isPassword).isSelected = text.isNotEmpty()
            }

        })
        yindao()

        // The start button later reads seeVideo.isPermission and isLoadingComplete, so it is
        // initialised here.
        seeVideo.init(this)

    }

    private fun yindao() {
        // The guide layer shows only while FIRST_KEY is still true, and the flag is cleared at
        // once so it never shows again.
        if (SPUtil.getInstance().getBoolean(FIRST_KEY, true)) {
            findViewById<ConstraintLayout>(R.id.yindao).isVisible = true
            SPUtil.getInstance().putBoolean(FIRST_KEY, false)
        } else {
            findViewById<ConstraintLayout>(R.id.yindao).isVisible = false
        }

        findViewById<FrameLayout>(R.id.yindaoBtn).setOnClickListener {
            // Forwards to the real start button, so a tap on the guide goes through the same
            // checks.
            findViewById<FrameLayout>(R.id.startTask).performClick()
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        ev?.run {
            when (action) {
                MotionEvent.ACTION_UP -> {
                    // Any finger lift anywhere hides the guide layer; the event is still passed to
                    // super so normal touch handling goes on.
                    if (findViewById<ConstraintLayout>(R.id.yindao).visibility != View.GONE) {
                        findViewById<ConstraintLayout>(R.id.yindao).isVisible = false
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    private fun initListener() {
        // The previous button is deselected by the click handler before the value changes; this
        // observer only selects the new one.
        currentFormat.observe(this) { format ->
            formatView.firstOrNull {
                // Matches by identity, so the CompressType objects in formatView and in
                // currentFormat must be the same instances.
                it.second === format
            }?.first?.isSelected = true
            findViewById<TextView>(R.id.btnText).text = "${format.label}压缩"
            // Takes the typed text up to its first dot, or the first file's stem when the field is
            // empty, keeps its last 20 characters and appends the lower-cased label; a
            // 25-character stem loses its first 5 characters.
            val nowName = findViewById<EditText>(R.id.compressName).text.toString().let {
                if (it.isEmpty()) {
                    compressFiles?.firstOrNull()?.fileName?.substringBefore('.') ?: "未知"
                } else {
                    it.substringBefore('.')
                }
            }.takeLast(20)
            findViewById<EditText>(R.id.compressName).setText("$nowName.${format.label.lowercase(Locale.CHINA)}")
        }

        LoginBean.liveData.observe(this) {
            val format =
                if (it?.isVip == true) R.drawable.selector_format else R.drawable.shape_format_vip
            // On each login change, the VIP-only buttons get the normal selector for a VIP user
            // and the VIP shape otherwise.
            vipFormatView.forEach {
                it.first.setBackgroundResource(format)
            }
        }

        compressItemAdapter.setItemOnClickListener {
            this.openFile(it)
        }


        formatView.forEach { view ->
            view.first.setOnClickListener {
                // A non-VIP tap on a VIP-only format opens the upgrade dialog and leaves the
                // current selection and name unchanged.
                if (LoginBean.liveData.value?.isVip != true) {
                    if (vipFormatView.map { it.second }.contains(view.second)) {
                        tipOpenVipDialog.show()
                        return@setOnClickListener
                    }
                }
                formatView.firstOrNull {
                    it.second === currentFormat.value
                }?.first?.isSelected = false
                // Setting the value triggers the observer above, which selects the new button and
                // rewrites the extension.
                currentFormat.value = view.second
            }
        }
        findViewById<LinearLayout>(R.id.fold).setOnClickListener { view ->
            view.isSelected = !view.isSelected
            // Expanding slides both views down by choseFormat's height, e.g. 300 px; collapsing
            // makes choseFormat visible first, then animates both back to 0.
            val offset = if (view.isSelected) {
                findViewById<LinearLayout>(R.id.choseFormat).height.toFloat()
            } else {
                0f
            }
            if (offset == 0f) {
                findViewById<LinearLayout>(R.id.choseFormat).isVisible = true
            }
            findViewById<LinearLayout>(R.id.fold).animate().translationY(offset)
            // The listener is set again on each tap, so onAnimationEnd sees the offset of that
            // tap.
            findViewById<LinearLayout>(R.id.choseFormat).animate().translationY(offset).setListener(object :
                Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator?) {

                }

                override fun onAnimationEnd(animation: Animator?) {
                    // Only after sliding down is the panel hidden and the fold bar snapped back to
                    // its original position.
                    if (offset != 0f) {
                        findViewById<LinearLayout>(R.id.choseFormat).isVisible = false
                        findViewById<LinearLayout>(R.id.fold).translationY = 0f
                    }
                }

                override fun onAnimationCancel(animation: Animator?) {

                }

                override fun onAnimationRepeat(animation: Animator?) {

                }

            })


        }

        findViewById<FrameLayout>(R.id.startTask).setOnClickListener {
            // A first tap only focuses the password field, so its click gate alone can be passed.
            if (findViewById<EditText>(R.id.compressPassword).text.isNotEmpty() && LoginBean.liveData.value?.isVip != true) {
                tipOpenVipDialog.show()
                return@setOnClickListener
            }
            // For non-VIP users with incentive video on, a granted permission compresses at once,
            // a loaded ad offers a dialog, and otherwise the daily counter decides; VIP users, or
            // those with incentive video off, compress directly.
            if (PagerEnum.incentiveVideoState && LoginBean.liveData.value?.isVip != true) {
                when {
                    seeVideo.isPermission -> {
                        compress()
                    }

                    seeVideo.isLoadingComplete -> {
                        AlertDialog.Builder(this)
                            .setTitle("提示")
                            .setMessage("观看广告后即可免费使用该功能一天")
                            .setPositiveButton("观看广告") { dialog, _ ->
                                seeVideo.seeVideoGetIncentive(this) {
                                    // Compression runs only from the reward callback, not when the
                                    // dialog's button is pressed.
                                    compress()
                                }
                            }
                            .setNegativeButton("取消") { dialog, _ ->

                            }.show()
                    }

                    else -> {
                        if (PagerEnum.incentiveVideoState) {
                            // useFun counts this use as it returns true, so three successful
                            // starts use up the day.
                            if (useFun()) {
                                compress()
                            } else {
                                tipOpenVipDialog.show()
                                toast("非会员每天最多使用${DAY_TOTAL_COUNT}次")
                            }
                        } else {
                            compress()
                        }
                    }
                }
            } else {
                compress()
            }


        }

        findViewById<TextView>(R.id.compressDir).setOnClickListener {
            showChoiceDialog()
        }

        findViewById<ImageView>(R.id.isCustom).setOnClickListener {
            // A selected icon means a custom folder is in use: tapping it then restores defPath,
            // while tapping it when unselected opens the chooser, which selects it once a folder
            // is picked.
            if (!it.isSelected) {
                showChoiceDialog()
            } else {
                findViewById<TextView>(R.id.compressDir).text = defPath
                it.isSelected = !it.isSelected
            }
        }

        findViewById<EditText>(R.id.compressPassword).setOnClickListener {
            if (LoginBean.liveData.value?.isVip != true) {
                // The field stays editable for non-VIP users; the start button's password check
                // still stops them.
                tipOpenVipDialog.show()
            }
        }


    }

    private fun compress() {
        // Stops with a toast when no format is set or the adapter has no selected files; an empty
        // password is passed as null.
        val compressType = currentFormat.value ?: kotlin.run {
            toast("请选择需要压缩的格式")
            return
        }
        val files = compressItemAdapter.selectFile.files
        if (files.isEmpty()) {
            toast("需要压缩的文件为空")
            return
        }
        val pwd = findViewById<EditText>(R.id.compressPassword).text.toString().let {
            if (it.isEmpty()) null else it
        }
        // The extension is appended unless the name already ends in "." plus the label, ignoring
        // case, so "a.ZIP" is kept for zip while "a" becomes "a.zip".
        val fileName =
            if (findViewById<EditText>(R.id.compressName).text.toString()
                    .endsWith(".${compressType.label}", true)
            ) {
                findViewById<EditText>(R.id.compressName).text.toString()
            } else {
                "${findViewById<EditText>(R.id.compressName).text.toString()}.${
                    compressType.label.lowercase(
                        Locale.CHINA
                    )
                }"
            }
        // The target is the folder shown in compressDir joined with the file name.
        val targetPath =
            FileR(findViewById<TextView>(R.id.compressDir).text.toString(), fileName).absolutePath

        CompressManagement.compressFile(compressType,
            files.map { it.path },
            targetPath,
            pwd) { result ->
            if (result.isSuccess) {
                // Both outcomes are posted with runOnUiThread before touching the UI, and
                // HomeActivity is started only if this activity is not destroyed.
                runOnUiThread {
                    if (!isDestroyed) {
                        startActivity(Intent(this@CompressActivity, HomeActivity::class.java))
                    }

                }
            } else {
                runOnUiThread {
                    toast(result.msg)
                }
            }


        }
    }

    private fun showChoiceDialog() {
        // The dialog is shown first and its callback set after; the callback clears itself on its
        // first call, so only one result is applied, which sets the folder text and marks isCustom
        // selected.
        val choiceDir = ChoiceDirDialog().apply {
            show(supportFragmentManager, null)
        }
        choiceDir.onChoiceResult = {
            choiceDir.onChoiceResult = null
            findViewById<TextView>(R.id.compressDir).text = it
            findViewById<ImageView>(R.id.isCustom).isSelected = true
        }
    }

}
