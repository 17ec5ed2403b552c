/*
 * Shows bill entries in a RecyclerView, one row per entry with its billing month, units and due
 * amount. Row taps go to a listener, set through setOnItemClick1 or onItemClick, that gets the
 * position and bill id.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.billhistory

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.mybill.MyBillModel

class BillHistoryAdapter(private val activity: Activity, private val data: List<MyBillModel.Datum>?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var onItemClick: OnItemClick? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.menu_home_billhistory_item, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as MyViewHolder
        // data!! is reached only when getItemCount is positive, which needs a non-null list. For
        // example, cm 120 and dueAmount 3400 show as "120 units" and "RS. 3400".
        holder.tvMonth.text = data!![position].billingMonth
        holder.tvUnits.text = "${data[position].cm} units"
        holder.tvAMount.text = "RS. ${data[position].dueAmount}"

        // With no listener set, a tap does nothing.
        holder.itemView.setOnClickListener {
            onItemClick?.onItemClicked(position, data[position].billId)
        }
    }
    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvMonth: AppCompatTextView = view.findViewById(R.id.tvMonth)
        var tvUnits: AppCompatTextView = itemView.findViewById(R.id.tvUnits)
        var tvAMount: AppCompatTextView = itemView.findViewById(R.id.tvAMount)

    }

    fun setOnItemClick1(onItemClick: OnItemClick?) {
        this.onItemClick = onItemClick
    }


    interface OnItemClick {
        fun onItemClicked(pos: Int, id:String?)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each row is its own view type, so a holder is reused only for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }


}
