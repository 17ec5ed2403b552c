package com.fennelin.consumerconnect.ssgcapp.convex.helper

import android.content.Context

/** The complaint screen's error dialog: the same as ErrorDialog's. */
object ComplainDialog {
    fun showErrorDialog(context: Context, msg: String?) = ErrorDialog.showErrorDialog(context, msg)
}
