/*
 * Fills the home screen's card list, choosing each row's layout by position alone. Position 0 is a
 * banner whose image Picasso loads from a fixed remote address. Position 1 is the main bill card,
 * showing title, due amount and due date. Every later position is a usage card showing units,
 * percentage and average, coloured red or green by the item's color field. Tapping the banner or
 * the bill image asks the hosting MenuActivity to add the e-bill or bill payment fragment.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home

import android.app.Activity
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.MenuActivity
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.billpayment.BillPaymentFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.ebill.EbillFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.models.HomeMainModel

class HomeCardAdapter(var activity: Activity?, var list: List<HomeMainModel.Card>?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var clickListener: ClickListener? = null
    /**
     * View type codes; getItemViewType returns them by position only, never by item content.
     */
    private var TYPE_BANNER: Int = 0
    private val TYPE_OTHER: Int = 2
    private val TYPE_MAIN: Int = 1
    inner class MainCardViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val tvTitle: AppCompatTextView = itemView.findViewById(R.id.tvTitle)
        val tvAmount: AppCompatTextView = itemView.findViewById(R.id.tvAmount)
        val tvDate: AppCompatTextView = itemView.findViewById(R.id.tvDate)
        val ivBill: ImageView = itemView.findViewById(R.id.ivBill)
    }

    inner class CardViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val tvTitle: AppCompatTextView = itemView.findViewById(R.id.tvTitle)
        val tvUnits: AppCompatTextView = itemView.findViewById(R.id.tvUnits)
        val tvPercentage: AppCompatTextView = itemView.findViewById(R.id.tvPercentage)
        val tvAvg: AppCompatTextView = itemView.findViewById(R.id.tvAvg)
        val icArrow: ImageView = itemView.findViewById(R.id.icArrow)
    }

    inner class BannerCardViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val imgBanner: ImageView = itemView.findViewById(R.id.banner_ly)
    }



    /**
     * Any view type other than the banner or main type falls through to the usage card layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var viewHolder: RecyclerView.ViewHolder? = null
        if (viewType == TYPE_BANNER) {
            val v1 = LayoutInflater.from(activity).inflate(
                R.layout.menu_home_card_banner_item,
                parent, false
            )
            viewHolder = BannerCardViewHolder(v1)
        } else if (viewType == TYPE_MAIN) {
            val v1 = LayoutInflater.from(activity).inflate(
                R.layout.menu_home_card_main_item,
                parent, false
            )
            viewHolder = MainCardViewHolder(v1)
        } else {
            val v1 = LayoutInflater.from(activity).inflate(
                R.layout.menu_home_card_item, parent, false
            )
            viewHolder = CardViewHolder(v1)
        }

        return viewHolder!!
    }

    /**
     * The view type is recomputed from the position, so each cast matches the holder
     * onCreateViewHolder built for that same type.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {

        if (getItemViewType(position) == TYPE_BANNER) {
            // The banner never reads list[0], but that element still counts toward getItemCount.
            val holder = viewHolder as BannerCardViewHolder
            Picasso.get().load("https://www.utility-portal.example/web/wp-content/uploads/2022/09/newImageCCD.jpg").into(holder.imgBanner);
            holder.imgBanner.setOnClickListener {
                // The hosting activity must be a MenuActivity, or this cast throws; a null
                // activity makes the tap do nothing.
                val activity = activity as MenuActivity?
                activity?.addFragment(EbillFragment.newInstance(), Bundle())
            }

        } else if (getItemViewType(position) == TYPE_MAIN) {
            val holder = viewHolder as MainCardViewHolder
            // A null field prints as the text "null", because Kotlin's toString on a nullable
            // value returns that string.
            holder.tvTitle.text = list?.get(position)?.title.toString()
            holder.tvAmount.text = list?.get(position)?.dueAmount.toString()
            holder.tvDate.text = list?.get(position)?.dueDate.toString()
            holder.ivBill.setOnClickListener {
                val activity = activity as MenuActivity?
                activity?.addFragment( BillPaymentFragment.newInstance(), Bundle())
            }


        } else if (getItemViewType(position) == TYPE_OTHER) {
            val holder = viewHolder as CardViewHolder
            holder.tvTitle.text = list?.get(position)?.title.toString()
            holder.tvUnits.text = list?.get(position)?.unit.toString()
            holder.tvPercentage.text = list?.get(position)?.percentage.toString()

            try {
                // The comparison ignores case, so "RED" or "Red" also match; a null or any other
                // value takes the green branch.
                if (list?.get(position)?.color.equals("red", ignoreCase = true))
                {
                    holder.tvPercentage.setTextColor(activity?.resources?.getColor(R.color.card_Red)!!)
                    // MULTIPLY tints the arrow icon, and the 180 degree rotation turns it to point
                    // the other way for red items.
                    holder.icArrow.setColorFilter(ContextCompat.getColor(activity!!,R.color.card_Red), PorterDuff.Mode.MULTIPLY)
                    holder.icArrow.rotation = 180f
                } else {
                    // If activity is null, the !! throws, the empty catch below swallows it, and
                    // the text keeps its previous colour.
                    holder.tvPercentage.setTextColor(activity?.resources?.getColor(R.color.card_green)!!)
                    holder.icArrow.setColorFilter(ContextCompat.getColor(activity!!,R.color.card_green), PorterDuff.Mode.MULTIPLY)
                    // A holder recycled from a red item must point the arrow back.
                    holder.icArrow.rotation = 0f
                }

            } catch (e: Exception) {

            }

            // This runs after the try, so the average is still shown even when colouring failed.
            holder.tvAvg.text = list?.get(position)?.avg.toString()

        }
    }


    /**
     * With a five-item list, positions map to banner, main, then three usage cards.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> {
                TYPE_BANNER
            }
            1 -> {
              TYPE_MAIN
            }
            else -> TYPE_OTHER
        }
    }

    override fun getItemCount(): Int {
        // The count includes the banner and main slots, so a list of size 1 shows only the banner.
        return list!!.size
    }

    fun setOnItemClickListener(clickListener: ClickListener?) {
        this.clickListener = clickListener
    }

    interface ClickListener {
        fun onClickListener(position: Int)
        fun onClickListener(position: Int, title: String)
    }

    override fun getItemId(position: Int): Long {
        // Ids equal positions, so an id belongs to a slot rather than to a particular card.
        return position.toLong()
    }
}
