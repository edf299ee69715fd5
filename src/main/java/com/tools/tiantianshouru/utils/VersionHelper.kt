/*
 * Reads the installed package's integer version code from the package manager.
 */
package com.tools.tiantianshouru.utils

import android.content.Context

object VersionHelper {

    @Suppress("DEPRECATION")
    fun getVersionCode(context: Context): Int {
        return context.packageManager.getPackageInfo(context.packageName, 0).versionCode
    }
}
