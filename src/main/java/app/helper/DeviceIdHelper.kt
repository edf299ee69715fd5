/*
 * Gathers identifiers for the install: a channel id and name from AppConfig and App, a per-slot
 * phone identifier from TelephonyManager, and one device id picked by getDeviceIdentifier.
 * getDeviceIdentifier tries a saved id, then getImei for slots 0 and 1, getOaid and two
 * DeviceUtils sources in a fixed order. It hands the first non-empty value to the caller's block
 * and returns whatever block gives back, so the caller decides what is stored.
 */
package app.helper

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import com.blankj.utilcode.util.PermissionUtils
import com.tools.tiantianshouru.App
import com.blankj.utilcode.util.DeviceUtils

object DeviceIdHelper {

    fun getChannelId (): Int {
        return AppConfig.getChannelId();
    }



    @SuppressLint("HardwareIds", "MissingPermission")
    fun getImei (context: Context?, i: Int): String? {
        // Starts empty, so callers get an empty string on Android 10 and later, with a null
        // context, without READ_PHONE_STATE, or when the lookup throws.
        var imei: String? = "";
        if (
            Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
        ) {
            try {
                if (context != null) {
                    val per = Manifest.permission.READ_PHONE_STATE;
                    if (PermissionUtils.isGranted(per)) {
                        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager;
                        // i is the SIM slot. API 26 and up use getImei(i), API 23 to 25 use
                        // getDeviceId(i), and older releases ignore i.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            imei = tm.getImei(i)
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            imei = tm.getDeviceId(i);
                        } else {
                            imei = tm.deviceId;
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace();
            }
        }
        return imei;
    }

    // No OAID service runs on this host, so there is no OAID to give.
    fun getOaid (): String {
        return "";
    }

    fun getChannel (): String {
        return App.getChannel();
    }

    // Uses the saved id if there is one, otherwise the first non-empty source passed through block.
    fun getDeviceIdentifier (
        context: Context?, block: (String?)-> String?
    ): String? {
        if (!AppConfig.getSavedDeviceId().isNullOrEmpty()){
            return AppConfig.getSavedDeviceId();
        }
        // Each source is read once to test it and again to pass it on, so getImei repeats its
        // permission check and lookup per slot.
        if (!getImei(context, 0).isNullOrEmpty()) {
            return block(getImei(context, 0));
        }
        if (!getImei(context, 1).isNullOrEmpty()) {
            return block(getImei(context, 1));
        }
        if (!getOaid().isNullOrEmpty()) {
            return block(getOaid());
        }
        if (!DeviceUtils.getAndroidID().isNullOrEmpty()) {
            return block(DeviceUtils.getAndroidID());
        }
        if (!DeviceUtils.getUniqueDeviceId().isNullOrEmpty()) {
            return block(DeviceUtils.getUniqueDeviceId());
        }
        // The timestamp differs on every call, so this value stays stable only if block keeps it.
        return block("PJ-" + System.currentTimeMillis());
    }

}
