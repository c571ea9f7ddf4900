/*
 * Collects the absolute paths of the WeChat user directories under MicroMsg, returning an empty
 * list when the folder is absent.
 */
package com.renlalio.ziplibrary.file

import com.renlalio.baselibrary.filevisit.FileR

/**
 * @Description 微信用户目录（MicroMsg 下名称为 32 位的目录）
 * @FileName WeChatUserPathLambda
 */
object WeChatUserPathLambda: () -> List<String> {
    override fun invoke(): List<String> {
        val weUsers = mutableListOf<String>()
        val f = FileR("/storage/emulated/0/Android/data/com.tencent.mm/MicroMsg")
        if (f.exists()) {
            f.listFiles()?.forEach {
                // Only subdirectories whose names are exactly 32 characters count as users; a null
                // listFiles result adds nothing.
                if (it.isDirectory && it.name.length == 32) {
                    weUsers.add(it.absolutePath)
                }
            }
        }
        return weUsers.toList()
    }
}
