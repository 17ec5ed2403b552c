/*
 * Drives registration end to end under Robolectric through AppHost, against the server state that
 * AppHost.server exposes to every test. Each test opens registration from the launch screen,
 * passes the OTP step by typing one digit into each input box, then fills the details screen.
 * step() settles the host after each action, so the next assertion sees the screen or dialog that
 * action led to. Refusals are read from the dialog's title view and dismissed with btnNag before
 * the next try. The @After hook removes any user whose mobile number or email matches the ones
 * registered here.
 */
package com.fennelin.consumerconnect.ssgcapp.account

import android.widget.TextView
import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.OTPFragment
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.registration.fragments.PhoneNumberRegisterFragment
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.registration.fragments.RegistrationDetailFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.MenuActivity
import com.fennelin.consumerconnect.ssgcapp.host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Registering by mobile number or by email, through the OTP and details screens. */
@RunWith(RobolectricTestRunner::class)
class RegistrationTest {
    private val host = AppHost()
    /**
     * This is a reference to the server's live state, not a copy, so reads made after an action
     * see what the app has just sent.
     */
    private val state = AppHost.server.state

    @After
    fun dropNewUsers() {
        // Both fields are matched because one test registers by mobile number and the other by
        // email.
        state.users.removeIf { it["mobile_number"].asString == "03335550001" || it["email"].asString == "ayesha@example.com" }
    }

    private fun message() = host.dialog()!!.findViewById<TextView>(R.id.title).text.toString()

    private fun step(action: () -> Unit) { action(); host.settle() }

    /**
     * Each character goes into its own box, starting at et_input_number_1, with a settle after
     * each one; for example, "1234" fills boxes 1 to 4.
     */
    private fun otp(code: String) = code.forEachIndexed { i, c -> step { host.type("et_input_number_${i + 1}", "$c") } }

    private fun openRegistration() {
        host.launch()
        host.answerPermission(true)
        host.settle()
        step { host.click("tvRegister") }
    }

    private fun details(customerNumber: String, cnic: String) {
        host.type("etFullName", "Ayesha Siddiqui")
        host.type("etCustomerNumber", customerNumber)
        host.type("etCustomerAddress", "7 Qasimabad, Hyderabad")
        host.type("etCNIC", cnic)
        host.type("etPassword", "ayesha-pass")
        host.type("etConfirmPassword", "ayesha-pass")
        step { host.click("btnNext") }
    }

    @Test
    fun byMobileOtpThenDetailsLogsIn() {
        openRegistration()
        host.pick("spNetworks", "Jazz")
        host.type("et_mobile_no", "03335550001")
        step { host.click("btnNext") }
        assertTrue(host.report(), host.fragment() is OTPFragment)
        // The OTP went to the number, which the screen shows and verifies (not the empty email).
        assertEquals("03335550001", host.view("tvNumberText").let { it as TextView }.text.toString())
        val sent = state.otps.getValue("03335550001")
        // This code always differs from the one the server sent, so the invalid-OTP dialog appears
        // whatever code was generated.
        otp(if (sent == "1111") "2222" else "1111")
        assertEquals("Invalid OTP, please try again.", message())
        step { host.click("btnNag") }
        otp(sent)
        assertTrue(host.report(), host.fragment() is RegistrationDetailFragment)

        host.pick("spNetworks", "Jazz")
        host.type("et_mobile_no", "03335550001")
        // A 12-digit CNIC trips the length rule. The next try uses 1234567890, which is already
        // registered, and the third try goes through.
        details("5678901234", "413031234567")
        assertEquals("CNIC number should not be less than 13 digits!", message())
        step { host.click("btnNag") }
        details("1234567890", "4130312345671")
        assertEquals("Customer number 1234567890 is already registered. Please log in.", message())
        step { host.click("btnNag") }
        details("5678901234", "4130312345671")
        assertTrue(host.report(), host.top is MenuActivity)
        assertEquals("5678901234", ConfigurationPref(host.app).selectedCustomerNumber)
        assertEquals("ayesha-pass", state.userByLogin("03335550001")!!["password"].asString)
    }

    @Test
    fun byEmailRefusesKnownEmailAndCarriesTheEmail() {
        openRegistration()
        host.type("et_email", "sara@example.com")
        step { host.click("btnEmailNext") }
        assertEquals("This email or phone number is already registered. Please log in.", message())
        step { host.click("btnNag") }
        host.type("et_email", "ayesha@example.com")
        step { host.click("btnEmailNext") }
        otp(state.otps.getValue("ayesha@example.com"))
        assertTrue(host.report(), host.fragment() is RegistrationDetailFragment)
        // A rotation keeps the details screen, with the email it carries.
        host.pick("spNetworks", "Jazz")
        step { host.recreate() }
        assertTrue(host.report(), host.fragment() is RegistrationDetailFragment)
        details("5678901234", "4130312345671")
        assertTrue(host.report(), host.top is MenuActivity)
        // The new user's first account holds the customer number typed on the details screen, and
        // the user is found by the email carried through the rotation.
        assertEquals("5678901234", state.userByLogin("ayesha@example.com")!!["accounts"].asJsonArray[0].asJsonObject["customer_number"].asString)
    }
}
