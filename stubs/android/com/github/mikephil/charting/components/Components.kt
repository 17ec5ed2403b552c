// Stand-in for MPAndroidChart's chart components (not served here): the axis, legend and description
// settings a BarChart reads when drawing.
package com.github.mikephil.charting.components

import android.graphics.Color
import com.github.mikephil.charting.formatter.IAxisValueFormatter

/** Sizes are in dp. */
open class ComponentBase {
    var isEnabled = true
    var textSize = 10f
    var textColor = Color.BLACK
    var yOffset = 5f
}

open class AxisBase : ComponentBase() {
    internal var drawAxisLine = true
    internal var drawGridLines = true
    internal var drawLabels = true
    var valueFormatter: IAxisValueFormatter? = null
    var granularity = 1f
    var isGranularityEnabled = false
    var labelCount = 6

    fun setDrawAxisLine(enabled: Boolean) { drawAxisLine = enabled }
    fun setDrawGridLines(enabled: Boolean) { drawGridLines = enabled }
    fun setDrawLabels(enabled: Boolean) { drawLabels = enabled }
}

class XAxis : AxisBase() {
    enum class XAxisPosition { TOP, BOTTOM }

    var position = XAxisPosition.TOP
}

/** The chart draws no y axis: the stand-in only keeps these settings. */
class YAxis : AxisBase()

/** The chart draws no legend: the stand-in only keeps this setting. */
class Legend : ComponentBase()

/** Text drawn at the chart's bottom right. */
class Description : ComponentBase() {
    var text = "Description Label"
}
