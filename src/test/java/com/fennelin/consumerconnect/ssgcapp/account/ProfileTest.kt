/*
 * Drives the profile and menu screens for two seeded users, one who logs in by email and one by
 * phone number with no email. open signs in through AppHost and launches the app. It grants the
 * first permission prompt and refuses a second one if it appears. Tests here change server state
 * (a forced status code, a deactivated flag, the phone user's fields), and restoreUsers puts these
 * back after each test so later tests see the seeded data. NATIVE graphics mode lets a real Bitmap
 * be drawn for the photo upload.
 */
package com.fennelin.consumerconnect.ssgcapp.account

import android.graphics.Bitmap
import android.graphics.Color
import android.widget.TextView
import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.OTPFragment
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.login.LoginActivity
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.MenuActivity
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.profile.ProfileFragment
import com.fennelin.consumerconnect.ssgcapp.host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Profile, account details, editing (with photo and a new email), sign-out and deactivation. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileTest {
    private val host = AppHost()
    private val state = AppHost.server.state

    /**
     * Runs after every test, pass or fail, and resets only what this class changes: the forced
     * UpdateProfile code, the email user's deactivated flag, and the phone user's email, address,
     * telco and image path.
     */
    @After
    fun restoreUsers() {
        AppHost.server.forcedCodes.remove("api/UpdateProfile")
        state.userByLogin("sara@example.com")!!.remove("deactivated")
        state.userByLogin("03219876543")!!.apply {
            addProperty("email", ""); addProperty("address", "4 Clifton Block 5, Karachi")
            addProperty("telco", "Zong"); addProperty("profile_image_path", "")
        }
    }

    private fun text(id: String) = (host.view(id) as TextView).text.toString()

    private fun step(action: () -> Unit) { action(); host.settle() }

    private fun open(login: String) {
        host.signIn(login)
        host.launch()
        host.answerPermission(true)
        host.settle()
        // A second permission request may or may not follow the menu loading; it is refused only
        // when present, so the flow continues either way.
        host.permissionRequest()?.let { host.answerPermission(false); host.settle() }
    }

    @Test
    fun profileShowsStoredUserAndLocksAKnownEmail() {
        open("sara@example.com")
        step { host.nav("item_profile") }
        assertEquals("Sara Khan", text("tvFullName"))
        assertEquals("1234567890", text("tvCustomerId"))
        assertEquals("sara@example.com", text("tvEmailAddress"))
        assertEquals("Verified", text("tvEmailVerify"))
        step { host.click("tvEdit") }
        // While editing, the email field is disabled for an account that already has an email; the
        // phone user in editWithPhotoAndNewEmailVerifiedByOtp, whose email is empty, gets it
        // enabled.
        assertFalse(host.view("tvEmailAddress").isEnabled)
        // A refused save shows the server's own message.
        AppHost.server.forcedCodes["api/UpdateProfile"] = 503
        step { host.click("tvSave") }
        assertEquals("Server error", host.dialog()!!.findViewById<TextView>(R.id.title).text.toString())
    }

    @Test
    fun accountDetailsOfSelectedAccount() {
        open("sara@example.com")
        step { host.nav("item_menu") }
        step { host.click("ivAccount") }
        assertEquals("1234567890", text("tvCustomerNo"))
        assertEquals("Domestic", text("tvCustomerClass"))
        assertEquals("MT-558201", text("tvMeterNo"))
        // The expected reading is computed from server state rather than written out, so the check
        // holds whatever meterReading derives for this customer.
        assertEquals(state.meterReading(state.customers.getValue("1234567890")), text("tvMeterReading"))
    }

    @Test
    fun editWithPhotoAndNewEmailVerifiedByOtp() {
        open("03219876543")
        step { host.nav("item_profile") }
        step { host.click("tvEdit") }
        assertTrue(host.view("tvEmailAddress").isEnabled)
        // The first tap on the photo raises a permission request. Once it is granted, the second
        // tap asks for an image, and answerResult hands back the temporary PNG.
        step { host.click("profile_image") }
        host.answerPermission(true)
        step { host.click("profile_image") }
        // A tiny 8x8 PNG keeps the upload far under the 5 MB limit in AppUtils.
        val photo = File.createTempFile("photo", ".png").apply {
            outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        step { host.answerResult(photo) }
        host.pick("spNetworks", "Jazz")
        host.type("tvEmailAddress", "omar.ali@example.com")
        host.type("tvCustomerAddress", "9 Clifton Block 2, Karachi")
        step { host.click("tvSave") }
        // A changed email is not saved at once; the save first routes to OTPFragment to verify the
        // new address.
        assertTrue(host.report(), host.fragment() is OTPFragment)
        // Types the server's code one digit per box, starting at et_input_number_1, settling after
        // each digit before the next is entered.
        state.otps.getValue("omar.ali@example.com").forEachIndexed { i, c -> step { host.type("et_input_number_${i + 1}", "$c") } }
        // A longer settle after the last digit lets the verified save and the return to the
        // profile finish before the checks.
        host.settle(1.0)
        host.permissionRequest()?.let { host.answerPermission(false); host.settle() }
        assertTrue(host.report(), host.fragment() is ProfileFragment)
        assertEquals("omar.ali@example.com", text("tvEmailAddress"))
        assertEquals("9 Clifton Block 2, Karachi", text("tvCustomerAddress"))
        assertEquals("Jazz", text("tvPhoneNetwork"))
        // The server stored an image path under profile-images/, which shows the picked photo was
        // uploaded with the save.
        assertTrue(state.userByLogin("03219876543")!!["profile_image_path"].asString.contains("profile-images/"))
    }

    @Test
    fun backFromNewEmailOtpReturnsToTheMenu() {
        open("03219876543")
        step { host.nav("item_profile") }
        step { host.click("tvEdit") }
        host.type("tvEmailAddress", "omar.ali@example.com")
        step { host.click("tvSave") }
        assertTrue(host.report(), host.fragment() is OTPFragment)
        // Back from this OTP step leaves the profile flow entirely, with MenuActivity on top.
        step { host.back() }
        assertTrue(host.report(), host.top is MenuActivity)
    }

    @Test
    fun signOutForgetsTheUser() {
        open("sara@example.com")
        step { host.nav("item_menu") }
        step { host.click("rlSignOut") }
        step { host.click("btnPos") }
        assertTrue(host.report(), host.top is LoginActivity)
        // Sign-out leaves the stored user as an empty string, not null.
        assertEquals("", ConfigurationPref(host.app).user)
    }

    @Test
    fun deactivatedUserCannotLogInAgain() {
        open("sara@example.com")
        step { host.nav("item_profile") }
        step { host.click("tvDeactiveMyAccount") }
        // Refused (already deactivated elsewhere): the server's message shows and the dialog stays.
        state.userByLogin("sara@example.com")!!.addProperty("deactivated", true)
        step { host.click("btnPos") }
        // The refusal arrives as a toast, not as the error dialog, and the deactivation dialog
        // stays open so btnPos can be tapped again.
        assertEquals("This account is already deactivated.", ShadowToast.getTextOfLatestToast())
        state.userByLogin("sara@example.com")!!.remove("deactivated")
        step { host.click("btnPos") }
        // A permission prompt may appear once the login screen opens again; it is granted only
        // when present.
        host.permissionRequest()?.let { host.answerPermission(true); host.settle() }
        assertTrue(host.report(), host.top is LoginActivity)
        assertTrue(ConfigurationPref(host.app).user.isNullOrEmpty())
        host.type("et_email", "sara@example.com")
        host.type("et_password", "sara-pass-1")
        step { host.click("btnLogin") }
        // The server keeps the account deactivated, so the right password is still refused with
        // the deactivation message.
        assertEquals("This account has been deactivated.", host.dialog()!!.findViewById<TextView>(R.id.title).text.toString())
    }
}
