/*
 * Feeds a RecyclerView with centre rows from CenterModel.Data and splits them into two titled
 * sections. The section headers are nameless entries at positions 0 and 4. The list passed in
 * starts as both the source list and the shown listFiltered, so clearing one clears the other
 * until a filter result replaces listFiltered. On an empty query, getFilter rebuilds the sectioned
 * list from list; on any other query it sets isSearch, so getItemViewType reports every row as
 * data. Row clicks go to the OnItemClick set through setOnItemClick1 or the public field.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.centers

import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.centers.models.CenterModel

/**
 * The key chooses the header wording: only "centers" and "cng_station", compared ignoring case,
 * give a title, and any other key leaves header text untouched.
 */
class CentersAdapter(
    private val activity: Activity,
    var list: MutableList<CenterModel.Data?>?,
    private val key: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    var onItemClick: OnItemClick? = null
    private var SECTION_TYPE_DATA = 0
    private val SECTION_TYPE_HEADER_1 = 1
    private val SECTION_TYPE_HEADER_2 = 2
    private val TYPE_LOAD = 3
    /**
     * Set by publishResults to whether the last query was non-empty; while true, every position,
     * including null placeholders, is bound as a data row.
     */
    private var isSearch = false

    /**
     * Starts as the same object as list, not a copy, so changes to one show in the other until
     * publishResults assigns a new list here.
     */
    var listFiltered: MutableList<CenterModel.Data?>? = list

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == SECTION_TYPE_DATA) {
            val view = LayoutInflater.from(activity)
                .inflate(R.layout.menu_home_centers_item, parent, false)
            MyViewHolder(view)
        } else if (viewType == SECTION_TYPE_HEADER_1) {
            val view = LayoutInflater.from(activity)
                .inflate(R.layout.menu_home_centers_header_item, parent, false)
            HeaderViewHolder(view)
        } else if (viewType == SECTION_TYPE_HEADER_2) {
            val view = LayoutInflater.from(activity)
                .inflate(R.layout.menu_home_centers_header_item, parent, false)
            HeaderViewHolder(view)
        } else {
            // Any view type other than data or the two headers inflates the header layout, which
            // NoItemsViewHolder hides at once.
            val view = LayoutInflater.from(activity)
                .inflate(R.layout.menu_home_centers_header_item, parent, false)
            NoItemsViewHolder(view)
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == SECTION_TYPE_DATA) {
            try {
                val holder = viewHolder as MyViewHolder
                holder.tvTitle.text = listFiltered!![position]?.name
                holder.tvDesc.text = listFiltered!![position]?.address
                viewHolder.itemView.setOnClickListener {
                    if (onItemClick != null)
                        // The position is the one captured when the row was bound, while the entry
                        // is read from listFiltered only when the click happens.
                        onItemClick!!.onItemClicked(position, listFiltered!![position])
                }
            } catch (e: Exception) {
            }
        } else if (getItemViewType(position) == SECTION_TYPE_HEADER_1) {
            if (viewHolder is HeaderViewHolder) {
                if (key.equals("centers",true)) {
                    viewHolder.tvTitle.text = "Nearest facilitation centres"
                } else if (key.equals("cng_station",true)) {
                    viewHolder.tvTitle.text = "Nearest CNG stations"
                }
            }
        } else if (getItemViewType(position) == SECTION_TYPE_HEADER_2) {
            // Both header types share HeaderViewHolder and the same layout; only the title text
            // set here tells them apart.
            if (viewHolder is HeaderViewHolder) {
                if (key.equals("centers",true)) {
                    viewHolder.tvTitle.text = "All facilitation centers"
                } else if (key.equals("cng_station",true)) {
                    viewHolder.tvTitle.text = "All CNG stations"
                }
            }
        }

    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvTitle: AppCompatTextView = view.findViewById(R.id.tvTitle)
        var tvDesc: AppCompatTextView = view.findViewById(R.id.tvDesc)
    }

    inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvTitle: AppCompatTextView = view.findViewById(R.id.tvHeader)
    }

    inner class NoItemsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.visibility = View.GONE
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (isSearch) {
            SECTION_TYPE_DATA
        } else if (position == 0 && listFiltered!![0]?.name == null) {
            SECTION_TYPE_HEADER_1
        } else if (position == 4 && listFiltered!![4]?.name == null) {
            SECTION_TYPE_HEADER_2
        } else {
            SECTION_TYPE_DATA
        }
    }

    override fun getItemCount(): Int {
        // A null listFiltered shows an empty list rather than failing.
        return if (listFiltered == null) 0 else listFiltered!!.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    fun setOnItemClick1(onItemClick: OnItemClick?) {
        this.onItemClick = onItemClick
    }

    interface OnItemClick {
        fun onItemClicked(position: Int, data: CenterModel.Data?)
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * With an empty query the headers are restored. Any other query only switches every
             * row to the data type and returns listFiltered with its contents unchanged. This runs
             * on the Filter's worker thread, so it builds a new list and leaves the shown one and
             * isSearch to publishResults.
             */
            override fun performFiltering(constraint: CharSequence): FilterResults {
                Log.d("ListTemp", "in perform filtering")
                val charSequenceString = constraint.toString()
                val filtered: MutableList<CenterModel.Data?> = ArrayList()
                if (charSequenceString.isEmpty()) {
                    Log.d("ListTemp", "perform filtering if ")
                    if (list != null && listFiltered != null) {
                        // Earlier header placeholders (entries without a name) are left out, so
                        // only the two added below remain.
                        list!!.filterTo(filtered) { it?.name != null }
                    }
                    // Null entries at positions 0 and 4 act as section header placeholders
                    if (filtered.size > 0)
                        filtered.add(0, null)
                    // For example, six named entries A to F become [null,A,B,C,D,E,F] after the
                    // first insert and [null,A,B,C,null,D,E,F] after this one. With three named
                    // entries the size is only 4, so no second header is added.
                    if (filtered.size > 4)
                        filtered.add(4, null)
                } else {
                    // Any text query returns the current rows, headers included, unfiltered.
                    listFiltered?.let { filtered.addAll(it) }
                }
                val filterResults = FilterResults()
                filterResults.values = filtered
                return filterResults
            }

            override fun publishResults(constraint: CharSequence, results: FilterResults) {
                // Android runs publishResults on the UI thread, so the mode and the list are
                // swapped and the change notified there.
                isSearch = constraint.isNotEmpty()
                listFiltered = results.values as MutableList<CenterModel.Data?>?
                notifyDataSetChanged()
            }
        }
    }

    fun clearData() {
        // The size is read before clearing so notifyItemRangeRemoved can report how many rows
        // went. While listFiltered is still the same object as list, this empties list as well.
        val size = listFiltered!!.size
        listFiltered?.clear()
        notifyItemRangeRemoved(0, size)
    }

    /**
     * Keeps entries whose lowercased name contains the lowercased query trimmed of leading and
     * trailing control characters and spaces; a null or empty query copies listFiltered whole.
     */
    private var exampleFilter = object : Filter() {
        override fun performFiltering(charSequence: CharSequence?): FilterResults {
            val filterList: MutableList<CenterModel.Data?> = ArrayList()
            if (charSequence.isNullOrEmpty()) {
                filterList.addAll(listFiltered!!)
            } else {
                val str: String = charSequence.toString().lowercase().trim { it <= ' ' }
                for (data in listFiltered!!) {
                    if (data?.name!!.lowercase().contains(str)) {
                        filterList.add(data)
                    }
                }
            }
            val results = FilterResults()
            results.values = filterList
            return results
        }

        override fun publishResults(charSequence: CharSequence, results: FilterResults) {
            // The result is written into list in place, not into listFiltered, so the rows shown
            // change only while both fields refer to the same object.
            list?.clear()
            list?.addAll(results.values as List<CenterModel.Data?>)
            notifyDataSetChanged()
        }
    }
}
