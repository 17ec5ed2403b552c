/*
 * Drives the login screen through AppHost against the server's seeded users. login launches the
 * app and grants the first permission prompt. It then types both fields, taps btnLogin and settles
 * so the reply has been handled. errorText reads the title of the dialog now showing, so it throws
 * when no dialog is open.
 */
package com.fennelin.consumerconnect.ssgcapp.account

import android.widget.TextView
import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.login.LoginActivity
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.MenuActivity
import com.fennelin.consumerconnect.ssgcapp.host.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Logging in from the login screen. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val host = AppHost()

    private fun login(email: String, password: String) {
        host.launch()
        host.answerPermission(true)
        host.settle()
        host.type("et_email", email)
        host.type("et_password", password)
        host.click("btnLogin")
        host.settle()
    }

    private fun errorText() = host.dialog()!!.findViewById<TextView>(R.id.title).text.toString()

    @Test
    fun goodPasswordOpensMenuAndStoresUser() {
        // The email is padded with spaces and must still log in, so this pins that surrounding
        // whitespace in the field is tolerated.
        login(" sara@example.com ", "sara-pass-1")
        assertTrue(host.report(), host.top is MenuActivity)
        val pref = ConfigurationPref(host.app)
        assertTrue(pref.user!!.isNotEmpty())
        // A successful login also records a selected customer number, here the one the server
        // holds for this user.
        assertEquals("1234567890", pref.selectedCustomerNumber)
    }

    @Test
    fun refusedLoginShowsServerMessage() {
        login("sara@example.com", "wrong")
        assertTrue(host.report(), host.top is LoginActivity)
        assertEquals("Invalid credentials, please try again.", errorText())
        // back() closes the error dialog so the second try reuses the same screen. Only the email
        // changes, the password field still holds "wrong", and the reply must now name the unknown
        // login instead.
        host.back()
        host.type("et_email", "nobody@example.com")
        host.click("btnLogin")
        host.settle()
        assertEquals("No account is registered with this email or phone number.", errorText())
    }
}
