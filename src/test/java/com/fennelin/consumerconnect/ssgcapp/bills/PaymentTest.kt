/*
 * Pays bill 1012 from the Bill Payment screen by card and by Easypaisa, checking both what the app
 * shows and what the server recorded in state.payments and state.wallets. payBy() opens the
 * screen, presses Pay now and picks an option in the dialog. The card tests read the checkout URL
 * the web view last loaded, where the RC parameter carries the gateway's result, then move the
 * clock forward for the screen to return to the bill. The Easypaisa tests type a mobile account,
 * pay, and move the clock on to reach the success screen and the menu's restart.
 */
package com.fennelin.consumerconnect.ssgcapp.bills

import android.webkit.WebView
import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.SuccessMessageFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.MenuActivity
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.billpayment.BillPaymentEasyPaisaFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.billpayment.BillPaymentFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.billpayment.PaywithCardsWebViewFragment
import com.fennelin.consumerconnect.ssgcapp.host.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.bill
import org.robolectric.Shadows.shadowOf

/** Paying the latest bill (1012, Rs. 3,055) by card and with Easypaisa. */
@RunWith(RobolectricTestRunner::class)
class PaymentTest : BillScreens() {
    private fun payBy(option: String) {
        open("Bill Payment")
        clickSettle("btnPayNow", option)
    }

    /**
     * Robolectric's shadow WebView records the last URL passed to it, so the checkout outcome is
     * read without rendering the page.
     */
    private fun checkoutUrl() = shadowOf(host.view("webViewPDF") as WebView).lastLoadedUrl

    @Test
    fun cardCheckoutSettlesBillAndReturnsToItPaid() {
        payBy("rlCreditCard")
        assertTrue(host.report(), host.fragment() is PaywithCardsWebViewFragment)
        // In this successful case the URL carries RC=00, and the server has recorded a card
        // payment for the bill.
        assertTrue(checkoutUrl(), checkoutUrl().contains("RC=00"))
        assertEquals("card", state.payments["1012"]!!["method"].asString)
        // Eight seconds cover the delayed return, after which Pay now reads as paid and the
        // balance shows "Paid".
        host.settle(8.0)
        assertTrue(host.report(), host.fragment() is BillPaymentFragment)
        assertEquals(host.app.getString(R.string.paid_last_bill), text("btnPayNow"))
        assertEquals("Paid", text("tvLeft"))
    }

    @Test
    fun cardCheckoutLoadsAGatewayPageWithAnotherResultCode() {
        payBy("rlCreditCard")
        val web = host.view("webViewPDF") as WebView
        val page = AppHost.server.baseUrl + "billing/checkout-result?RC=02&bill_id=1012"
        // The URL is offered to the client first and loaded directly only if the client does not
        // take it over, so either way it should end up as the last loaded URL.
        if (shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, page) != true) web.loadUrl(page)
        assertEquals(page, checkoutUrl())
    }

    @Test
    fun cardCheckoutRefusesBillPaidMeanwhile() {
        open("Bill Payment")
        clickSettle("btnPayNow")
        // The bill is marked paid on the server after the dialog opens but before the card option
        // is chosen, so checkout refuses it with RC=01 and no payment is recorded.
        state.bill("1012")!!.addProperty("is_paid", 1)
        clickSettle("rlCreditCard")
        assertTrue(checkoutUrl(), checkoutUrl().contains("RC=01"))
        assertNull(state.payments["1012"])
        host.settle(8.0)
        assertTrue(host.report(), host.fragment() is BillPaymentFragment)
    }

    @Test
    fun easypaisaPaysFromMobileAccountThenRestartsMenu() {
        payBy("rlEasyPaisa")
        assertTrue(host.report(), host.fragment() is BillPaymentEasyPaisaFragment)
        assertTrue(text("tvEpSummary"), text("tvEpSummary").contains("Amount: Rs. 3,055"))
        // This reference is kept to show that after the restart the top activity is a new
        // MenuActivity instance.
        val menu = host.top
        host.type("etEpMobile", "03001234567")
        host.click("btnEpPay")
        host.settle(1.0)
        assertTrue(host.report(), host.fragment() is SuccessMessageFragment)
        assertEquals("easypaisa", state.payments["1012"]!!["method"].asString)
        // The wallet starts at 25,000 and loses exactly the bill's 3,055, leaving 21,945.
        assertEquals(25000.0 - 3055, state.wallets.getValue("3001234567")["balance"].asDouble, 0.0)
        host.settle(4.0)
        assertTrue(host.top is MenuActivity)
        assertNotSame(menu, host.top)
    }

    @Test
    fun easypaisaSuccessLeftBeforeTheRestartStaysInTheApp() {
        payBy("rlEasyPaisa")
        host.type("etEpMobile", "03001234567")
        host.click("btnEpPay")
        host.settle(1.0)
        assertTrue(host.report(), host.fragment() is SuccessMessageFragment)
        host.back()
        host.settle(4.0)
        // Backing out of the success screen before the restart leaves the app on the menu
        // activity, showing the Easypaisa screen.
        assertTrue(host.report(), host.top is MenuActivity && host.fragment() is BillPaymentEasyPaisaFragment)
    }

    @Test
    fun easypaisaRefusalsLeaveBillUnpaid() {
        payBy("rlEasyPaisa")
        host.type("etEpMobile", "12345")
        clickSettle("btnEpPay")
        // A five-digit number is refused by the screen itself, with its own dialog.
        assertEquals("Please enter a valid Easypaisa mobile account number", dialogText())
        host.back()
        // Omar's mobile account holds Rs. 300 only: the server refuses and the view model's error
        // branch shows its dialog.
        host.type("etEpMobile", "03219876543")
        clickSettle("btnEpPay")
        assertTrue(host.report(), host.fragment() is BillPaymentEasyPaisaFragment && host.dialog() != null)
        // Neither refusal marks the bill paid or changes the wallet's 300.
        assertEquals(0, state.bill("1012")!!["is_paid"].asInt)
        assertEquals(300.0, state.wallets.getValue("3219876543")["balance"].asDouble, 0.0)
    }
}
