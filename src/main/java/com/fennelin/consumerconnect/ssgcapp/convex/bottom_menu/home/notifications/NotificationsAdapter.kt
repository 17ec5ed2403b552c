/*
 * Lists notifications from NotificationsModel.data in a RecyclerView, one home_notifications_item
 * row each, and forwards row taps to an OnItemClick listener. Rows read the model's list directly
 * at bind time, and a null list gives zero rows. The listener is set through setOnItemClick1 or
 * the public field. Item ids and view types both equal the position.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.notifications

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.fennelin.consumerconnect.ssgcapp.R

class NotificationsAdapter(
    private val activity: Activity?,
    private val model: NotificationsModel
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * With no listener set, taps do nothing.
     */
    var onItemClick: OnItemClick? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(activity).inflate(R.layout.home_notifications_item, parent, false)

        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast always succeeds because onCreateViewHolder only creates MyViewHolder.
        holder as MyViewHolder
        holder.tvTitle.text = model.data?.get(position)?.title
        holder.tvDate.text = model.data?.get(position)?.created_date
        holder.tvDesc.text = model.data?.get(position)?.description

        // The listener keeps the position bound here; a null title, date or description is passed
        // on as empty text, as the row shows it.
        holder.itemView.setOnClickListener {
            onItemClick?.onItemClicked(
                position,
                model.data?.get(position)?.title.orEmpty(),
                model.data?.get(position)?.created_date.orEmpty(),
                model.data?.get(position)?.description.orEmpty()

            )
        }



    }

    override fun getItemCount(): Int {
        // A null data list counts as empty rather than throwing.
        return model.data?.size ?: 0
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: AppCompatTextView = itemView.findViewById(R.id.tvTitle)
        val tvDate: AppCompatTextView = itemView.findViewById(R.id.tvDate)
        val tvDesc: AppCompatTextView = itemView.findViewById(R.id.tvDesc)

    }

    interface OnItemClick {
        fun onItemClicked(position: Int, title: String, date: String, desc: String)

    }

    fun setOnItemClick1(onItemClick: OnItemClick?) {
        this.onItemClick = onItemClick
    }


    /**
     * The id is the position, so an item's id changes when earlier items are added or removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Returning the position as the view type makes every row its own type, so a holder is only
     * reused for the same position; onCreateViewHolder ignores viewType and inflates the same
     * layout.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
