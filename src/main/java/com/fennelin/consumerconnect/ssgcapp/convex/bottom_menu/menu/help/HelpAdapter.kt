/*
 * Shows help entries as a vertical list of rows, each row filling a title and a description from
 * one HelpModel.Datum. The fragment passes in the list when it creates the adapter. The list may
 * be null, and in that case the adapter reports no rows.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.menu.help

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.helper.MyUtils

class HelpAdapter(private val activity: Activity?, var data: List<HelpModel.Datum?>?) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var onItemClick: OnItemClick? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(activity).inflate(R.layout.menu_menu_help_row, parent, false)
        return MyViewHolder(itemView)
    }

    /**
     * The non-null assertion on data holds because getItemCount returns 0 when data is null, so no
     * bind happens then. A null entry passes a null title and description to
     * MyUtils.printAsString.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MyViewHolder).apply {
            tvTitle.text=MyUtils.printAsString(data!![position]?.title)
            tvDesc.text=MyUtils.printAsString(data!![position]?.description)
        }
    }

    override fun getItemCount(): Int {
        return if (data == null) 0 else data!!.size
    }

    // Renamed on the JVM so it does not clash with the property setter
    @JvmName("setOnItemClick1")
    fun setOnItemClick(onItemClick: OnItemClick?) {
        this.onItemClick = onItemClick
    }

    interface OnItemClick {
        fun onItemClicked(position: Int, documentType: String)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position reports its own view type, so a holder is only reused for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTitle: AppCompatTextView = itemView.findViewById(R.id.tvTitle)
        val tvDesc: AppCompatTextView = itemView.findViewById(R.id.tvDesc)
    }
}
