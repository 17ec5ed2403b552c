/*
 * Shows a list of attachment slots in a RecyclerView. A slot whose string is "empty" is drawn as a
 * white-text upload button with a camera icon. Any other slot is drawn as a grey remove-style
 * button that shows the text before its first ";" and carries a cross icon. A tap on the slot
 * reports onAddItem for that position, while a release over the cross reports onRemoveItem
 * instead. Both callbacks go to the single OnItemClick held in onItemClick.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.connections.Adapters

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.fennelin.consumerconnect.ssgcapp.R

class UploadDocumentAdapter(
    private val activity: Activity?,
    private val data: List<String>?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * When this is null, taps and cross releases do nothing, because every call goes through a
     * safe call.
     */
    var onItemClick: OnItemClick? = null

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var uploadImg: AppCompatTextView = view.findViewById(R.id.uploadImg)

    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val itemView: View =
            LayoutInflater.from(activity).inflate(R.layout.menu_home_upload_image_item, parent, false)
        return MyViewHolder(itemView)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position gets its own view type, so a holder is never recycled into a different
     * position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val myViewHolder = holder as MyViewHolder

        // getItemCount returns 0 for a null list, so binding only runs when data is non-null.
        if (data!![position] == "empty") {
            showUploadView(myViewHolder.uploadImg)
        } else if (data[position] == data[position]) {
            // Only the text before the first ";" is shown. For example, "bill.jpg;x" is shown as
            // "bill.jpg".
            removeUpload(myViewHolder.uploadImg, data[position].split(";")[0], position)
        }

        // The position is captured when the slot is bound, and the same click listener is set for
        // both states.
        myViewHolder.uploadImg.setOnClickListener {
            onItemClick?.onAddItem(position)
        }

    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    fun setOnItemClick1(onItemClick: OnItemClick?) {
        this.onItemClick = onItemClick
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun removeUpload(uploadImg: AppCompatTextView, image: String, position: Int) {

        uploadImg.background = activity!!.resources.getDrawable(R.drawable.button_upload_remove)
        uploadImg.setTextColor(Color.parseColor("#666666"))
        uploadImg.text = image
        uploadImg.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_cross, 0)
        // A release counts as a tap on the cross when rawX is at or beyond the view's right minus
        // the cross's width. With right 500 and a 48-wide icon, rawX 452 or more removes the slot.
        // Returning true consumes the event so the click does not also fire. Any other touch
        // returns false and falls through to the click listener.
        uploadImg.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                if (event.rawX >= uploadImg.right - uploadImg.compoundDrawables[2].bounds.width()) {
                    onItemClick?.onRemoveItem(position)
                    return@setOnTouchListener true
                }
            }
            false
        }
    }

    private fun showUploadView(uploadImg: AppCompatTextView) {
        uploadImg.background = activity!!.resources.getDrawable(R.drawable.button_upload)
        uploadImg.setTextColor(Color.parseColor("#FFFFFF"))
        uploadImg.text = "Upload Attachments"
        uploadImg.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_camera, 0)
        // An emptied slot drops the cross's touch listener, so a tap on the camera reaches onAddItem.
        uploadImg.setOnTouchListener(null)
    }

    /**
     * Both callbacks receive the slot's position as it was when the slot was bound.
     */
    interface OnItemClick {
        fun onRemoveItem(position: Int)
        fun onAddItem(position: Int)
    }

}
