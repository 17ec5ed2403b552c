/*
 * Binds a list of FeedModel.Data to cards in a RecyclerView. Each card shows the item's title and,
 * when present, its image. A tap logs the item as JSON and then reports its position and model to
 * the registered OnItemClick. The hosting screen supplies the list at construction and sets the
 * listener afterwards; without a listener, taps only log.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.feed

import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.feed.models.FeedModel
import com.fennelin.consumerconnect.ssgcapp.convex.helper.ImageLoadUtil

/**
 * getItemCount and onBindViewHolder both read data directly, so any position passed to binding
 * must be within the list's current size.
 */
class FeedAdapter(private val activity: Activity, var data: List<FeedModel.Data>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var onItemClick: OnItemClick? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.menu_home_feed_item, parent, false)
        return MyViewHolder(view)
    }



    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val model = data[position]
        val holder = viewHolder as MyViewHolder
        holder.tvitle.text =  model.title

        val image = model.image

        image?.let {
            ImageLoadUtil.loadImageNotFit(it,holder.ivImage)
        }
        // The listener captures the position and model from this bind, so the callback reports the
        // row as it was when it was bound.
        holder.viewItem.setOnClickListener {
            Log.d("FEEDDATA",Gson().toJson(data[position]).toString())

            onItemClick?.onItemClicked(position,model)
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Returning the position makes every row its own view type, so a holder built for row 2 is
     * only ever reused for row 2.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal val ivImage: ImageView = view.findViewById(R.id.imgReportLeackage)
        internal val tvitle: AppCompatTextView = view.findViewById(R.id.descReportLeakage)
        internal val viewItem: CardView = view.findViewById(R.id.viewItem)
    }

    fun setOnItemClick1(onItemClick: OnItemClick?) {
        this.onItemClick = onItemClick
    }
    interface OnItemClick {
        fun onItemClicked(position: Int, model: FeedModel.Data?)
    }


}
