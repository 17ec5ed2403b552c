/*
 * Binds a list of home menu entries to circular item views in a RecyclerView and reports taps back
 * through a listener. onCreateViewHolder inflates each row, and MyViewHolder looks up its title,
 * icon and GIF views. onBindViewHolder then fills those views for each position. A caller
 * registers an OnItemClick, and each tap hands it the position, the entry and the entry's id. A
 * null list shows as an empty menu.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home

import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.cunoraz.gifview.library.GifView
import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.models.HomeMainModel
import com.fennelin.consumerconnect.ssgcapp.convex.helper.ImageLoadUtil

class HomeMenuAdapter(private val activity: Activity?, private val optionArrayList: List<HomeMainModel.Menu>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvMenuTitle: AppCompatTextView
        val ivMenuIcon:ImageView
        val gifImage:GifView
        init {
            tvMenuTitle=itemView.findViewById(R.id.tvMenuTitle)
            ivMenuIcon=itemView.findViewById(R.id.ivMenuIcon)
            gifImage=itemView.findViewById(R.id.gifImage)
        }
    }



    override fun getItemCount(): Int {
        return optionArrayList?.size ?: 0
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
    override fun getItemViewType(position: Int): Int {
        return position
    }
    private fun isPositionFooter(position: Int): Boolean {
        return position > optionArrayList!!.size - 1
    }
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val itemView: View  = LayoutInflater.from(activity).inflate(R.layout.menu_home_circular_item, parent, false)

            return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {

            viewHolder as MyViewHolder
            viewHolder.tvMenuTitle.text = optionArrayList!![position].text
            var url=optionArrayList[position].image
            // Takes the text from the last dot onward, so an image path ending in icon.GIF gives
            // .GIF, which the case-insensitive check below accepts.
            var extension=url!!.substring(url.lastIndexOf("."))
                // The animated icon is used only when the image is a GIF and the entry's text is
                // Report Illegal Device, ignoring case; it plays a bundled resource, not the image
                // at the URL.
                if (extension.equals(".gif",true)&&optionArrayList!![position].text.equals("Report Illegal Device",true)){
                        viewHolder.gifImage.visibility= View.VISIBLE
                        viewHolder.gifImage.play()
                        viewHolder.gifImage.setGifResource(R.mipmap.ssgc_pump_icon)
                        Log.d("GIFIMAGE","IMAGE IS GIF "+extension)
                    Log.d("GIFIMAGE", optionArrayList[position].image.toString())
                        viewHolder.gifImage.visibility=View.VISIBLE
                        viewHolder.ivMenuIcon.visibility=View.GONE
                }
                else{
                    viewHolder.gifImage.visibility=View.GONE
                    viewHolder.ivMenuIcon.visibility=View.VISIBLE
                    optionArrayList[position].image?.let { ImageLoadUtil.loadImageNotFit(it,viewHolder.ivMenuIcon) }
                }


            // The listener captures the position from this bind, and the entry's id is passed as
            // the third argument, which the interface names heading.
            viewHolder.itemView.setOnClickListener { view ->
                if (onItemClick!=null)
                    onItemClick!!.onItemClicked(position,optionArrayList[position],optionArrayList[position].id)
            }
    }

    var onItemClick: OnItemClick? = null

    /**
     * Has the same effect as setting onItemClick directly; passing null stops taps from being
     * reported.
     */
    fun setOnItemClick1(onItemClick: OnItemClick?) {
        this.onItemClick = onItemClick
    }
    interface OnItemClick {
        fun onItemClicked(position: Int, model: HomeMainModel.Menu, heading: String?)
    }

}
