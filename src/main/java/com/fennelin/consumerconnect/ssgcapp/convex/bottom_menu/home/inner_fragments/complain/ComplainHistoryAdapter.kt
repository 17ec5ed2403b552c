/*
 * Turns a list of complaint-history records into RecyclerView rows, showing each record's number,
 * status and date and passing taps to an optional listener. onCreateViewHolder inflates one row
 * layout, and onBindViewHolder fills its three text views from data and attaches the click
 * handler. A companion helper reformats date strings. The listener is read when a row is tapped,
 * so it can be set before or after binding; with none set, taps do nothing.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.complain

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.complain.models.ComplainHistoryModel
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

class ComplainHistoryAdapter(private val activity: Activity?, var data: List<ComplainHistoryModel.Datum>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Public, so it can be set directly or through setOnItemClick1.
     */
    var onItemClick: OnItemClick? = null

    fun setOnItemClick1(onItemClick: OnItemClick?) {
        this.onItemClick = onItemClick
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(activity)
            .inflate(R.layout.menu_home_complainlhistory_item, parent, false)
        return MyViewHolder(v)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates MyViewHolder.
        val holder = viewHolder as MyViewHolder
        holder.tvComplainNum.text = data[position].complaintNumber
        holder.tvComplainStatus.text = "" + data[position].complaintStatus
        holder.tvComplainDate.text = "" + data[position].complaintDate
        viewHolder.itemView.setOnClickListener {
            // The third argument carries the row's customer number.
            onItemClick?.onItemClicked(
                position,
                data[position],
                data[position].customerNumber
            )
        }
    }

    override fun getItemCount(): Int {
        // Returns the live size of data, so reassigning data needs a notify call for rows to
        // update.
        return data.size
    }

    interface OnItemClick {
        fun onItemClicked(position: Int, datum: ComplainHistoryModel.Datum, customerNumber: String?)
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvComplainNum: AppCompatTextView = view.findViewById(R.id.tvComplainNum)
        val tvComplainStatus: AppCompatTextView = itemView.findViewById(R.id.tvComplainStatus)
        val tvComplainDate: AppCompatTextView = itemView.findViewById(R.id.tvComplainDate)
    }

    override fun getItemId(position: Int): Long {
        // Ids equal positions, so a row's id changes whenever rows shift.
        return position.toLong()
    }

    // Every row gets its own view type.
    override fun getItemViewType(position: Int): Int {
        // RecyclerView pools recycled holders by view type, so a holder is only reused for the
        // same position.
        return position
    }

    companion object {
        fun getDateFormatted(date: String?): String {
            val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            var outputDate = "N/A"
            // Keeps only the date part of a "yyyy-MM-dd HH:mm:ss" string. Text that fails to parse
            // is logged and gives "N/A".
            try {
                val date1: Date = inputFormat.parse(date)
                val outputFormat = SimpleDateFormat("yyyy-MM-dd")
                outputDate = outputFormat.format(date1)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return outputDate
        }
    }
}
