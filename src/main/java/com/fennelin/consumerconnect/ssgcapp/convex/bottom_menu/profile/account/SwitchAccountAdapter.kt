/*
 * Lists the linked accounts of the stored user as RecyclerView rows, marking the selected account
 * with an arrow and offering a delete bin on every account but the user's own. Taps go to an
 * OnItemClick listener set through onItemClick or setOnItemClick1. A row tap first writes the
 * tapped customer number into ConfigurationPref as the selected account, then calls onItemClicked,
 * while a bin tap calls onDeleteClicked with the row's number and id.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.profile.account

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.login.models.LoginModel
import com.fennelin.consumerconnect.ssgcapp.convex.helper.FrontEngine
import com.fennelin.consumerconnect.ssgcapp.convex.helper.ImageLoadUtil

import de.hdodenhof.circleimageview.CircleImageView

class SwitchAccountAdapter(
    private val activity: Activity?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var onItemClick: OnItemClick? = null
    /**
     * Read once from FrontEngine's stored user when the adapter is built; onBindViewHolder indexes
     * into this list.
     */
    var data: MutableList<LoginModel.Account> = FrontEngine.getInstance()?.getUser(activity)?.data?.accounts as MutableList<LoginModel.Account>

    interface OnItemClick {
        fun onDeleteClicked(position: Int, customerNumber: String?, customerId: String?)
        fun onItemClicked(position: Int, customerNumber: String?)
    }

    fun setOnItemClick1(onItemClick: OnItemClick?) {
        this.onItemClick = onItemClick
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.switch_account_row, parent, false)
        return MyViewHolder(view)
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivProfile: CircleImageView = view.findViewById(R.id.ivProfile)
        val arrow: ImageView = itemView.findViewById(R.id.arrow)
        val bin: ImageView = itemView.findViewById(R.id.bin)
        val tvFullName: AppCompatTextView = itemView.findViewById(R.id.tvFullName)
        val tvAccountId: AppCompatTextView = itemView.findViewById(R.id.tvAccountId)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val myViewHolder = holder as MyViewHolder

        // Every row shows the same profile picture from preferences; loading is skipped when none
        // is stored.
        val imgUrl = ConfigurationPref(activity!!).profilePic
        if (imgUrl != null) {
            ImageLoadUtil.loadProfile(imgUrl, myViewHolder.ivProfile)
        }
        myViewHolder.tvFullName.text = data[position].customerName
        myViewHolder.tvAccountId.text = data[position].customerNumber

        if (data.size > 1) {
            myViewHolder.bin.visibility = View.VISIBLE
        } else {
            myViewHolder.bin.visibility = View.GONE
        }
        // Matching ignores case, so a selected number A100 marks a row holding a100.
        if (ConfigurationPref(activity).selectedCustomerNumber.equals(data[position].customerNumber, true)) {
            myViewHolder.arrow.visibility = View.VISIBLE
        } else {
            myViewHolder.arrow.visibility = View.GONE
        }
        // The logged-in user's own account cannot be deleted.
        val CUSTOMER_NUMBER = FrontEngine.getInstance()?.getUser(activity)?.data?.customerNumber
        // Runs after the size check and so decides the final bin visibility: hidden on the user's
        // own account row, shown on every other row.
        if (CUSTOMER_NUMBER.equals(data[position].customerNumber, true)) {
            myViewHolder.bin.visibility = View.GONE
        } else {
            myViewHolder.bin.visibility = View.VISIBLE
        }
        myViewHolder.bin.setOnClickListener {
            onItemClick?.onDeleteClicked(position, data[position].customerNumber, data[position].customerId.toString())
        }

        myViewHolder.itemView.setOnClickListener {
            // Tapping the row already selected does nothing: no preference write and no callback.
            if (ConfigurationPref(activity).selectedCustomerNumber.equals(data[position].customerNumber, true)) {
                return@setOnClickListener
            }
            // Written before the callback so the listener reads the new selection from
            // preferences.
            ConfigurationPref(activity).selectedCustomerNumber = data[position].customerNumber
            onItemClick?.onItemClicked(position, data[position].customerNumber)
        }
    }

    /**
     * Counts the accounts of the stored user, read afresh on each call rather than taken from
     * data.
     */
    override fun getItemCount(): Int {
        val DATA = FrontEngine.getInstance()?.getUser(activity)?.data?.accounts
        return DATA!!.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position has its own view type, so a holder is only reused for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

}
