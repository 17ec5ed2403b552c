package com.fennelin.consumerconnect.ssgcapp.convex.helper

/** Called by ErrorDialog after its button has closed the dialog. */
interface OnClickListener {
    fun onClick()
}
