// Stand-in for the Google Maps SDK (GoogleMap, OnMapReadyCallback, CameraUpdate, CameraUpdateFactory): the
// real SDK needs Google Play services on the device and Google's map servers. This map keeps its markers
// and camera and draws them on a plain view (MapSurface).
package com.google.android.gms.maps

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import org.json.JSONArray
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sinh

fun interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}

/** Moves the camera to target, and to zoom when it is given. */
class CameraUpdate internal constructor(internal val target: LatLng, internal val zoom: Float?)

object CameraUpdateFactory {
    @JvmStatic
    fun newLatLng(latLng: LatLng) = CameraUpdate(latLng, null)

    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate(latLng, zoom)
}

class GoogleMap internal constructor(private val view: View) {
    internal val markers = mutableListOf<Marker>()
    internal var target = LatLng(0.0, 0.0)
    internal var zoom = 2f
    internal var longClickListener: OnMapLongClickListener? = null
    private var markerDragListener: OnMarkerDragListener? = null

    fun interface OnMapLongClickListener {
        fun onMapLongClick(latLng: LatLng)
    }

    interface OnMarkerDragListener {
        fun onMarkerDragStart(marker: Marker)
        fun onMarkerDrag(marker: Marker)
        fun onMarkerDragEnd(marker: Marker)
    }

    fun addMarker(options: MarkerOptions): Marker? {
        val marker = Marker(requireNotNull(options.latLng) { "no position" }, options.markerTitle, options.markerSnippet)
        markers += marker
        view.invalidate()
        return marker
    }

    fun clear() {
        markers.clear()
        view.invalidate()
    }

    fun moveCamera(update: CameraUpdate) {
        target = update.target
        update.zoom?.let { zoom = it }
        view.invalidate()
    }

    /** Same as moveCamera: the plain map does not animate. */
    fun animateCamera(update: CameraUpdate) = moveCamera(update)

    /** False when the style is not a JSON array. */
    fun setMapStyle(style: MapStyleOptions?) = style == null || runCatching { JSONArray(style.json) }.isSuccess

    /** Markers here are never draggable, so the listener is only kept. */
    fun setOnMarkerDragListener(listener: OnMarkerDragListener?) {
        markerDragListener = listener
    }

    fun setOnMapLongClickListener(listener: OnMapLongClickListener?) {
        longClickListener = listener
    }
}

/** The plain map view: Web Mercator around the camera target, a background and marker dots. */
@SuppressLint("ViewConstructor")
internal class MapSurface(context: Context) : View(context) {
    val map = GoogleMap(this)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.RED }
    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onLongPress(e: MotionEvent) {
            map.longClickListener?.onMapLongClick(toLatLng(e.x, e.y))
        }
    })

    /** World width in pixels at the camera zoom. */
    private fun worldSize() = 256.0 * resources.displayMetrics.density * 2.0.pow(map.zoom.toDouble())

    private fun worldX(l: LatLng) = (l.longitude + 180) / 360 * worldSize()

    private fun worldY(l: LatLng): Double {
        val s = sin(l.latitude * PI / 180)
        return (0.5 - ln((1 + s) / (1 - s)) / (4 * PI)) * worldSize()
    }

    private fun toLatLng(x: Float, y: Float): LatLng {
        val wx = worldX(map.target) + x - width / 2.0
        val wy = worldY(map.target) + y - height / 2.0
        return LatLng(atan(sinh(PI * (1 - 2 * wy / worldSize()))) * 180 / PI, wx / worldSize() * 360 - 180)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        detector.onTouchEvent(event)
        return true
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(Color.rgb(232, 228, 216))
        val r = 8 * resources.displayMetrics.density
        for (m in map.markers) {
            val x = (worldX(m.position) - worldX(map.target) + width / 2.0).toFloat()
            val y = (worldY(m.position) - worldY(map.target) + height / 2.0).toFloat()
            canvas.drawCircle(x, y, r, paint)
        }
    }
}
