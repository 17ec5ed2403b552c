/*
 * Drives the account sheet on home and the accounts screen of the menu tab through AppHost,
 * checking three things: the selected customer number stored in ConfigurationPref, the seeded
 * user's accounts array in the shared server state, and the text that host.report() reads back.
 * Each test signs in the seeded user, launches allowing every permission, then opens the sheet
 * with tvSwitchAccount. Accounts change both through the app and by direct edits to the server's
 * JSON. A deep copy taken at construction is therefore put back after every test.
 */
package com.fennelin.consumerconnect.ssgcapp.home

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.MenuActivity
import com.fennelin.consumerconnect.ssgcapp.host.AppHost
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Switching, linking and removing the user's customer accounts. */
@RunWith(RobolectricTestRunner::class)
class AccountsTest {
    private val host = AppHost()
    /**
     * The user's JsonObject inside the server state that all tests share; the !! fails
     * construction at once if the seed has no such login.
     */
    private val sara = AppHost.server.state.userByLogin("sara@example.com")!!
    /**
     * Copied before the test acts, so later additions and removals on the live array do not reach
     * it.
     */
    private val accounts = sara.getAsJsonArray("accounts").deepCopy()

    /**
     * Runs even after a failed test, so the next one starts with the seeded accounts rather than
     * three, or one.
     */
    @After
    fun restoreAccounts() = sara.add("accounts", accounts)

    /**
     * Up to 20 checks, each failed one letting one simulated second pass; it returns without
     * failing, so the assertion after it reports a timeout.
     */
    private fun waitFor(done: () -> Boolean) = repeat(20) { if (!done()) host.settle(1.0) }

    /**
     * launchAllowing answers every permission prompt with allow, so no test here has to handle
     * them.
     */
    private fun start() {
        host.signIn("sara@example.com")
        host.launchAllowing()
    }

    /**
     * Customer numbers in the server array's order, which the list assertions compare exactly.
     */
    private fun linked() = sara.getAsJsonArray("accounts").map { it.asJsonObject["customer_number"].asString }

