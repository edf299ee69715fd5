package app.helper

import android.content.Context
import android.content.SharedPreferences
import com.tools.tiantianshouru.App

/**
 * The app's settings, kept in SharedPreferences so that they survive a restart.
 */
object AppConfig {

    private const val KEY_CHANNEL_ID = "channel_id"
    private const val KEY_DEVICE_ID = "device_id"
    private const val KEY_CITY = "city"
    private const val KEY_VERSION_NAME = "version_name"
    private const val KEY_VERSION_CHANGED = "version_changed"
    private const val KEY_PRIVACY_AGREED = "privacy_agreed"

    private fun prefs(): SharedPreferences =
        App.getContext().getSharedPreferences("app_config", Context.MODE_PRIVATE)

    /**
     * The channel id that getChannelAb gave.
     */
    fun setChannelId(channelId: Int) {
        prefs().edit().putInt(KEY_CHANNEL_ID, channelId).apply()
    }

    fun getChannelId(): Int = prefs().getInt(KEY_CHANNEL_ID, -1)

    fun getSavedDeviceId(): String? = prefs().getString(KEY_DEVICE_ID, null)

    fun saveDeviceId(deviceId: String?) {
        prefs().edit().putString(KEY_DEVICE_ID, deviceId).apply()
    }

    val location = Location

    object Location {
        var city: String
            get() = prefs().getString(KEY_CITY, "") ?: ""
            set(value) = prefs().edit().putString(KEY_CITY, value).apply()
    }

    /**
     * True when name differs from the version saved last, or when it was saved as changed; a first
     * start has no saved version and counts as changed.
     */
    fun isVersionChanged(name: String): Boolean {
        if (prefs().getString(KEY_VERSION_NAME, null) != name) {
            return true
        }
        return prefs().getBoolean(KEY_VERSION_CHANGED, true)
    }

    fun saveVersion(name: String, changed: Boolean) {
        prefs().edit().putString(KEY_VERSION_NAME, name).putBoolean(KEY_VERSION_CHANGED, changed).apply()
    }

    fun isPrivacyAgreed(): Boolean = prefs().getBoolean(KEY_PRIVACY_AGREED, false)

    fun setPrivacyAgreed(agreed: Boolean) {
        prefs().edit().putBoolean(KEY_PRIVACY_AGREED, agreed).apply()
    }
}
