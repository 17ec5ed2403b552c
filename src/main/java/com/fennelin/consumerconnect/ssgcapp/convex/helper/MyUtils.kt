package com.fennelin.consumerconnect.ssgcapp.convex.helper

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.util.Patterns
import android.view.View

object MyUtils {
    /**
     * True when the active network is connected. Otherwise an error dialog is shown on activity and
     * false is returned.
     */
    fun isInternet(context: Context, activity: Activity): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val connected = cm.activeNetworkInfo?.isConnected == true
        if (!connected) ErrorDialog.showErrorDialog(activity, "Please check your internet connection")
        return connected
    }

    /**
     * Returns true when the number is not valid. Accepted: +923XXXXXXXXX, 923XXXXXXXXX, 03XXXXXXXXX
     * and 3XXXXXXXXX.
     */
    fun isInvalidMobileNo(number: String): Boolean = !number.matches(Regex("^(\\+92|92|0)?3\\d{9}$"))

    /** Disables the view for 2000 ms so a double tap cannot fire its action twice. */
    fun restrictMultiButtonClicks(view: View) {
        view.isEnabled = false
        Handler(Looper.getMainLooper()).postDelayed({ view.isEnabled = true }, 2000)
    }

    fun isNullOrEmpty(value: String?): Boolean = value.isNullOrEmpty()

    /** A null or empty value prints as "N/A"; any other text, "null" included, as it is. */
    fun printAsString(value: String?): String = if (value.isNullOrEmpty()) "N/A" else value

    fun isValidEmail(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()
}
