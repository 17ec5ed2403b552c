/*
 * Backs a RecyclerView with CenterModel.Data entries. `list` sets the row count, while
 * `listFiltered` supplies each row's contents and decides the header. When no search is active, a
 * null entry at position 0 is shown as a header whose text depends on `key`. `getFilter` builds a
 * de-duplicated copy on the worker thread, then on the main thread replaces `listFiltered` and
 * sets `isSearch`. Row taps go to `onItemClick`, which can be set directly or through
 * `setOnItemClick1`.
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
 * `activity` is only the inflater context. `list` becomes the initial `listFiltered` object. A
 * `key` of "centers" or "cng_station" in any case picks the header text; any other key leaves the
 * inflated header text unchanged.
 */
class SearchCentersAdapter(private val activity: Activity, var list: MutableList<CenterModel.Data?>?, private val key: String) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {
    private val SECTION_TYPE_HEADER_1 = 1
    private val SECTION_TYPE_HEADER_2 = 2
    private var SECTION_TYPE_DATA = 0
    /**
     * `TYPE_LOAD` and any type other than data or the two headers fall through to the else branch
     * of `onCreateViewHolder`.
     */
    private val TYPE_LOAD = 3

    /**
     * This starts as the same object as `list`, so clearing it in `clearData` also empties `list`
     * until `publishResults` assigns a new list.
     */
    var listFiltered: MutableList<CenterModel.Data?>? = list
    var onItemClick: SearchCentersAdapter.OnItemClick? = null
    /**
     * This is set only in `publishResults`. While it is true, every position is a data row, so a
     * null first entry is bound as an empty data row instead of a header.
     */
    private var isSearch: Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == SECTION_TYPE_DATA) {
            val mView = LayoutInflater.from(activity)
                .inflate(R.layout.menu_home_centers_item, parent, false)
            MyViewHolder(mView)
        } else if (viewType == SECTION_TYPE_HEADER_1) {
            val mView = LayoutInflater.from(activity)
                .inflate(R.layout.menu_home_centers_header_item, parent, false)
            HeaderViewHolder(mView)
        } else if (viewType == SECTION_TYPE_HEADER_2) {
            val mView = LayoutInflater.from(activity)
                .inflate(R.layout.menu_home_centers_header_item, parent, false)
            HeaderViewHolder(mView)
        } else {
            // This reuses the header layout, but `NoItemsViewHolder` hides it, so these rows take
            // no space.
            val mView = LayoutInflater.from(activity)
                .inflate(R.layout.menu_home_centers_header_item, parent, false)
            NoItemsViewHolder(mView)
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {

        if (getItemViewType(position) == SECTION_TYPE_DATA) {
            // A null entry shows an empty row. A position past the end of listFiltered throws
            // here; the catch leaves the row unbound.
            try {
                val holder = viewHolder as MyViewHolder
                holder.tvTitle.text = listFiltered!![position]?.name
                holder.tvDesc.text = listFiltered!![position]?.address
                holder.itemView.setOnClickListener {
                    // The entry is read again when the row is tapped, so if `listFiltered` has
                    // been replaced since binding, the callback gets the entry now at that
                    // position.
                    onItemClick?.onItemClicked(position, listFiltered!![position])
                }
            } catch (ignore: Exception) {
            }

        } else if (getItemViewType(position) == SECTION_TYPE_HEADER_1) {
            if (viewHolder is HeaderViewHolder) {
                // For example, a key of "CNG_Station" fails this check and matches the next
                // branch.
                if (key.equals("centers", ignoreCase = true)) {
                    viewHolder.tvTitle.text = "Nearest facilitation centres"

                } else if (key.equals("cng_station", ignoreCase = true)) {
                    viewHolder.tvTitle.text = "Nearest CNG stations"

                }

            }
        } else if (getItemViewType(position) == SECTION_TYPE_HEADER_2) {
            if (viewHolder is HeaderViewHolder) {
                if (key.equals("centers", ignoreCase = true)) {
                    viewHolder.tvTitle.text = "All facilitation centers"

                } else if (key.equals("cng_station", ignoreCase = true)) {
                    viewHolder.tvTitle.text = "All CNG stations"

                }
            }
        }

    }

    /**
     * For example, with `listFiltered` = [null, A, B] and no search, the types are HEADER_2, DATA,
     * DATA. Position 0 needs `listFiltered` to be non-null and non-empty.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            isSearch -> SECTION_TYPE_DATA
            position == 0 -> {
                if (null == listFiltered!![0]) {
                    SECTION_TYPE_HEADER_2
                } else {
                    SECTION_TYPE_DATA
                }
            }
            else -> SECTION_TYPE_DATA
        }


    }

    override fun getItemCount(): Int {
        // The count comes from `list`, not `listFiltered`. After `publishResults` the row count
        // stays at `list`'s size even if the de-duplicated `listFiltered` is shorter.
        return list!!.size
    }

    override fun getItemId(position: Int): Long {
        // Each id equals its position, so ids follow positions, not entries.
        return position.toLong()
    }

    override fun getFilter(): Filter? {
        return object : Filter() {
            /**
             * Runs on the Filter's worker thread; publishResults runs on the main thread. So the
             * result is built in a new list, and the shown list and isSearch change only there.
             */
            protected override fun performFiltering(p0: CharSequence): FilterResults? {
                Log.d("ListTemp", "in perform filtering")
                val s = p0.toString()
                // The copy is made from whatever `listFiltered` holds when filtering starts. A
                // non-empty query returns that copy without matching against the text.
                val merged: MutableList<CenterModel.Data?> = ArrayList(listFiltered ?: ArrayList())
                if (s.isEmpty()) {
                    Log.d("ListTemp", "perform filtering if ")
                    // An empty query appends list onto a copy of listFiltered. When both hold the
                    // same entries, this doubles them, and the de-duplication below then removes
                    // the copies.
                    list?.let { merged.addAll(it) }

                }
                // Drops duplicate entries, keeping the first of each in its place
                var filteredList = ArrayList(LinkedHashSet<CenterModel.Data?>(merged))

                var filterResults = FilterResults()
                filterResults.values = filteredList
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                isSearch = charSequence.isNotEmpty()
                // The cast holds because `performFiltering` always stores an ArrayList here.
                listFiltered = filterResults.values as MutableList<CenterModel.Data?>?
                notifyDataSetChanged()
            }
        }
    }

    /**
     * This filter keeps entries whose lowercased name contains the trimmed, lowercased query; for
     * example, " Kar " matches "Karachi Centre". With a non-empty query, every entry and its name
     * must be non-null. Its results are written into `list` in place.
     */
    private var exampleFilter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val filteredList: MutableList<CenterModel.Data?> = ArrayList()
            if (constraint == null || constraint.isEmpty()) {
                filteredList.addAll(listFiltered!!)
            } else {
                val filterPattern = constraint.toString().lowercase().trim { it <= ' ' }
                for (item in listFiltered!!) {
                    if (item?.name!!.lowercase().contains(filterPattern)) {
                        filteredList.add(item)
                    }
                }

            }

            val results = FilterResults()
            results.values = filteredList
            return results
        }

        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            // The result was built as a separate list, so clearing `list` first does not lose the
            // entries being added back.
            list?.clear()
            list?.addAll(results.values as List<CenterModel.Data?>)
            notifyDataSetChanged()
        }
    }

    fun clearData() {
        // The size is taken before clearing because `notifyItemRangeRemoved` needs the old count.
        var size = this.listFiltered!!.size
        this.listFiltered?.clear()
        notifyItemRangeRemoved(0, size)
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvTitle: AppCompatTextView = view.findViewById(R.id.tvTitle)
        var tvDesc: AppCompatTextView = view.findViewById(R.id.tvDesc)


    }

    inner class NoItemsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // Rows with an unknown type are hidden as soon as they are created.
            itemView.visibility = View.GONE

        }
    }

    inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvTitle: AppCompatTextView = view.findViewById(R.id.tvHeader)

    }

    /**
     * This has the same effect as assigning `onItemClick` directly.
     */
    fun setOnItemClick1(onItemClick: SearchCentersAdapter.OnItemClick?) {
        this.onItemClick = onItemClick
    }

    interface OnItemClick {
        /**
         * `position` is the adapter position, which counts a header row at 0 when one is shown.
         */
        fun onItemClicked(position: Int, data: CenterModel.Data?)

    }

}
