/*
 * Covers the home dashboard in MenuActivity: its tiles and section buttons, the one-time ads, the
 * helpline call and the social links. start() signs in, launches and allows the first permission.
 * It then waits until either a non-menu activity such as an ad, or the home data, is on screen.
 * Ads are switched on per test by setting "running" on entries of the shared server state and
 * switched off after each test. One test forces the home data call to answer 500 to check what the
 * app does without that data.
 */
package com.fennelin.consumerconnect.ssgcapp.home

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.MenuActivity
import com.fennelin.consumerconnect.ssgcapp.convex.feature_ad.InterstitialAdActivity
import com.fennelin.consumerconnect.ssgcapp.convex.feature_ad.VideoAdActivity
import com.fennelin.consumerconnect.ssgcapp.host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The home dashboard, its one-time ad, the helpline and the social links. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val host = AppHost()
    /**
     * The live list from the server state, shared by all tests in the sandbox.
     */
    private val ads = AppHost.server.state.ads

    /**
     * Turns off every ad, not only the one a test started, so later tests see none.
     */
    @After
    fun stopAds() = ads.forEach { it.addProperty("running", false) }

    /** Lets time pass until [done] (the machine may be slow to answer). */
    private fun waitFor(done: () -> Boolean) = repeat(20) { if (!done()) host.settle(1.0) }

    /** Starts logged in, up to the home data or an ad. */
    private fun start() {
        host.signIn("sara@example.com")
        host.launch()
        // The first request is answered before waiting; a second may follow, handled below.
        host.answerPermission(true)
        // && binds before ||: either the top activity is neither the menu nor the splash (an ad),
        // or the helpline text shows.
        waitFor { host.top !is MenuActivity && host.top.javaClass.simpleName != "SplashActivity" || "Call 1199" in host.report() }
        // The menu asks for the location first; a second request waits for its answer.
        if (host.permissionRequest() != null) host.answerPermission(true)
        host.settle()
    }

    /**
     * The !! fails when no visible fragment is in the top activity.
     */
    private fun onTop() = host.fragment()!!.javaClass.simpleName

    /** Clicks the section button showing [text] (section buttons repeat menu titles). */
    private fun sectionButton(text: String) = host.top.findViewById<RecyclerView>(R.id.rvSections).let { rv ->
        (0 until rv.childCount).flatMap { i -> listOf(R.id.btnCard, R.id.btnFirst, R.id.btnSecond).mapNotNull { rv.getChildAt(i).findViewById<TextView>(it) } }
            .first { it.isShown && it.text == text }
    }

    @Test
    fun dashboardShowsSelectedAccountAndEachItemOpensItsScreen() {
        start()
        assertTrue(host.report(), host.top is MenuActivity && onTop() == "HomeFragment")
        val screen = host.report()
        // The header shows the primary account selected by signIn.
        assertTrue(screen, "[tvSwitchAccount] 1234567890" in screen && "[tvTitle] Bill for" in screen && "Call 1199" in screen)
        // "Centers" and "CNG Stations" both lead to CentersFragment.
        mapOf("My Bill" to "MyBillFragment", "Bill Payment" to "BillPaymentFragment", "Download Bill" to "PDFViewerAndDownloaderFragment",
            "E-Bill" to "EbillFragment", "Complaint" to "ComplainSubmissionFragment", "Report Leakage" to "ReportLeakageFragment",
            "Report Theft" to "ReportTheftFragment", "Centers" to "CentersFragment", "CNG Stations" to "CentersFragment",
            "New Connection" to "NewConnectionMenuFragment", "Media" to "MediaFragment", "Tour" to "ToursFragment",
            "About Us" to "AboutSSGCFragment").forEach { (tile, screenName) ->
            host.tap(tile)
            host.settle()
            // The tile name is the failure message, to tell which tile opened the wrong screen.
            assertEquals(tile, screenName, onTop())
            host.back()
            host.settle()
            // Back must return to home, so every tile is tried from the same start.
            assertEquals("HomeFragment", onTop())
        }
        listOf("Report" to "ReportFragment", "Centers" to "CentersFragment", "CNG Stations" to "CentersFragment",
            "Apply" to "NewConnectionTypeFragment").forEach { (button, screenName) ->
            sectionButton(button).performClick()
            host.settle()
            assertEquals(button, screenName, onTop())
            host.back()
            host.settle()
        }
        // The status section asks for a number before it asks the server.
        sectionButton("Check").performClick()
        // No settle before this: the number prompt shows as soon as the button is clicked.
        assertEquals("Enter customer number or ID", host.dialog()!!.findViewById<TextView>(R.id.title).text.toString())
        host.back()
        // The bill card opens the payment screen.
        host.click("ivBill")
        host.settle()
        assertEquals("BillPaymentFragment", onTop())
    }

    @Test
    fun bannerAdShowsOnceAndItsSkipAppearsAfterTheTimer() {
        // Only this banner ad runs, so the interstitial activity is expected.
        ads.first { it["id"].asString == "winter-safety" }.addProperty("running", true)
        start()
        assertTrue(host.report(), host.top is InterstitialAdActivity)
        val skip = host.view("btnAdSkip")
        assertEquals(View.INVISIBLE, skip.visibility)
        // Six simulated seconds pass, enough for the timer that reveals the skip button.
        host.settle(6.0)
        assertEquals(View.VISIBLE, skip.visibility)
        // The ad's click leaves the app with its link, recorded in host.leaving.
        host.click("adView")
        host.settle()
        assertEquals("https://www.gas-company.example/winter-safety", host.leaving.last().dataString)
        host.click("btnAdSkip")
        host.settle()
        assertTrue(host.report(), host.top is MenuActivity)
        // Back on home (a new view of it) the ad does not come again.
        host.nav("item_menu"); host.settle(); host.nav("item_home")
        host.settle()
        assertTrue(host.report(), host.top is MenuActivity)
    }

    @Test
    fun videoAdOrNoneWhenTheMenuSwitchHidesAds() {
        // The first video entry; the video activity opens instead of the interstitial.
        ads.first { it["file_type"].asString == "video" }.addProperty("running", true)
        start()
        assertTrue(host.report(), host.top is VideoAdActivity)
        host.back()
        host.settle()
        host.nav("item_menu")
        host.settle()
        // The ad is still running on the server; only the switch set here keeps it away.
        host.click("switchShowAdds")
        // A new start of the app: the switch keeps the ad away.
        host.launch()
        host.settle()
        assertTrue(host.report(), host.top is MenuActivity)
    }

    @Test
    fun helplineAndSocialLinksComeFromHomeData() {
        start()
        host.click("tvCallBtn")
        host.settle()
        // The number in the question comes from the home data.
        assertEquals("Do you want to call the helpline 1199?", host.dialog()!!.findViewById<TextView>(R.id.title).text.toString())
        host.click("btnPos")
        host.settle()
        // The call permission is asked only after the yes.
        host.answerPermission(true)
        host.settle()
        assertEquals(Intent.ACTION_CALL to "tel:1199", host.leaving.last().let { it.action to it.dataString })
        // Both clicks come before settling; their intents are kept in click order.
        host.click("ivFb")
        host.click("ivTwitter")
        host.settle()
        assertEquals(listOf("https://www.facebook.com/gas.utility.example", "https://twitter.com/gas_utility_example"),
            host.leaving.takeLast(2).map { it.dataString })
    }

    @Test
    fun withoutHomeDataCallAsksNothingAndTwitterOpensTheProfile() {
        // Only the home endpoint fails; finally removes the forced code even if an assertion
        // fails.
        AppHost.server.forcedCodes["api/home_test"] = 500
        try {
            host.signIn("sara@example.com")
            host.launchAllowing()
            host.click("tvCallBtn")
            host.settle()
            // Without home data there is no number to ask about, so no dialog shows.
            assertEquals(null, host.dialog())
            host.click("ivTwitter")
            host.settle()
            // The Twitter link falls back to a profile address that is not in the home data.
            assertEquals("https://twitter.com/sample.user", host.leaving.last().dataString)
        } finally {
            AppHost.server.forcedCodes.remove("api/home_test")
        }
    }
}
