package com.fennelin.consumerconnect.ssgcapp.convex.helper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.helper.AppUtils.GPS_REQUEST

class GpsUtils(private val activity: Activity) {
    /**
     * Reports true at once when the GPS provider is on. Otherwise opens the location settings for
     * result GPS_REQUEST on activity and reports false.
     */
    fun turnGPSOn(listener: onGpsListener) {
        val lm = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            listener.gpsStatus(true)
        } else {
            activity.startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), GPS_REQUEST)
            listener.gpsStatus(false)
        }
    }

    interface onGpsListener {
        fun gpsStatus(isGPSEnable: Boolean)
    }
}
