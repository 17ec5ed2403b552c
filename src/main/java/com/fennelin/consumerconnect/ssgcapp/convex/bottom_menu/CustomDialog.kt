/*
 * Yes/no dialog that shows a message and, if requested, an icon. The views are bound and filled in
 * onCreate, which runs when the dialog is first created, so msg and showIcon must be set before
 * then. Later changes are not shown. onClick routes both buttons: "no" dismisses the dialog, while
 * "yes" only forwards the tap to yeslListener and does not dismiss on its own.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.fennelin.consumerconnect.ssgcapp.R

/**
 * cancelable and cancelListener are passed straight to Dialog, which uses them for back-key and
 * outside-touch cancelling.
 */
class CustomDialog(context: Context, cancelable: Boolean, var msg: String, var showIcon: Boolean, cancelListener: DialogInterface.OnCancelListener?, var yeslListener: DialogInterface.OnClickListener?) : Dialog(context, cancelable, cancelListener), View.OnClickListener {

    lateinit var yes: TextView
    lateinit var no: TextView
    lateinit var tvMsg: TextView
    lateinit var icon: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.custom_dialog_update)
        tvMsg = findViewById(R.id.tvMsg)
        icon = findViewById(R.id.icon)
        yes = findViewById(R.id.btn_yes)
        no = findViewById(R.id.btn_no)
        yes.setOnClickListener(this)
        no.setOnClickListener(this)
        tvMsg.text = msg
        if (showIcon) {
            icon.visibility = View.VISIBLE
        } else {
            icon.visibility = View.GONE
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The listener receives this dialog and 0 as its "which" argument. With a null
            // listener the tap does nothing and the dialog stays open.
            R.id.btn_yes -> yeslListener?.onClick(this, 0)
            R.id.btn_no -> dismiss()
            else -> {}
        }
    }
}
