// Stand-in for Google Play services' fused location API (LocationServices, FusedLocationProviderClient,
// LocationRequest, LocationCallback, LocationResult): the real one needs Google Play services on the
// device. This one hands on to Android's LocationManager.
package com.google.android.gms.location

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context)
}

class LocationRequest private constructor() {
    private var priority = 102
    /** LocationManager has no wished-for rate, only a fastest one, so the interval is only kept. */
    private var intervalMillis = 3_600_000L
    internal var fastestMillis = 600_000L

    fun setPriority(priority: Int) = apply { this.priority = priority }
    fun setInterval(millis: Long) = apply { intervalMillis = millis }
    fun setFastestInterval(millis: Long) = apply { fastestMillis = millis }

    /** GPS is used only at high accuracy; the passive provider only repeats the others' fixes. */
    internal fun allows(provider: String) =
        provider != LocationManager.PASSIVE_PROVIDER && (priority == PRIORITY_HIGH_ACCURACY || provider != LocationManager.GPS_PROVIDER)

    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100

        @JvmStatic
        fun create() = LocationRequest()
    }
}

open class LocationCallback {
    open fun onLocationResult(locationResult: LocationResult) {}
}

class LocationResult internal constructor(val locations: List<Location>)

class FusedLocationProviderClient internal constructor(context: Context) {
    private val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val listeners = HashMap<LocationCallback, LocationListener>()

    /** The newest last known fix of the enabled providers, or null; fails without permission. */
    val lastLocation: Task<Location?>
        get() = try {
            Tasks.forResult(manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time })
        } catch (e: SecurityException) {
            Tasks.forException(e)
        }

    /** Fixes of the enabled providers the request allows, each passed on as a LocationResult; nothing without permission. */
    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper?) {
        removeLocationUpdates(callback)
        val listener = LocationListener { callback.onLocationResult(LocationResult(listOf(it))) }
        try {
            for (provider in manager.getProviders(true).filter(request::allows)) {
                manager.requestLocationUpdates(provider, request.fastestMillis, 0f, listener, looper ?: Looper.getMainLooper())
            }
            listeners[callback] = listener
        } catch (e: SecurityException) {
            manager.removeUpdates(listener)
        }
    }

    fun removeLocationUpdates(callback: LocationCallback) {
        listeners.remove(callback)?.let(manager::removeUpdates)
    }
}