    /** The row of the account sheet (or screen) that shows [number]. */
    private fun row(number: String): View = ((host.dialog()?.window ?: host.top.window).decorView.findViewById<RecyclerView>(R.id.rvAccounts))
        .let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tvAccountId).text == number } }

    /**
     * The !! makes a missing dialog fail here instead of returning empty text.
     */
    private fun dialogText() = host.dialog()!!.findViewById<TextView>(R.id.title).text.toString()

    @Test
    fun switchingShowsTheChosenAccountsHome() {
        start()
        host.click("tvSwitchAccount")
        host.settle()
        host.tap("2345678901")
        // The helpline text marks that the home data for the new account has loaded, not only the
        // header.
        waitFor { "[tvSwitchAccount] 2345678901" in host.report() && "Call 1199" in host.report() }
        // The expected amount comes from the server's own bills: the one with the greatest
        // billing_month, compared as strings.
        val latest = AppHost.server.state.customers.getValue("2345678901").getAsJsonArray("bills")
            .map { it.asJsonObject }.maxByOrNull { it["billing_month"].asString }!!
        assertTrue(host.report(), "[tvAmount] Rs. ${latest["due_amount"].asString}" in host.report())
        // The choice is stored, not just shown.
        assertEquals("2345678901", ConfigurationPref(host.app).selectedCustomerNumber)
        // The accounts screen of the menu tab switches back.
        host.nav("item_menu")
        host.settle()
        // rlSwitchAcc opens the accounts list of the menu tab, the second way to switch.
        host.click("rlSwitchAcc")
        host.settle()
        host.tap("1234567890")
        waitFor { "[tvSwitchAccount] 1234567890" in host.report() }
        assertEquals("1234567890", ConfigurationPref(host.app).selectedCustomerNumber)
    }

    @Test
    fun linkingChecksNumberAndNameThenSendsTheBill() {
        start()
        host.click("tvSwitchAccount")
        host.settle()
        host.click("tvAddAccount")
        host.settle()
        assertEquals("AddAccountFragment", host.fragment()!!.javaClass.simpleName)
        // Nine digits: the length check fires before the image check, which fires before any
        // server call.
        host.type("etCustomerNumber", "456789012")
        host.type("etCustomerName", "Someone Else")
        host.click("btnSubmit")
        assertEquals("Customer number should be 10 digit!", dialogText())
        // back() closes the showing dialog first, so the add screen and its fields stay.
        host.back()
        host.type("etCustomerNumber", "4567890123")
        host.click("btnSubmit")
        assertEquals("Please attach image of the bill", dialogText())
        host.back()
        val bill = File.createTempFile("bill", ".png").apply { writeBytes(byteArrayOf(1, 2, 3, 4, 5)); deleteOnExit() }
        // The first pass only raises the permission request; after allowing it the same taps are
        // repeated to reach the picker.
        host.click("uploadImg"); host.settle(); host.click("rlUploadPic"); host.settle()
        host.answerPermission(true)
        host.click("uploadImg"); host.settle(); host.click("rlUploadPic"); host.settle()
        // The picker's intent has no EXTRA_OUTPUT, so answerResult returns the file's uri.
        host.answerResult(bill)
        host.settle()
        host.click("btnSubmit")
        waitFor { host.dialog() != null }
        // Now the local checks pass and the server refuses the name "Someone Else".
        assertEquals("The name does not match the customer's name.", dialogText())
        host.back()
        host.type("etCustomerNumber", "9999999999")
        host.click("btnSubmit")
        waitFor { host.dialog() != null }
        assertEquals("No customer has the number 9999999999.", dialogText())
        host.back()
        // A photo from the camera (written where the app asked) replaces the picked file.
        val photo = File.createTempFile("photo", ".jpg").apply { writeBytes(byteArrayOf(9, 8, 7)); deleteOnExit() }
        host.click("uploadImg"); host.settle(); host.click("rlTakePic"); host.settle()
        host.answerResult(photo)
        host.settle()
        host.type("etCustomerNumber", "4567890123")
        // Lower case with surrounding spaces must still be accepted as the customer's name.
        host.type("etCustomerName", " bilal ahmed ")
        host.click("btnSubmit")
        waitFor { "[tvSwitchAccount] 4567890123" in host.report() && "Call 1199" in host.report() }
        assertEquals("Account added successfully", ShadowToast.getTextOfLatestToast())
        // The new account is appended after the two seeded ones.
        assertEquals(listOf("1234567890", "2345678901", "4567890123"), linked())
        // The uploaded bill holds the photo's bytes, not those of the file picked earlier.
        assertArrayEquals(photo.readBytes(), AppHost.server.state.linkBills["4567890123"])
        assertEquals("4567890123", ConfigurationPref(host.app).selectedCustomerNumber)
        assertTrue(host.top is MenuActivity)
    }

    @Test
    fun removingKeepsTheOwnAccount() {
        start()
        host.click("tvSwitchAccount")
        host.settle()
        // The primary account's row hides its bin, so it cannot be removed.
        assertEquals(View.GONE, row("1234567890").findViewById<View>(R.id.bin).visibility)
        row("2345678901").findViewById<View>(R.id.bin).performClick()
        host.settle()
        host.click("btnPos")
        // Done when home has reloaded and the confirmation dialog has closed.
        waitFor { "Call 1199" in host.report() && host.dialog() == null }
        assertEquals("Account removed successfully", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("1234567890"), linked())
        host.click("tvSwitchAccount")
        host.settle()
        assertEquals(1, host.dialog()!!.findViewById<RecyclerView>(R.id.rvAccounts).childCount)
    }

    @Test
    fun eachYesOnAnAccountUnlinkedMeanwhileShowsOneRefusal() {
        start()
        host.click("tvSwitchAccount")
        host.settle()
        row("2345678901").findViewById<View>(R.id.bin).performClick()
        host.settle()
        // Unlinked on the server after the confirmation opened, so the yes asks about an account
        // no longer linked.
        sara.getAsJsonArray("accounts").removeAll { it.asJsonObject["customer_number"].asString == "2345678901" }
        // Twice, to show each yes adds one refusal dialog and none stack up.
        repeat(2) {
            host.click("btnPos")
            host.settle()
            // Counts over every shown dialog, not only the newest over the top activity.
            assertEquals(1, ShadowDialog.getShownDialogs().count { it.isShowing && it.findViewById<TextView>(R.id.title)?.text == "This account is not linked to you." })
            host.back()
        }
    }
}
