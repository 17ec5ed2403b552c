// Stand-in for MPAndroidChart's BarChart (not served here): a plain view holding the data it is given and
// drawing its bars, values, x-axis labels and description.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import java.text.DecimalFormat
import kotlin.math.ceil

open class BarChart : View {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    var data: BarData? = null
    val xAxis = XAxis()
    val axisLeft = YAxis()
    val axisRight = YAxis()
    val legend = Legend()
    var description: Description? = Description()
    private var fitBars = false
    private var gridBackground = false
    private var extra = floatArrayOf(0f, 0f, 0f, 0f)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /** Widens the x range by half a bar on each side so the end bars are whole. */
    fun setFitBars(enabled: Boolean) { fitBars = enabled; invalidate() }
    fun setDrawGridBackground(enabled: Boolean) { gridBackground = enabled; invalidate() }

    /** Extra space around the plot, in dp. */
    fun setExtraOffsets(left: Float, top: Float, right: Float, bottom: Float) {
        extra = floatArrayOf(left, top, right, bottom)
        invalidate()
    }

    /** The chart takes no gestures, so these settings have nothing to change. */
    fun setPinchZoom(enabled: Boolean) {}
    fun setTouchEnabled(enabled: Boolean) {}
    fun setDoubleTapToZoomEnabled(enabled: Boolean) {}

    override fun onDraw(canvas: Canvas) {
        // With no data this draws nothing, unlike MPAndroidChart, which shows its no-data text
        // instead.
        val data = data ?: return
        val entries = data.sets.flatMap { it.values }
        if (entries.isEmpty()) return
        val dp = resources.displayMetrics.density
        val labels = xAxis.isEnabled && xAxis.drawLabels
        val labelSpace = if (labels) (xAxis.textSize + xAxis.yOffset) * dp else 0f
        val bottomLabels = xAxis.position == XAxis.XAxisPosition.BOTTOM
        val plot = RectF(
            extra[0] * dp, extra[1] * dp + (if (bottomLabels) 0f else labelSpace),
            width - extra[2] * dp, height - extra[3] * dp - (if (bottomLabels) labelSpace else 0f)
        )
        val pad = if (fitBars) data.barWidth / 2 else 0f
        val xMin = entries.minOf { it.x } - pad
        val xRange = (entries.maxOf { it.x } + pad - xMin).takeIf { it > 0 } ?: 1f
        val yMin = minOf(0f, entries.minOf { it.y }) * 1.1f
        val yRange = (maxOf(0f, entries.maxOf { it.y }) * 1.1f - yMin).takeIf { it > 0 } ?: 1f
        fun px(x: Float) = plot.left + (x - xMin) / xRange * plot.width()
        fun py(y: Float) = plot.bottom - (y - yMin) / yRange * plot.height()

        if (gridBackground) { paint.color = Color.rgb(240, 240, 240); canvas.drawRect(plot, paint) }
        paint.textAlign = Paint.Align.CENTER
        for (set in data.sets) set.values.forEachIndexed { i, e ->
            paint.color = set.colors[i % set.colors.size]
            canvas.drawRect(px(e.x - data.barWidth / 2), py(maxOf(e.y, 0f)), px(e.x + data.barWidth / 2), py(minOf(e.y, 0f)), paint)
            if (set.drawValues) {
                paint.color = set.valueTextColor
                paint.textSize = 9 * dp
                val text = data.formatter?.getFormattedValue(e.y) ?: DecimalFormat("#.#").format(e.y)
                canvas.drawText(text, px(e.x), py(maxOf(e.y, 0f)) - 2 * dp, paint)
            }
        }
        description?.takeIf { it.isEnabled && it.text.isNotEmpty() }?.let {
            paint.color = it.textColor
            paint.textSize = it.textSize * dp
            canvas.drawText(it.text, width - 4 * dp - paint.measureText(it.text) / 2, height - 4 * dp, paint)
        }
        if (!xAxis.isEnabled) return
        paint.color = xAxis.textColor
        val edge = if (bottomLabels) plot.bottom else plot.top
        if (xAxis.drawAxisLine) canvas.drawLine(plot.left, edge, plot.right, edge, paint)
        // Here a grid line is drawn at each entry's x, unlike MPAndroidChart, which draws x grid
        // lines at the label positions.
        if (xAxis.drawGridLines) for (e in entries) canvas.drawLine(px(e.x), plot.top, px(e.x), plot.bottom, paint)
        if (labels) {
            paint.textSize = xAxis.textSize * dp
            val step = (if (xAxis.isGranularityEnabled) xAxis.granularity else xRange / xAxis.labelCount.coerceAtLeast(1))
                .takeIf { it > 0 } ?: 1f
            val y = if (bottomLabels) plot.bottom + labelSpace else plot.top - xAxis.yOffset * dp
            var x = ceil(xMin / step) * step
            while (x <= xMin + xRange) {
                canvas.drawText(xAxis.valueFormatter?.getFormattedValue(x, xAxis) ?: DecimalFormat("#.#").format(x), px(x), y, paint)
                x += step
            }
        }
    }
}
