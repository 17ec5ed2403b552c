/*
 * Shows an error message in the confirm_dialog layout with the positive button hidden, so btnNag
 * is the only button the user sees. The first overload leaves the dialog cancelable. The second
 * blocks back press and outside touch, and runs the caller's listener after btnNag closes the
 * dialog. Both overloads need an Activity context for the inflater.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.helper

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import com.fennelin.consumerconnect.ssgcapp.R

/**
 * Both overloads keep the dialog they show in alertDialog, and each dialog's buttons close that
 * dialog, even when a newer one has replaced it there.
 */
object ErrorDialog {
    /**
     * Set to each newly created dialog and never reset here, so after a dismissal it can still
     * point at a closed dialog.
     */
    var alertDialog: AlertDialog? = null
    fun showErrorDialog(context: Context, msg: String?) {
        val builder = AlertDialog.Builder(context)
        // Any context that is not an Activity, such as the application context, makes this cast
        // throw ClassCastException.
        val inflater: LayoutInflater = (context as Activity).layoutInflater
        val dialogLayout: View = inflater.inflate(R.layout.confirm_dialog, null)
        builder.setView(dialogLayout)

        val title = dialogLayout.findViewById(R.id.title) as AppCompatTextView

        title.setText(msg)

        val btnNag = dialogLayout.findViewById(R.id.btnNag) as AppCompatTextView
        val btnPos = dialogLayout.findViewById(R.id.btnPos) as AppCompatTextView
        // Cancelable stays at the builder default, so a back press also closes this dialog without
        // running any callback.
        btnPos.visibility = View.GONE
        val alertDialog = builder.create()
        this.alertDialog = alertDialog
        btnNag.setOnClickListener { view: View? ->
            alertDialog!!.dismiss()
            alertDialog!!.cancel()
        }
        btnPos.setOnClickListener { view: View? ->
            alertDialog!!.dismiss()
            alertDialog!!.cancel()
        }
        if (!alertDialog!!.isShowing)
            alertDialog!!.show()
    }

    fun showErrorDialog(context: Context, msg: String?, listener: OnClickListener) {
        val builder = AlertDialog.Builder(context)
        val inflater: LayoutInflater = (context as Activity).layoutInflater
        val dialogLayout: View = inflater.inflate(R.layout.confirm_dialog, null)

        builder.setView(dialogLayout)
        val title = dialogLayout.findViewById(R.id.title) as AppCompatTextView
        // With cancel disabled, the user can close the dialog only through btnNag, which is where
        // the listener runs.
        builder.setCancelable(false)
        title.text = msg
        val btnNag = dialogLayout.findViewById(R.id.btnNag) as AppCompatTextView
        val btnPos = dialogLayout.findViewById(R.id.btnPos) as AppCompatTextView
        val alertDialog = builder.create()
        this.alertDialog = alertDialog
        btnNag.setOnClickListener { view: View? ->
            alertDialog!!.dismiss()
            alertDialog!!.cancel()
            // Runs after the dismiss and cancel calls, so a new dialog shown from the listener
            // replaces this one in alertDialog.
            listener.onClick()
        }
        btnPos.setOnClickListener { view: View? ->
            alertDialog!!.dismiss()
            alertDialog!!.cancel()
        }
        btnPos.visibility = View.GONE
        if (!alertDialog!!.isShowing)
            alertDialog!!.show()
    }
}
