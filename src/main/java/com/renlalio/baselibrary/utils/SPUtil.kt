/*
 * A thin wrapper over the private "base_sp" preferences file. Its put methods chain and write
 * through apply, so they return at once and reach disk in the background.
 */
package com.renlalio.baselibrary.utils

import android.content.Context
import android.content.SharedPreferences
import com.renlalio.baselibrary.BaseConstant

class SPUtil private constructor(private val sp: SharedPreferences) {

    fun getBoolean(key: String, def: Boolean) = sp.getBoolean(key, def)

    fun getInt(key: String, def: Int = 0) = sp.getInt(key, def)

    fun getLong(key: String, def: Long) = sp.getLong(key, def)

    fun getString(key: String, def: String): String? = sp.getString(key, def)

    /**
     * apply here is Kotlin's scope function returning this; the inner apply() is the editor's
     * asynchronous commit.
     */
    fun putBoolean(key: String, value: Boolean) = apply { sp.edit().putBoolean(key, value).apply() }

    fun putInt(key: String, value: Int) = apply { sp.edit().putInt(key, value).apply() }

    fun putLong(key: String, value: Long) = apply { sp.edit().putLong(key, value).apply() }

    /**
     * Putting null removes the key, so later reads get the default.
     */
    fun putString(key: String, value: String?) = apply { sp.edit().putString(key, value).apply() }

    companion object {
        // The context caches the preferences, so each call reads the same file.
        fun getInstance() = SPUtil(BaseConstant.context.getSharedPreferences("base_sp", Context.MODE_PRIVATE))
    }
}
