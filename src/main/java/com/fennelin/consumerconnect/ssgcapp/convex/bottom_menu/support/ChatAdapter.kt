/*
 * A RecyclerView adapter that renders a chat list, choosing a sent or received bubble layout from
 * each item's sender field. getItemViewType decides the layout, onCreateViewHolder inflates the
 * matching holder, and onBindViewHolder fills in the message, time and an optional attachment. For
 * the attachment, a PDF shows a download icon, an image is loaded into the view, and any other
 * file shows a generic icon. An empty message or empty attachment hides its view. Items from any
 * other sender get a holder whose row is hidden.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.support

import android.app.Activity
import android.graphics.PorterDuff
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.centers.models.CenterModel
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.support.models.ChatDisplayModel
import com.fennelin.consumerconnect.ssgcapp.convex.helper.FileHelperNew
import com.fennelin.consumerconnect.ssgcapp.convex.helper.ImageLoadUtil
import com.fennelin.consumerconnect.ssgcapp.convex.helper.MyUtils

class ChatAdapter(
    private val activity: Activity?,
    private val data: List<ChatDisplayModel>?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var onItemClick: OnItemClick? = null
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; TYPE_LOAD is
     * the fallback for unknown senders.
     */
    private val SECTION_TYPE_SENT = 1
    private val SECTION_TYPE_RECEIVE = 2
    private val TYPE_LOAD = 3

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        when (viewType) {
            SECTION_TYPE_SENT -> {
                val view =
                    LayoutInflater.from(activity).inflate(R.layout.chat_item_sent, parent, false)
                viewHolder = ViewHolderSent(view)
            }

            SECTION_TYPE_RECEIVE -> {
                val view =
                    LayoutInflater.from(activity).inflate(R.layout.chat_item_receive, parent, false)
                viewHolder = ViewHolderReceive(view)
            }

            else -> {
                // Reached for any view type other than 1 or 2; the header layout is only a
                // placeholder, because NoItemsViewHolder hides it.
                val view = LayoutInflater.from(activity)
                    .inflate(R.layout.menu_home_centers_header_item, parent, false)
                viewHolder = NoItemsViewHolder(view)
            }
        }
        return viewHolder
    }

    /**
     * TYPE_LOAD has no branch here, so hidden rows are never bound; the data!! calls are reached
     * only when data is non-null, since getItemCount returns 0 for a null list.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            SECTION_TYPE_SENT -> {
                (viewHolder as ViewHolderSent).message_text_view.text = data!![position].message
                viewHolder.timestamp_text_view.text = data[position].time
                if (!MyUtils.isNullOrEmpty(data[position].image)) {
                    viewHolder.ivSentImage.visibility = View.VISIBLE
                    // The black multiply tint is set on every bind and later cleared only for real
                    // images, so a recycled view cannot keep an earlier row's tint or drop the
                    // tint its icon needs.
                    viewHolder.ivSentImage.setColorFilter(
                        ContextCompat.getColor(activity!!, R.color.black),
                        PorterDuff.Mode.MULTIPLY
                    )
                    if ("send".equals(data[position].type, true)) {
                        val uri = Uri.parse(data[position].image)
                        var uriText = uri.toString();
                        if(uriText.contains(".pdf"))
                        {
                            viewHolder.ivSentImage.setImageResource(R.drawable.ic_download_bill)
                        } else {
                            viewHolder.ivSentImage.clearColorFilter()
                            viewHolder.ivSentImage.setImageURI(uri)
                        }
                    } else {
                        // Other types go by the MIME type from FileHelperNew; only an exact
                        // "application/pdf" match (case ignored) selects the bill icon.
                        if ("application/pdf".equals(
                                FileHelperNew.getMimeType(data[position].image),
                                ignoreCase = true
                            )
                        ) {
                            viewHolder.ivSentImage.setImageResource(R.drawable.ic_download_bill)
                        } else {
                            val mm = FileHelperNew.getMimeType(data[position].image);
                            // A null MIME type fails this check and gets the generic icon; a type
                            // like "image/png" contains "image" and is loaded through
                            // ImageLoadUtil.
                            if (mm?.contains("image") == true) {
                                viewHolder.ivSentImage.clearColorFilter()
                                data[position].image?.let {
                                    ImageLoadUtil.loadImageNotFit(
                                        it,
                                        viewHolder.ivSentImage
                                    )
                                }
                            } else {
                                viewHolder.ivSentImage.setImageResource(R.drawable.ic_app_submited)
                            }
                        }
                    }
                } else {
                    viewHolder.ivSentImage.visibility = View.GONE
                }
                // When the message is empty, its view is hidden so only the attachment and
                // timestamp remain.
                if (MyUtils.isNullOrEmpty(data[position].message))
                    viewHolder.message_text_view.visibility = View.GONE
                else
                    viewHolder.message_text_view.visibility = View.VISIBLE
            }

            // Received attachments follow the same MIME rules as sent ones, but without the "send"
            // URI shortcut; they are shown in the holder's ivSentImage view as well.
            SECTION_TYPE_RECEIVE -> {
                (viewHolder as ViewHolderReceive).message_text_view.text = data!![position].message
                viewHolder.timestamp_text_view.text = data[position].time
                if (MyUtils.isNullOrEmpty(data[position].image))
                    viewHolder.ivSentImage.visibility = View.GONE
                else {
                    viewHolder.ivSentImage.setColorFilter(
                        ContextCompat.getColor(activity!!, R.color.black),
                        PorterDuff.Mode.MULTIPLY
                    )
                    viewHolder.ivSentImage.visibility = View.VISIBLE
                    if ("application/pdf".equals(
                            FileHelperNew.getMimeType(data[position].image),
                            ignoreCase = true
                        )
                    ) {
                        viewHolder.ivSentImage.setImageResource(R.drawable.ic_download_bill)
                    } else {
                        val mm = FileHelperNew.getMimeType(data[position].image);
                        if (mm?.contains("image") == true) {
                            data[position].image?.let {
                                ImageLoadUtil.loadImageNotFit(it, viewHolder.ivSentImage)
                            }
                            viewHolder.ivSentImage.clearColorFilter()
                        } else {
                            viewHolder.ivSentImage.setImageResource(R.drawable.ic_app_submited)
                        }
                    }
                }

                if (MyUtils.isNullOrEmpty(data[position].message))
                    viewHolder.message_text_view.visibility = View.GONE
                else
                    viewHolder.message_text_view.visibility = View.VISIBLE
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The comparison is exact and case-sensitive, so "App" or a null sender falls through to
        // TYPE_LOAD.
        return if (data!![position].from == "app")
            SECTION_TYPE_SENT
        else if (data[position].from == "support")
            SECTION_TYPE_RECEIVE
        else
            TYPE_LOAD
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    /**
     * The callback passes a CenterModel.Data, not a ChatDisplayModel.
     */
    interface OnItemClick {
        fun onItemClicked(position: Int, data: CenterModel.Data)
    }

    fun setOnItemClick1(onItemClick: OnItemClick?) {
        this.onItemClick = onItemClick
    }

    /**
     * The id is just the position, so an item's id changes whenever items before it are inserted
     * or removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Rows from unrecognised senders are hidden by making their root view GONE when the holder is
     * created.
     */
    inner class NoItemsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.visibility = View.GONE
        }
    }

    /**
     * Both holders expose the same field names, and onBindViewHolder casts on the view type, so
     * each layout must contain message_text_view, timestamp_text_view and ivSentImage.
     */
    inner class ViewHolderSent(view: View) : RecyclerView.ViewHolder(view!!) {
        var message_text_view: TextView = view!!.findViewById(R.id.message_text_view)
        var timestamp_text_view: TextView = view.findViewById(R.id.timestamp_text_view)
        var ivSentImage: ImageView =
            view.findViewById(R.id.ivSentImage)
    }

    inner class ViewHolderReceive(view: View) : RecyclerView.ViewHolder(view!!) {
        var message_text_view: TextView = view!!.findViewById(R.id.message_text_view)
        var timestamp_text_view: TextView = view.findViewById(R.id.timestamp_text_view)
        var ivSentImage: ImageView = view.findViewById(R.id.ivSentImage)
    }
}
