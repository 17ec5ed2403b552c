/*
 * Renders a list of home-screen sections as cards, choosing one of three layouts from each
 * section's type string. getItemViewType maps the type to an int code, onCreateViewHolder inflates
 * the matching layout and holder for that code, and onBindViewHolder fills text, image and buttons
 * from the same list position. Button taps go to the listener with the position, the section, that
 * button's action string and an input string, which is the typed text for the text-field card and
 * empty for the others. Sections that are null or of an unrecognised type get a hidden row. With
 * no listener set, taps do nothing.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.sections

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.models.HomeMainModel
import com.fennelin.consumerconnect.ssgcapp.convex.helper.ImageLoadUtil

/**
 * getItemCount dereferences dataList with !!, so a null list throws as soon as RecyclerView asks
 * for the count; callers must pass a non-null list.
 */
class DynamicSectionsAdapter(private val activity: Activity, private val dataList: List<HomeMainModel.Section>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Codes returned by getItemViewType; any other section yields -1, which onCreateViewHolder
     * sends to the hidden placeholder.
     */
    private val SECTION_SINGLE_BUTTON_TYPE = 1
    private val SECTION_DOUBLE_BUTTON_TYPE = 2
    private val SECTION_EDIT_TEXT_BUTTON_TYPE = 3
    var onButtonClickListener: OnButtonClickListener? = null
    /**
     * The layout depends only on viewType, so every holder of one type can be recycled for any
     * section of that type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        if (viewType == SECTION_SINGLE_BUTTON_TYPE) {
            val view =
                LayoutInflater.from(activity)
                    .inflate(R.layout.section_single_button, parent, false)
            viewHolder = SingleButtonViewHolder(view)
        } else if (viewType == SECTION_DOUBLE_BUTTON_TYPE) {
            val view =
                LayoutInflater.from(activity)
                    .inflate(R.layout.section_double_button, parent, false)
            viewHolder = DoubleButtonViewHolder(view)
        } else if(viewType == SECTION_EDIT_TEXT_BUTTON_TYPE){
            val view =
                LayoutInflater.from(activity)
                    .inflate(R.layout.section_edittext_button, parent, false)
            viewHolder = EditTextViewHolder(view)
        } else {
            // Unknown section types get a hidden placeholder row
            val view =
                LayoutInflater.from(activity)
                    .inflate(R.layout.section_single_button, parent, false)
            // The single-button layout serves only as a carrier view here: NoItemsViewHolder hides
            // it on creation, and onBindViewHolder has no branch for -1, so it is never filled.
            viewHolder = NoItemsViewHolder(view)
        }
        return viewHolder
    }

    /**
     * Recomputes the view type to pick a branch and casts the holder to match; the cast holds
     * because onCreateViewHolder built the holder from the same code.
     */
    override fun onBindViewHolder(viewHolder1: RecyclerView.ViewHolder, position: Int) {
        if(getItemViewType(position) == SECTION_SINGLE_BUTTON_TYPE){
            val viewHolder = viewHolder1 as SingleButtonViewHolder
            // Calling toString on a null image gives the text "null" instead of throwing, and that
            // text is passed on to the loader.
            ImageLoadUtil.loadImageNotFit(dataList?.get(position)?.image.toString(), viewHolder.ivCardImage)
            viewHolder.tvCardTitle.text=dataList?.get(position)?.title
            viewHolder.tvCardDesc.text=dataList?.get(position)?.excerpt
            viewHolder.btnCard.text=dataList?.get(position)?.btn1
            // The lambda captures the position from bind time, so the reported position and
            // section are those of that captured index until the row is bound again.
            viewHolder.btnCard.setOnClickListener{
                // The empty input string marks a card without a text field.
                onButtonClickListener?.onButtonCLick(position,dataList?.get(position),dataList?.get(position)?.btn1Action,"")
            }
        }else if(getItemViewType(position) == SECTION_DOUBLE_BUTTON_TYPE){
            val viewHolder = viewHolder1 as DoubleButtonViewHolder
            ImageLoadUtil.loadImageNotFit(dataList?.get(position)?.image!!, viewHolder.ivCardImage)
            viewHolder.tvCardTitle.text = dataList!!.get(position).title
            viewHolder.tvCardDesc.text = dataList!!.get(position).excerpt
            // Each button shows its own label, btn1 or btn2, and reports its own action string
            // when tapped.
            viewHolder.btnFirst.text = dataList!!.get(position).btn1
            viewHolder.btnSecond.text = dataList!!.get(position).btn2

            viewHolder.btnFirst.setOnClickListener{
                onButtonClickListener?.onButtonCLick(position,dataList!!.get(position),dataList!!.get(position).btn1Action,"")
            }
            viewHolder.btnSecond.setOnClickListener{
                onButtonClickListener?.onButtonCLick(position,dataList!!.get(position),dataList!!.get(position).btn2Action,"")
            }

        }else if(getItemViewType(position) == SECTION_EDIT_TEXT_BUTTON_TYPE){
            val viewHolder = viewHolder1 as EditTextViewHolder
            viewHolder.tvCardTitle.text=dataList?.get(position)!!.title
            // The section's textField value is shown as the hint, so the field starts empty.
            viewHolder.etCard.setHint(dataList!!.get(position).textField)
            viewHolder.btnCard.text=dataList!!.get(position).btn1

            viewHolder.btnCard.setOnClickListener{
                // The text is read when the button is tapped, not at bind time, so the listener
                // gets whatever the user has typed so far.
                onButtonClickListener?.onButtonCLick(position,dataList!!.get(position),dataList!!.get(position).btn1Action,viewHolder.etCard.text.toString())
            }
        }
    }



    override fun getItemCount(): Int {
        return dataList!!.size
    }


    /**
     * Matching ignores case and is checked in order. For example, "Double-Btn" returns 2, while
     * "banner" or a null section returns -1.
     */
    override fun getItemViewType(position: Int): Int {
        if(dataList?.get(position)!=null){
            if(dataList.get(position).type.equals("single-btn",ignoreCase = true)){
                return SECTION_SINGLE_BUTTON_TYPE
            }
            else if(dataList?.get(position)!!.type.equals("double-btn",ignoreCase = true)){
                return SECTION_DOUBLE_BUTTON_TYPE
            }else if(dataList?.get(position)!!.type.equals("single-text-field",ignoreCase = true)){
                return SECTION_EDIT_TEXT_BUTTON_TYPE
            }else{
                return -1
            }
        }else{
            return -1
        }
    }

    /**
     * Has the same effect as assigning onButtonClickListener directly; passing null turns off
     * click reporting.
     */
    fun setOnButtonClickListener1(onButtonClickListener: OnButtonClickListener?) {
        this.onButtonClickListener = onButtonClickListener
    }


    interface OnButtonClickListener{
        /**
         * action is btn1Action or btn2Action of the tapped button. input is empty except for the
         * text-field card.
         */
        fun onButtonCLick(position: Int,model:HomeMainModel.Section?,action:String?,input:String?)
    }



    /**
     * The id is the position itself, so row 3 gets id 3. RecyclerView uses ids only when stable
     * ids are enabled.
     */
    override fun getItemId(position: Int): Long {

        return position.toLong()
    }

    inner class LoadMore(itemView: View) :
        RecyclerView.ViewHolder(itemView)

    inner class NoItemsViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        init {
            itemView.visibility = View.GONE
        }
    }

    /**
     * The text-field card has no image or description, so binding sets only the title, the hint
     * and the button.
     */
    inner   class EditTextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvCardTitle: AppCompatTextView
        var etCard: EditText
        var btnCard : AppCompatButton

        init {
            tvCardTitle = itemView.findViewById<View>(R.id.tvCardTitle) as AppCompatTextView
            etCard = itemView.findViewById<EditText>(R.id.etCard)
            btnCard = itemView.findViewById<AppCompatButton>(R.id.btnCard)

        }
    }


    /**
     * Looks up the views once per holder, so rebinding a recycled row does not repeat the
     * findViewById calls.
     */
    inner   class SingleButtonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvCardTitle: AppCompatTextView
        var tvCardDesc: AppCompatTextView
        var btnCard: AppCompatButton
        var ivCardImage: ImageView
        init {
            tvCardTitle = itemView.findViewById<View>(R.id.tvCardTitle) as AppCompatTextView
            tvCardDesc = itemView.findViewById<View>(R.id.tvCardDesc) as AppCompatTextView
            btnCard = itemView.findViewById<View>(R.id.btnCard) as AppCompatButton
            ivCardImage = itemView.findViewById<View>(R.id.ivCardImage) as ImageView

        }
    }

    inner   class DoubleButtonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivCardImage: ImageView
        var tvCardTitle : AppCompatTextView
        var tvCardDesc : AppCompatTextView
        var etCard: EditText
        var btnFirst: AppCompatButton
        var btnSecond : AppCompatButton
        init {
            ivCardImage = itemView.findViewById(R.id.ivCardImage)
            tvCardTitle = itemView.findViewById(R.id.tvCardTitle)
            tvCardDesc = itemView.findViewById(R.id.tvCardDesc)
            etCard = itemView.findViewById(R.id.etCard)
            btnFirst = itemView.findViewById(R.id.btnFirst)
            btnSecond = itemView.findViewById(R.id.btnSecond)
        }
    }

}
