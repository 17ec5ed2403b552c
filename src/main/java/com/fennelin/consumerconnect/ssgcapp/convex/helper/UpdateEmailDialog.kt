/*
 * Shows a dialog that cannot be cancelled by back press or outside touch, and asks for an email.
 * The update button passes the raw typed text and the dialog to the caller, who decides whether to
 * dismiss it. The close icon cancels and dismisses the dialog.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.helper

import android.app.Activity
import android.content.Context
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import com.fennelin.consumerconnect.ssgcapp.R

object UpdateEmailDialog {
    /**
     * Overwritten by each call, so it holds only the most recently created dialog.
     */
    var alertDialog: AlertDialog? = null
    interface OnClickListener {
        fun onClick(email: String, dialog: AlertDialog)
    }

    fun showUpdateEmailDialog(context: Context, msg: String?, listener: OnClickListener) {
        val dialogBuilder = AlertDialog.Builder(context)
        // The cast throws ClassCastException unless context is an Activity.
        val inflater = (context as Activity).layoutInflater
        val dialogView = inflater.inflate(R.layout.update_email_dialog, null)
        dialogBuilder.setView(dialogView)

        val txtMessage = dialogView.findViewById<AppCompatTextView>(R.id.txt_msg)
        val edtEmail = dialogView.findViewById<EditText>(R.id.etEmail)
        val imgClose = dialogView.findViewById<ImageView>(R.id.btnclose)
        val btnUpdate = dialogView.findViewById<AppCompatButton>(R.id.btnUpdate)
        dialogBuilder.setCancelable(false)

        alertDialog = dialogBuilder.create()
        txtMessage.text = msg

        imgClose.setOnClickListener {
            alertDialog?.cancel()
            alertDialog?.dismiss()

        }
        btnUpdate.setOnClickListener {
            val email = edtEmail.text.toString()
            // The text is passed unchecked and the dialog stays open until the listener closes it.
            listener.onClick(email, alertDialog!!)
        }
        alertDialog!!.show()
    }

}
