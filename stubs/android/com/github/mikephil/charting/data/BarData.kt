// Stand-in for MPAndroidChart's bar data classes (not served here): the entries, colours and value
// settings a BarChart draws.
package com.github.mikephil.charting.data

import android.graphics.Color
import com.github.mikephil.charting.formatter.ValueFormatter

class BarEntry(val x: Float, val y: Float)

class BarDataSet(internal val values: List<BarEntry>, val label: String?) {
    internal var colors = listOf(Color.rgb(140, 234, 255))
    internal var drawValues = true
    var valueTextColor = Color.BLACK

    /** Bar i takes colors[i % size]. */
    fun setColors(vararg colors: Int) {
        this.colors = colors.toList()
    }

    fun setDrawValues(enabled: Boolean) {
        drawValues = enabled
    }
}

class BarData(vararg dataSets: BarDataSet) {
    internal val sets = dataSets.toList()
    internal var formatter: ValueFormatter? = null

    /** Width of a bar in x units. */
    var barWidth = 0.85f

    fun setValueFormatter(formatter: ValueFormatter) {
        this.formatter = formatter
    }
}
