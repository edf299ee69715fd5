package core.module.common.util

import android.content.Context
import android.content.pm.PackageManager

object ChannelHelper {

    const val CHANNEL_KEY = "CHANNEL"

    /**
     * The channel the build was made for, from the application's meta-data; "" when it has none.
     */
    fun getChannelId(context: Context): String {
        return try {
            val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            info.metaData?.get(CHANNEL_KEY)?.toString() ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }
}
