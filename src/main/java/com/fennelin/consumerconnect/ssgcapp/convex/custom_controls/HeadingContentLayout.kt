/*
 * Shows a heading and a content line from the heading_content_row layout inflated into this
 * LinearLayout. Every constructor runs init, which finds both text views and reads the stored
 * language once. setValue fills the views and switches them to right-to-left when that language is
 * "ur".
 */
package com.fennelin.consumerconnect.ssgcapp.convex.custom_controls

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView

import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref

class HeadingContentLayout : LinearLayout {
    var tvHeading: AppCompatTextView? = null
    var tvContent: AppCompatTextView? = null
    var language: String? = null

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context)
    }

    /**
     * The inflated layout must contain tvHeading and tvContent, or the !! calls in setValue will
     * throw.
     */
    private fun init(context: Context) {
        val view: View = inflate(context, R.layout.heading_content_row, this)
        tvHeading = view.findViewById(R.id.tvHeading)
        tvContent = view.findViewById(R.id.tvContent)
        language = ConfigurationPref(context).language
    }

    fun setValue(heading: String?, content: String) {
        tvHeading!!.text = heading
        // Language was captured at construction, so a later change to the stored language does not
        // affect an existing instance.
        if (language == "ur") {
            // The Unicode right-to-left mark makes content that starts with digits or Latin text
            // still run from the right edge.
            tvContent!!.text = "\u200F" + content
            layoutDirection = LAYOUT_DIRECTION_RTL
            tvHeading!!.setTextDirection(TEXT_DIRECTION_RTL)
            tvContent!!.setTextDirection(TEXT_DIRECTION_RTL)
        } else {
            tvContent!!.text = content + ""
        }

    }


}
