/*
 * Gathers the paths of the selected files and opens the compression screen with them, unless a
 * non-VIP limit stops it.
 */
package com.renlalio.ziplibrary.model

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModel
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.utils.longToast
import com.renlalio.ziplibrary.file.SelectFile
import com.renlalio.ziplibrary.ui.activity.CompressActivity
import com.renlalio.ziplibrary.ui.activity.OpenMemberActivity

class TotalFileViewModel : ViewModel() {
    val allSelectFile = SelectFile()

    fun startCompressActivity(context: Context) {
        val list = allSelectFile.files.map { it.path }
        // A missing user counts as non-VIP because null != true. For example, 11 files without VIP
        // shows a toast and opens the membership screen, while exactly 10 files go through.
        if (LoginBean.liveData.value?.isVip != true && list.size > 10) {
            context.longToast("非VIP用户最多选择10个文件进行压缩")
            context.startActivity(Intent(context, OpenMemberActivity::class.java))
            return
        }
        context.startActivity(CompressActivity.getIntent(context, list))
    }
}
