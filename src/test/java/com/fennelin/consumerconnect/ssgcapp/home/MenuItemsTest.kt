/*
 * Checks the notifications list and detail, opening the app as a tapped push notification does,
 * switching language to Urdu and back, and the tell-a-friend, rate and about links. Tests sign in
 * and launch allowing permissions, then act by id name or shown text. They read results from
 * host.report(), the intents collected in host.leaving, ConfigurationPref and the clipboard.
 * open() polls the report because list and about texts arrive from the server.
 */
package com.fennelin.consumerconnect.ssgcapp.home

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.MenuActivity
import com.fennelin.consumerconnect.ssgcapp.host.AppHost
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Notifications, opening from a notification, language, tell a friend, rating, about. */
@RunWith(RobolectricTestRunner::class)
class MenuItemsTest {
    private val host = AppHost()

    private fun waitFor(done: () -> Boolean) = repeat(20) { if (!done()) host.settle(1.0) }

    private fun start() {
        host.signIn("sara@example.com")
        host.launchAllowing()
    }

    private fun onTop() = host.fragment()!!.javaClass.simpleName

    /** Clicks [id] and waits for [text] to show. */
    private fun open(id: String, text: String) {
        host.click(id)
        // Polls because the text arrives with the server's reply.
        waitFor { text in host.report() }
    }

    @Test
    fun notificationsOfTheAccountNewestFirstThenOneInDetail() {
        start()
        // Waits for the newest entry's title before reading the list.
        open("ivNotifications", "Planned maintenance")
        val screen = host.report()
        assertEquals(screen, "NotificationsFragment", onTop())
        // Only one of the three amounts may show; the list holds only the account's notifications.
        assertTrue(screen, "Rs. 2,450" in screen && "Rs. 1,120" !in screen && "Rs. 3,080" !in screen)
        // Report order follows view order, so a smaller index means higher in the list: newest
        // first.
        assertTrue(screen, screen.indexOf("Planned maintenance") < screen.indexOf("Complaint resolved"))
        host.tap("Complaint resolved")
        host.settle()
        assertEquals("NotificationDetailFragment", onTop())
        // The detail fields appear in this order, joined by " | " in the report.
        assertTrue(host.report(), "[txtNotifyTitle] Complaint resolved | [txtNotifyDate] 2026-11-20 16:45 | [txtNotifyDetail] Your complaint" in host.report())
    }

    @Test
    fun aNotificationWithoutDescriptionOpensWithItsTitle() {
        // The note has no "description" property.
        val note = JsonObject().apply { addProperty("title", "Meter reading"); addProperty("created_date", "2026-12-12 10:00"); addProperty("customer_number", "") }
        // Added to the shared server list; finally removes it so other tests see the seeded list.
        AppHost.server.state.notifications += note
        try {
            start()
            open("ivNotifications", "Meter reading")
            host.tap("Meter reading")
            host.settle()
            assertEquals("NotificationDetailFragment", onTop())
            // Title and date still show when the description is missing.
            assertTrue(host.report(), "[txtNotifyTitle] Meter reading | [txtNotifyDate] 2026-12-12 10:00" in host.report())
        } finally {
            AppHost.server.state.notifications -= note
        }
    }

    @Test
    fun aTappedNotificationOpensItsScreenAboveHome() {
        start()
        mapOf("notification" to "NotificationsFragment", "bill-payment" to "BillPaymentFragment",
            "complaint_status" to "ComplainHistoryFragment").forEach { (action, screen) ->
            host.openNotification(action)
            host.settle()
            assertTrue(host.report(), host.top is MenuActivity && onTop() == screen)
            host.back()
            host.settle()
            // Back from the opened screen lands on home in that new activity.
            assertEquals(action, "HomeFragment", onTop())
        }
    }

    @Test
    fun urduIsStoredSentAndApplied() {
        start()
        host.nav("item_menu"); host.settle()
        host.click("rlLanguage"); host.settle()
        host.click("rlUR")
        waitFor { "Call 1199" in host.report() }
        // The choice is stored, applied as the locale, and turns the layout right to left.
        assertEquals("ur", ConfigurationPref(host.app).language)
        assertEquals("ur", host.top.resources.configuration.locales[0].language)
        assertEquals(View.LAYOUT_DIRECTION_RTL, host.top.resources.configuration.layoutDirection)
        assertTrue(host.report(), "میرا بل" in host.report())
        host.nav("item_menu"); host.settle()
        // Waits for an About title starting with that letter, then checks the whole title.
        open("rlAbout", "[tvTitle] ک")
        assertTrue(host.report(), "[tvTitle] کمپنی کے بارے میں" in host.report())
        host.back(); host.settle()
        host.click("rlLanguage"); host.settle()
        // Switching back must restore the English locale and menu texts.
        host.click("rlEng")
        waitFor { "Call 1199" in host.report() }
        assertEquals("en", host.top.resources.configuration.locales[0].language)
        assertTrue(host.report(), "[tvMenuTitle] My Bill" in host.report())
    }

    @Test
    fun tellAFriendRateAndTheAboutLinks() {
        start()
        host.nav("item_menu"); host.settle()
        host.click("rlTellAFriend")
        // Both clicks before settling: leaving[0] is the share chooser and leaving[1] the store
        // link.
        host.click("rlRateApp")
        host.settle()
        @Suppress("DEPRECATION")
        val share = host.leaving[0].getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("details?id=com.fennelin.consumerconnect.ssgcapp"))
        assertEquals("market://details?id=com.fennelin.consumerconnect.ssgcapp", host.leaving[1].dataString)
        // Waits for the English About title before checking its text.
        open("rlAbout", "[tvTitle] A")
        assertTrue(host.report(), "[tvTitle] About the company | [tvDesc] We supply natural gas" in host.report())
        host.click("tvVisitSSGC")
        host.click("tvShareLink")
        // These three clicks make leaving[2] the browser intent, leaving[3] a share chooser, and a
        // clipboard entry.
        host.click("tvCopyLink")
        host.settle()
        val link = "https://www.gas-company.example/web/"
        assertEquals(link, host.leaving[2].dataString)
        @Suppress("DEPRECATION")
        assertEquals(link, host.leaving[3].getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        val clip = (host.app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(link, clip.getItemAt(0).text.toString())
        assertEquals("Copied successfully!", ShadowToast.getTextOfLatestToast())
        // Copying confirms with a toast only, never a dialog.
        assertFalse(host.report(), host.dialog() != null)
    }
}
