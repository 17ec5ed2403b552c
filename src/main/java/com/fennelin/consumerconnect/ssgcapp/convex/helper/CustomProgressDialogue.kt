package com.fennelin.consumerconnect.ssgcapp.convex.helper

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar

/**
 * A spinning ProgressBar in a plain dialog. Touches outside it do not close it; back still does.
 */
class CustomProgressDialogue(context: Context?) : Dialog(context) {
    init {
        setContentView(ProgressBar(context))
        setCanceledOnTouchOutside(false)
    }
}
