/*
 * Stores the signed-in user's token and profile fields in one private preferences file and reads
 * each property back from that file on every access, so the object itself caches nothing. save
 * writes all five fields in one edit, logout clears the whole file, and isLogin depends only on
 * the token.
 */
package com.tools.tiantianshouru.utils

import android.content.Context
import android.content.SharedPreferences
import com.tools.tiantianshouru.App
import com.tools.tiantianshouru.model.LoginModel

/**
 * The signed-in user, kept in SharedPreferences; filled by login, emptied by logout.
 */
object UserSession {

    private fun prefs(): SharedPreferences =
        App.getContext().getSharedPreferences("user_session", Context.MODE_PRIVATE)

    /**
     * Setting null removes the key, which turns isLogin false.
     */
    var token: String?
        get() = prefs().getString("token", null)
        set(value) = prefs().edit().putString("token", value).apply()

    val userId: Int
        get() = prefs().getInt("user_id", 0)

    val nickName: String?
        get() = prefs().getString("nick_name", null)

    val mobile: String?
        get() = prefs().getString("mobile", null)

    val avatar: String?
        get() = prefs().getString("avatar", null)

    val isLogin: Boolean
        get() = !token.isNullOrEmpty()

    fun save(model: LoginModel) {
        prefs().edit()
            .putString("token", model.token)
            .putInt("user_id", model.user_id)
            .putString("nick_name", model.nick_name)
            .putString("mobile", model.mobile)
            .putString("avatar", model.avatar)
            .apply()
    }

    fun logout() {
        prefs().edit().clear().apply()
    }
}
