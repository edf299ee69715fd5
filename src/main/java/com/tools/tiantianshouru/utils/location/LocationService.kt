/*
 * A client binds, takes the service from LocalBinder and calls setLocationListener, which requests
 * updates from whichever of the GPS and network providers are enabled. onUnbind stops those
 * updates and drops the listener. Each fix is turned into strings and swapped with the stored
 * previous coordinates on the main looper. It is then geocoded on a new thread, which calls the
 * listener, so the listener runs off the main thread and gets empty strings when no address is
 * found.
 */
package com.tools.tiantianshouru.utils.location

import android.app.Service
import android.content.Context
import android.content.Intent
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Binder
import android.os.IBinder
import java.util.Locale
import kotlin.concurrent.thread

/**
 * Bound service: while bound, it follows the device's location and reports each fix, with its
 * country, city and street from the Geocoder, to the listener.
 */
class LocationService : Service(), android.location.LocationListener {

    interface LocationListener {
        fun onLocationComplete(lastLatitude: String, lastLongitude: String, latitude: String, longitude: String, country: String, locality: String, street: String)
    }

    inner class LocalBinder : Binder() {
        fun getService(): LocationService = this@LocationService
    }

    private val binder = LocalBinder()
    private var listener: LocationListener? = null
    /**
     * These are empty until the first fix, so the first callback reports "" as its previous
     * coordinates.
     */
    private var lastLatitude = ""
    private var lastLongitude = ""

    val geocoder: Geocoder by lazy { Geocoder(this, Locale.getDefault()) }

    private val locationManager: LocationManager
        get() = getSystemService(Context.LOCATION_SERVICE) as LocationManager

    override fun onBind(intent: Intent): IBinder = binder

    fun setLocationListener(listener: LocationListener) {
        this.listener = listener
        try {
            for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
                if (locationManager.isProviderEnabled(provider)) {
                    // A minimum time of 0 and a minimum distance of 0 deliver every update the
                    // provider gives, on the main looper.
                    locationManager.requestLocationUpdates(provider, 0L, 0f, this, mainLooper)
                }
            }
        } catch (e: SecurityException) {
            // Without location permission nothing is requested, but the listener set above is
            // still kept.
            e.printStackTrace()
        }
    }

    override fun onLocationChanged(location: Location) {
        val latitude = location.latitude.toString()
        val longitude = location.longitude.toString()
        // These are read before the fields are overwritten, so the thread reports the fix that
        // came before this one.
        val previousLatitude = lastLatitude
        val previousLongitude = lastLongitude
        lastLatitude = latitude
        lastLongitude = longitude
        thread {
            val address = try {
                @Suppress("DEPRECATION")
                geocoder.getFromLocation(location.latitude, location.longitude, 1)?.firstOrNull()
            } catch (e: Exception) {
                // Any geocoder failure counts as no address, so the listener still gets the
                // coordinates with empty place names.
                null
            }
            listener?.onLocationComplete(previousLatitude, previousLongitude, latitude, longitude,
                address?.countryName ?: "", address?.locality ?: "", address?.thoroughfare ?: "")
        }
    }

    override fun onUnbind(intent: Intent): Boolean {
        locationManager.removeUpdates(this)
        listener = null
        return super.onUnbind(intent)
    }
}
