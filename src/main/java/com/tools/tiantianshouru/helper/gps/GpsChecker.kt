package com.tools.tiantianshouru.helper.gps

import android.content.Context
import android.location.LocationManager
import com.tools.tiantianshouru.App

object GpsChecker {

    /**
     * True when the location service can give a fix, from GPS or the network.
     */
    fun isOpened(): Boolean {
        val manager = App.getContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }
}
