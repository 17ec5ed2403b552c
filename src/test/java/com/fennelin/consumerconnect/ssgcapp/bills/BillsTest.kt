/*
 * Covers the bill screens reached from the home tiles, for the signed-in user that BillScreens
 * sets up, whose latest bill is 1012. The first test reads the latest bill's amount and yearly
 * chart, then goes from the history list into one bill's payment screen. The second forces an
 * empty 204 reply on the history call. The third checks sharing the PDF link and Pay now. Pay now
 * opens the payment options dialog for an unpaid current bill, and only a toast for the paid or
 * expired bill opened from history.
 */
package com.fennelin.consumerconnect.ssgcapp.bills

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.billhistory.BillHistoryFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.billpayment.BillPaymentFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.mybill.MyBillFragment
import com.fennelin.consumerconnect.ssgcapp.convex.helper.MyBarChart
import com.fennelin.consumerconnect.ssgcapp.host.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.bill
import org.robolectric.shadows.ShadowToast

/** My bill with its chart, the bill history, and a bill's details with its Pay now branches. */
@RunWith(RobolectricTestRunner::class)
class BillsTest : BillScreens() {
    @Test
    fun myBillShowsLatestBillAndChartAndHistoryOpensABill() {
        open("My Bill")
        assertTrue(host.report(), host.fragment() is MyBillFragment)
        assertEquals("Rs. 3,055", text("tvAmount"))
        assertEquals("Due date: 2026-12-24", text("tvDueDate"))
        assertEquals("2025" to "2026", text("tvOldYear") to text("tvCurrentYear"))
        val bars = (host.view("barChart") as MyBarChart).data!!.sets[0].values
        // The first bar holds the latest bill's 3,055, matching tvAmount, and the set has twelve
        // entries, one for each row of the history.
        assertEquals(listOf(3055f, 2437f), bars.take(2).map { it.y })
        assertEquals(12, bars.size)

        host.click("btnHistory")
        host.settle()
        assertTrue(host.report(), host.fragment() is BillHistoryFragment)
        assertEquals(12, (host.view("rvBillHistory") as RecyclerView).adapter!!.itemCount)
        assertEquals("Dec-2025 to Nov-2026", text("tvBillingYear"))
        host.tap("Oct-2026")
        host.settle()
        assertTrue(host.report(), host.fragment() is BillPaymentFragment)
        assertEquals("Oct-2026", text("tvBillingMonth"))
        assertEquals("Paid", text("tvLeft"))
    }

    @Test
    fun historyReplyWithoutBodyLeavesTheScreenUp() {
        open("My Bill")
        AppHost.server.forcedCodes["api/BillHistory"] = 204
        host.click("btnHistory")
        host.settle()
        assertTrue(host.report(), host.fragment() is BillHistoryFragment)
        // With no body, the adapter is left unset, and the history fragment stays on screen
        // instead of being popped.
        assertEquals(null, (host.view("rvBillHistory") as RecyclerView).adapter)
    }

    @Test
    fun payNowFollowsBillStatusAndShareSendsPdfLink() {
        open("Bill Payment")
        assertEquals("Nov-2026", text("tvBillingMonth"))
        assertEquals("3,055", text("tvPayableWithinDueDate"))
        clickSettle("rvSharePDF")
        // The share goes out as a chooser Intent whose EXTRA_INTENT wraps the real share; its text
        // is the PDF's URL on the test server.
        val share = host.leaving.last().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(AppHost.server.baseUrl + "bills/1012.pdf", share.getStringExtra(Intent.EXTRA_TEXT))
        // Sharing again opens one chooser more.
        val shared = host.leaving.size
        clickSettle("rvSharePDF")
        assertEquals(shared + 1, host.leaving.size)
        clickSettle("btnPayNow")
        assertNotNull(host.dialog()!!.findViewById<View>(R.id.rlCreditCard))
        host.back()

        // History opened from here reloads this screen with the row's bill: a paid one, then the
        // same bill unpaid past its due date.
        for ((unpaid, toast) in listOf(false to R.string.paid_last_bill, true to R.string.bill_due_date_expire)) {
            // Only the second pass marks bill 1011 unpaid, so the first pass expects the paid-bill
            // toast. reseed() in BillScreens puts is_paid back afterwards.
            if (unpaid) state.bill("1011")!!.addProperty("is_paid", 0)
            clickSettle("tvBillHistory")
            host.tap("Oct-2026")
            host.settle()
            assertEquals("Oct-2026", text("tvBillingMonth"))
            clickSettle("btnPayNow")
            assertEquals(host.app.getString(toast), ShadowToast.getTextOfLatestToast())
            // A toast is shown in place of the payment options dialog, so no dialog is open.
            assertTrue(host.dialog() == null)
        }
    }
}
