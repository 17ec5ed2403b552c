/*
 * Draws a bill history as a static bar chart. setDataSet turns each bill into one bar whose x is
 * its list index and whose height is the due amount. It then labels the x axis by index with the
 * billing-month prefix. Touch, zoom, legend, grid lines and both y axes are switched off, and
 * value labels use LargeValueFormatter. Labels line up with bars only when every bill has a
 * billing month, since bills without one add a bar but no label.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.helper

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet

import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.formatter.LargeValueFormatter
import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.mybill.MyBillModel

class MyBarChart : BarChart {

    constructor (context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    fun setDataSet(dataSet: List<MyBillModel.Datum>?) {

        val values = ArrayList<BarEntry>()
        val labelNames = ArrayList<String>()

        for (i in dataSet!!.indices) {
            LoggerSSGC.printErrorLog("DATA", dataSet[i].dueAmount!!)
            // Commas are stripped before parsing, so "1,250" becomes a bar of height 1250f. The x
            // value i is what IndexAxisValueFormatter later maps back to labelNames[i].
            values.add(
                BarEntry(
                    i.toFloat(),
                    dataSet[i].dueAmount!!.replace(",", "").toFloat(),
                )
            )
            // Bar label is the part of the billing month before the first '-'
            if (dataSet[i].billingMonth != null){
                labelNames.add(dataSet[i].billingMonth!!.split("-")[0])
            }
        }


        val set1: BarDataSet = BarDataSet(values, "")


        val data = BarData(set1)
        // Bars sit one x unit apart, so a width of 0.5 leaves a half-bar gap between neighbours.
        data.barWidth = 0.5f
        this.data = data
        setFitBars(true)
        set1.setColors(*intArrayOf(resources.getColor(R.color.txt_orange_color)))
        set1.valueTextColor = Color.BLACK
        set1.setDrawValues(true)
        xAxis.setDrawAxisLine(false)
        setDrawGridBackground(false)
        xAxis.setDrawGridLines(false)
        axisLeft.setDrawGridLines(false)
        axisRight.setDrawGridLines(false)
        axisLeft.isEnabled = false
        axisRight.isEnabled = false
        legend.isEnabled = false
        axisLeft.valueFormatter = LargeValueFormatter()

        setPinchZoom(false)
        description = null
        setTouchEnabled(false)
        setDoubleTapToZoomEnabled(false)
        setExtraOffsets(0f, 0f, 0f, 30F)

        val xAxis = xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.textSize = 8f
        xAxis.textColor = Color.BLACK
        xAxis.yOffset = 5f
        xAxis.setDrawLabels(true)
        // Granularity 1 stops the axis from placing labels at fractional positions between bars,
        // where no month label exists.
        xAxis.granularity = 1f
        xAxis.isGranularityEnabled = true
        xAxis.valueFormatter = IndexAxisValueFormatter(labelNames)
        xAxis.labelCount = labelNames.size

        data.setValueFormatter(LargeValueFormatter())
        invalidate()

    }

    /**
     * Maps an axis value to the label at its truncated index; for example, 2.7f reads mLabels[2].
     */
    inner class LabelFormatter(private val mLabels: Array<String>) : IAxisValueFormatter {
        override fun getFormattedValue(value: Float, axis: AxisBase): String {
            return mLabels[value.toInt()]
        }
    }

}
