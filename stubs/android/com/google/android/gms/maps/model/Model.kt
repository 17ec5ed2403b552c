// Stand-in for the Google Maps SDK's model classes (LatLng, MarkerOptions, Marker, MapStyleOptions): the
// real SDK needs Google Play services on the device and Google's map servers.
package com.google.android.gms.maps.model

import android.content.Context

data class LatLng(val latitude: Double, val longitude: Double)

/** Builder for a marker; GoogleMap.addMarker makes the Marker from it. */
class MarkerOptions {
    internal var latLng: LatLng? = null
    internal var markerTitle: String? = null
    internal var markerSnippet: String? = null

    fun position(latLng: LatLng) = apply { this.latLng = latLng }
    fun title(title: String?) = apply { markerTitle = title }
    fun snippet(snippet: String?) = apply { markerSnippet = snippet }
}

class Marker internal constructor(val position: LatLng, val title: String?, val snippet: String?)

/** A map style: the JSON text of a style array. */
class MapStyleOptions(internal val json: String) {
    companion object {
        /** Reads the raw resource; throws Resources.NotFoundException if it is missing. */
        @JvmStatic
        fun loadRawResourceStyle(context: Context, resId: Int) =
            MapStyleOptions(context.resources.openRawResource(resId).bufferedReader().use { it.readText() })
    }
}
