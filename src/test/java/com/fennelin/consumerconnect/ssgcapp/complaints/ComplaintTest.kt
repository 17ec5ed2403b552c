/*
 * Lodges complaints from the home grid's Complaint tile and reads them back from the history,
 * against the server's complaint list and its api/ComplainTypes handler. submit() presses btnNext
 * and returns the dialog's title after dismissing it, or an empty string when no dialog appeared,
 * so each check reads as an expected message. The second test walks through the screen's own
 * checks in the order they fire, then two refusals from the server. The third replaces the types
 * handler so it fails for one parent type, and forces a 500 on the history call. The @After hook
 * restores the handler and the history code and trims the complaints added beyond the seeded
 * count.
 */
package com.fennelin.consumerconnect.ssgcapp.complaints

import android.widget.TextView
import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.SuccessMessageFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.complain.ComplainDetailFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.complain.ComplainHistoryFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.complain.ComplainSubmissionFragment
import com.fennelin.consumerconnect.ssgcapp.host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.fail

/** Lodging a complaint from the home grid, and finding it in the history. */
@RunWith(RobolectricTestRunner::class)
class ComplaintTest {
    private val host = AppHost()
    private val server = AppHost.server
    private val complaints = server.state.complaints
    /**
     * The count is taken when the test instance is built, before the test adds anything, so
     * reset() knows how many entries to trim.
     */
    private val seeded = complaints.size
    /**
     * The original handler is kept so a test can replace it and reset() can put it back.
     */
    private val types = server.api.getValue("api/ComplainTypes")

    @After
    fun reset() {
        server.api["api/ComplainTypes"] = types
        server.forcedCodes.remove("api/complaintTransactionsHistory")
        // Entries are removed from the end only, on the basis that new complaints are appended
        // after the seeded ones; if the list is no longer than seeded, repeat runs zero times.
        repeat(complaints.size - seeded) { complaints.removeAt(complaints.lastIndex) }
    }

    private fun text(id: Int) = host.top.findViewById<TextView>(id).text.toString()
    private fun dialogText() = host.dialog()!!.findViewById<TextView>(R.id.title).text.toString()

    private fun submit(): String {
        host.click("btnNext")
        host.settle()
        // also reads the title before btnNag dismisses the dialog; with no dialog, the result is
        // an empty string.
        return host.dialog()?.let { dialogText().also { host.click("btnNag") } }.orEmpty()
    }

    private fun openForm() {
        host.startAsSara()
        host.tap("Complaint")
        host.settle()
        assertTrue(host.report(), host.fragment() is ComplainSubmissionFragment)
    }

    @Test
    fun lodgedLeakageComplaintShowsItsNumberThenItsDetailInHistory() {
        openForm()
        host.pick("spComplainTypes", "Gas leakage")
        host.settle()
        // radio_two picks the second option for this type, which the detail screen later shows as
        // its middle part, "Leakage outside the house".
        host.click("radio_two")
        host.settle()
        host.pick("spComplainSubTypes", "Service line")
        host.type("etLandMark", "Corner of Garden Road")
        host.pick("spTeleNetworks", "Jazz")
        host.type("etPhone", "3001234567")
        host.type("etDesc", "Gas hissing from the service line")
        host.settle()
        assertEquals("", submit())
        assertTrue(host.report(), host.fragment() is SuccessMessageFragment)
        val lodged = complaints.last()
        val number = lodged["complaint_number"].asString
        assertEquals("Your complaint has been registered. Complaint number: $number", text(R.id.tvDesc))
        // The server stores the type's numeric id, not its label.
        assertEquals(222, lodged["complaint_type"].asInt)
        assertEquals("1234567890", lodged["customer_number"].asString)
        assertEquals("Jazz", lodged["telco"].asString)

        host.back()
        host.settle()
        host.click("tvComplainHistory")
        host.settle()
        assertTrue(host.report(), host.fragment() is ComplainHistoryFragment)
        assertTrue(host.report(), host.report().contains("[tvComplainNum] $number | [tvComplainStatus] Pending"))
        // Searching by the last three characters of the new number must filter out the seeded
        // complaint C100101.
        host.type("etSearch", number.takeLast(3))
        host.settle()
        assertTrue(host.report(), !host.report().contains("C100101"))
        host.tap(number)
        host.settle()
        assertTrue(host.report(), host.fragment() is ComplainDetailFragment)
        assertEquals("Gas leakage / Leakage outside the house / Service line", text(R.id.tvPresure))
        // The detail screen puts +92 before the ten digits typed, so 3001234567 shows as
        // +923001234567.
        assertEquals("+923001234567", text(R.id.tvMobileNumber))
    }

    @Test
    fun screenChecksInOrderThenServerRefusalsShowInDialog() {
        openForm()
        assertEquals("Please select complain type", submit())
        // A sub-type picked under another type is not sent once the type changes.
        host.pick("spComplainTypes", "Gas leakage")
        host.settle()
        host.click("radio_two")
        host.settle()
        host.pick("spComplainSubTypes", "Service line")
        host.pick("spComplainTypes", "No gas or low pressure")
        host.settle()
        assertEquals("Please insert land mark", submit())
        host.type("etLandMark", "Near Garden Park")
        assertEquals("Please select network", submit())
        host.pick("spTeleNetworks", "Jazz")
        host.settle()
        // The number stored with the user has its leading 0: eleven digits, one too many.
        assertEquals("Please insert valid phone number", submit())
        host.type("etPhone", "3001234567")
        assertEquals("Please insert description", submit())
        host.type("etDesc", "No gas since morning")
        // No sub-type chosen: the server refuses what the screen let through.
        assertEquals("Please select the complaint type and sub type.", submit())
        // The seeded complaint C100102 on low pressure is still in progress.
        host.pick("spComplainSubTypes", "Low pressure")
        host.settle()
        assertEquals("A complaint of this type is already open for this account: C100102.", submit())
        assertEquals(seeded, complaints.size)
    }

    @Test
    fun refusedSubTypesEndTheLoadingAndAHistoryThatFailedCanBeSearched() {
        // The replacement handler fails with a 503 only for requests whose parent_type_id is 1 and
        // passes every other request to the original one, so the list of types still loads.
        server.api["api/ComplainTypes"] = { r -> if (r.field("parent_type_id") == "1") fail(503, "Complaint types are not available now.") else types(r) }
        server.forcedCodes["api/complaintTransactionsHistory"] = 500
        openForm()
        host.pick("spComplainTypes", "No gas or low pressure")
        host.settle()
        // No dialog is left open after the refused sub-type request.
        assertNull(host.report(), host.dialog())
        host.click("tvComplainHistory")
        host.settle()
        // Searching a history whose load failed must leave the history fragment on screen.
        host.type("etSearch", "C1001")
        host.settle()
        assertTrue(host.report(), host.fragment() is ComplainHistoryFragment)
    }
}
