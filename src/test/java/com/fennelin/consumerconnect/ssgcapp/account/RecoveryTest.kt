/*
 * Drives password recovery from the login screen. forgot launches the app, opens tvForgotPass,
 * enters a login and taps btn_next. otp types a code one digit per box. The server state's otps
 * map supplies the code sent to each email or number, and verified records which logins passed an
 * OTP and for what purpose. restoreUsers undoes what these tests change: the email user's
 * password, the phone user's email and password, and every forced status code.
 */
package com.fennelin.consumerconnect.ssgcapp.account

import android.widget.TextView
import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.OTPFragment
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.login.fragments.ForgotPasswordFragment
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.login.fragments.ResetPasswordFragment
import com.fennelin.consumerconnect.ssgcapp.convex.SuccessMessageFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.MenuActivity
import com.fennelin.consumerconnect.ssgcapp.host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Recovering a forgotten password, and adding an email first when the account has none. */
@RunWith(RobolectricTestRunner::class)
class RecoveryTest {
    private val host = AppHost()
    private val state = AppHost.server.state

    @After
    fun restoreUsers() {
        state.userByLogin("sara@example.com")!!.addProperty("password", "sara-pass-1")
        state.userByLogin("03219876543")!!.apply { addProperty("email", ""); addProperty("password", "omar-pass-1") }
        // clear() drops every forced code, including the 500 on VerifyOTPNew that
        // failingOtpCheckIsExplained sets.
        AppHost.server.forcedCodes.clear()
    }

    private fun message() = host.dialog()!!.findViewById<TextView>(R.id.title).text.toString()

    private fun step(action: () -> Unit) { action(); host.settle() }

    private fun otp(code: String) = code.forEachIndexed { i, c -> step { host.type("et_input_number_${i + 1}", "$c") } }

    private fun forgot(login: String) {
        host.launch()
        host.answerPermission(true)
        host.settle()
        step { host.click("tvForgotPass") }
        host.type("etEmail", login)
        step { host.click("btn_next") }
    }

    private fun login(password: String) {
        host.type("et_email", "sara@example.com")
        host.type("et_password", password)
        step { host.click("btnLogin") }
    }

    @Test
    fun newPasswordLogsInAndOldDoesNot() {
        forgot("nobody@example.com")
        assertEquals("No account is registered with this email or phone number.", message())
        // back() dismisses the unknown-login dialog before the rotation.
        host.back()
        // A rotation keeps the forgot-password screen.
        step { host.recreate() }
        assertTrue(host.report(), host.fragment() is ForgotPasswordFragment)
        host.type("etEmail", "sara@example.com")
        step { host.click("btn_next") }
        otp(state.otps.getValue("sara@example.com"))
        assertTrue(host.report(), host.fragment() is ResetPasswordFragment)
        host.type("etPassword", "sara-new-pass")
        host.type("etConfirmPassword", "sara-new-pass")
        // A refused reset, then one that goes through: each reply is shown once, the old one not again.
        state.verified.remove("sara@example.com")
        step { host.click("btnCreatePassword") }
        assertEquals("Please verify the OTP sent to you first.", message())
        // btnNag closes the refusal dialog. Marking the login verified for "forgot-password" then
        // lets the same reset go through.
        step { host.click("btnNag") }
        state.verified["sara@example.com"] = "forgot-password"
        step { host.click("btnCreatePassword") }
        // Success must show SuccessMessageFragment with no dialog at all, so the earlier refusal
        // is not shown again.
        assertTrue(host.report(), host.fragment() is SuccessMessageFragment && host.dialog() == null)
        step { host.click("btnContinue") }
        login("sara-pass-1")
        // The old password is now refused with the same message as any wrong password.
        assertEquals("Invalid credentials, please try again.", message())
        host.back()
        login("sara-new-pass")
        assertTrue(host.report(), host.top is MenuActivity)
    }

    @Test
    fun failingOtpCheckIsExplained() {
        forgot("sara@example.com")
        // A forced 500 on VerifyOTPNew makes the check fail even with the right code.
        AppHost.server.forcedCodes["api/VerifyOTPNew"] = 500
        otp(state.otps.getValue("sara@example.com"))
        assertTrue(host.report(), host.fragment() is OTPFragment)
        // The app stays on OTPFragment and shows a generic message rather than the server's.
        assertEquals("something went wrong", message())
    }

    @Test
    fun accountWithoutEmailAddsOneThenRecovers() {
        forgot("03219876543")
        // The phone user has no email, so btn_next opens a dialog asking for one; its text sits in
        // txt_msg, not title.
        val ask = host.dialog()!!.findViewById<TextView>(R.id.txt_msg).text.toString()
        assertEquals("No email address is linked to this account. Please add one to recover your password.", ask)
        host.type("etEmail", "omar@example.com")
        step { host.click("btnUpdate") }
        otp(state.otps.getValue("omar@example.com"))
        assertEquals("Your email address omar@example.com has been added to your account.", message())
        // The server record for the phone login now holds the added email.
        assertEquals("omar@example.com", state.userByLogin("03219876543")!!["email"].asString)
        step { host.click("btnNag") }
        assertTrue(host.report(), host.fragment() is ForgotPasswordFragment)
        // Next again: the code now goes to the number, and the OTP screen verifies that number.
        step { host.click("btn_next") }
        assertTrue(host.report(), host.fragment() is OTPFragment)
        // The code typed here is the one sent to the phone number, not to the email just added.
        otp(state.otps.getValue("03219876543"))
        assertTrue(host.report(), host.fragment() is ResetPasswordFragment)
    }

    @Test
    fun refusedEmailUpdateThenRecoveryByEmail() {
        forgot("03219876543")
        host.type("etEmail", "sara@example.com")
        step { host.click("btnUpdate") }
        // An email already held by another account is refused and not added.
        assertEquals("This email address is already in use.", message())
        step { host.click("btnNag") }
        // The same email typed into the forgot-password field instead starts recovery for the
        // account that owns it.
        host.type("etEmail", "sara@example.com")
        step { host.click("btn_next") }
        otp(state.otps.getValue("sara@example.com"))
        assertTrue(host.report(), host.fragment() is ResetPasswordFragment)
    }
}
