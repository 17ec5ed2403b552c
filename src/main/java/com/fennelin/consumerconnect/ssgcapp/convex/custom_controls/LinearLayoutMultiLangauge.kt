/*
 * A LinearLayout that switches to right-to-left layout when it is built while the stored language
 * is "ur"; in every other case it keeps its default direction.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.custom_controls

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref

class LinearLayoutMultiLangauge : LinearLayout {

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
     * Runs once from every constructor, so a language change takes effect only when the view is
     * created again.
     */
    private fun init(context: Context) {
        language = ConfigurationPref(context).language
        if (language == "ur") {
            layoutDirection = LAYOUT_DIRECTION_RTL
        }
    }

}
