/*
 * Binds a list of media entries to rows inflated from menu_home_feed_item. Each row shows the
 * entry's title and, when the entry has one, its image loaded through ImageLoadUtil. The list
 * comes in through the constructor and is kept in a public var. getItemCount and onBindViewHolder
 * both read that list, so it must be non-null before the RecyclerView asks for items. A click
 * listener can be stored through setOnItemClick1.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.media

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.MenuOptionModel
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.media.models.MediaModel
import com.fennelin.consumerconnect.ssgcapp.convex.helper.ImageLoadUtil

class MediaAdapter(
    private val activity: Activity?,
    var data: List<MediaModel.Data?>?
):RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    var onItemClick: OnItemClick? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(activity).inflate(R.layout.menu_home_feed_item, parent, false)
        return MyViewHolder(v)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as MyViewHolder
        // A null entry at this position sets a null title, and the let below skips image loading
        // for it.
        holder.tvitle.text = data!![position]?.title
        data!![position]?.let {  it1 ->
            it1.image?.let { it2 ->
                ImageLoadUtil.loadImageNotFit(it2,holder.ivImage)
            }
        }
        viewHolder.itemView.setOnClickListener {
        }
    }



    override fun getItemCount(): Int {
        // Throws if data is null, so an adapter built with a null list fails as soon as the
        // RecyclerView lays out.
        return data!!.size
    }

    interface OnItemClick {
        fun onItemClicked(
            position: Int,
            menuOption: MenuOptionModel?,
            heading: String?
        )
    }

    fun setOnItemClick1(onItemClick: OnItemClick?) {
        this.onItemClick = onItemClick
    }

    /**
     * Ids are the positions themselves, so an id belongs to a slot rather than to a particular
     * entry.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        // Each position is its own view type, so a holder is only reused for the same position; 5
        // entries give types 0 to 4.
        return position
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivImage: ImageView = view.findViewById(R.id.imgReportLeackage)
        val tvitle: AppCompatTextView = itemView.findViewById(R.id.descReportLeakage)
    }
}
