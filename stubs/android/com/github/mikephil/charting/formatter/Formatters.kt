// Stand-in for MPAndroidChart's formatters (not served here): turn axis and bar values into label text.
package com.github.mikephil.charting.formatter

import com.github.mikephil.charting.components.AxisBase
import java.text.DecimalFormat
import kotlin.math.abs
import kotlin.math.roundToInt

fun interface IAxisValueFormatter {
    fun getFormattedValue(value: Float, axis: AxisBase): String
}

/** Formats a value on its own; usable for axes and for bar values. */
abstract class ValueFormatter : IAxisValueFormatter {
    abstract fun getFormattedValue(value: Float): String
    override fun getFormattedValue(value: Float, axis: AxisBase) = getFormattedValue(value)
}

/** The label at the index nearest to the value, or "" outside the list. */
class IndexAxisValueFormatter(labels: Collection<String>) : ValueFormatter() {
    private val labels = labels.toList()
    override fun getFormattedValue(value: Float) = labels.getOrElse(value.roundToInt()) { "" }
}

/** Thousands as k, m, b, t with one decimal: 1500 gives "1.5k". */
class LargeValueFormatter : ValueFormatter() {
    override fun getFormattedValue(value: Float): String {
        var v = value.toDouble()
        var i = 0
        while (abs(v) >= 1000 && i < SUFFIXES.size - 1) { v /= 1000; i++ }
        return DecimalFormat("#.#").format(v) + SUFFIXES[i]
    }

    private companion object {
        val SUFFIXES = listOf("", "k", "m", "b", "t")
    }
}
