/*
 * Robolectric tests of the feed, help list, contact form and support chat, run on a 400dp by
 * 2400dp screen set through @Config qualifiers. open() runs before each test: it removes the
 * account's stored chat, signs in, launches with permissions allowed and closes any dialog left on
 * top. Assertions use screen(), whose entries are "[id] text" strings, so tests filter by id
 * prefix and compare against collections in the server state. restore() takes the extra feed post
 * back out and resets the default time zone, which the chat test changes.
 */
package com.fennelin.consumerconnect.ssgcapp.connections

import android.widget.TextView
import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.SuccessMessageFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.feed.FeedDetailsFragment
import com.fennelin.consumerconnect.ssgcapp.host.AppHost
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.text.SimpleDateFormat
import java.time.Instant
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Feed, help, contact us and the support chat, reached from the bottom navigation and the Menu tab. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class InfoScreensTest {
    private val host = AppHost()
    private val state = AppHost.server.state
    /**
     * Saved when the instance is built, so restore() can undo the setDefault call in the support
     * test.
     */
    private val zone = TimeZone.getDefault()
    /** A post with no description (an image and its title only). */
    private val post = JsonObject().apply {
        addProperty("date", "2026-11-01"); addProperty("title", "Gas saving week"); addProperty("image", "files/images/feed-pay.png")
    }

    @After
    fun restore() {
        // The same JsonObject instance is added in the feed test and removed here. remove takes
        // out an element equal to it, and is a no-op in tests that never added it.
        state.connections.getAsJsonArray("feeds").remove(post)
        TimeZone.setDefault(zone)
    }

    @Before
    fun open() {
        // Dropping the thread stored under the account's number lets the support test count
        // messages from a fresh start.
        state.chats.remove("1234567890")
        host.signIn("sara@example.com")
        host.launchAllowing()
        // A dialog shown right after launch is closed with back before the test starts.
        host.dialog()?.let { host.back() }
    }

    /** The texts of the screen on top (earlier screens stay under it). */
    private fun screen() = host.texts(host.fragment()!!.requireView())

    /**
     * Title of the dialog on top. It throws if no dialog is showing.
     */
    private fun errorText() = host.dialog()!!.findViewById<TextView>(R.id.title).text.toString()

    @Test
    fun feedNewestFirstOpensDetailAndHelpLists() {
        state.connections.getAsJsonArray("feeds").add(post)
        host.nav("item_feed")
        host.settle()
        // The three served posts come first and the added post, which has only an image and a
        // title, is listed last.
        val titles = listOf("Pay bills through the app", "Winter gas load management", "Report a leakage at any hour", "Gas saving week")
        assertEquals(titles, screen().filter { it.startsWith("[descReportLeakage]") }.map { it.substringAfter("] ") })
        host.tap("Gas saving week")
        host.settle()
        assertTrue(host.report(), host.fragment() is FeedDetailsFragment)
        host.back()
        host.tap("Winter gas load management")
        host.settle()
        assertTrue(host.report(), host.fragment() is FeedDetailsFragment)
        // The detail screen shows the post's body text, not just its title.
        assertTrue(screen().any { it.contains("never use a compressor") })

        host.nav("item_menu")
        host.settle()
        host.click("rlHelp")
        host.settle()
        // Help rows must match the server's help titles, in the same order.
        assertEquals(state.connections.getAsJsonArray("help").map { it.asJsonObject["title"].asString },
            screen().filter { it.startsWith("[tvTitle]") }.map { it.substringAfter("] ") })
    }

    @Test
    fun contactUsChecksEachFieldThenThanks() {
        host.nav("item_menu")
        host.settle()
        host.click("rlContact")
        host.settle()
        host.click("btnNext")
        // Fields are checked in order: name, email format, then message. Each failure shows a
        // dialog, which back() closes. "sara@example" fails the email check, while the longer
        // address with dots, a hyphen and capitals passes.
        assertEquals("Please insert name", errorText())
        host.back()
        host.type("etName", "Sara")
        host.type("etEmail", "sara@example")
        host.click("btnNext")
        assertEquals("Please enter valid email address", errorText())
        host.back()
        host.type("etEmail", "Sara.Khan@mail.example-2.com.pk")
        host.click("btnNext")
        assertEquals("Please insert message", errorText())
        host.back()
        host.type("etDesc", "Meter reading looks high")
        // A refused send is told once; the next send is answered by its own reply alone.
        host.type("etName", " ")
        host.click("btnNext")
        host.settle()
        assertEquals("Name, email and message are required.", ShadowToast.getTextOfLatestToast())
        val toasts = ShadowToast.shownToastCount()
        host.type("etName", "Sara")
        host.click("btnNext")
        host.settle()
        // The toast count is unchanged after the successful send, so no message from the earlier
        // failure was shown again.
        assertEquals(toasts, ShadowToast.shownToastCount())
        assertTrue(host.report(), host.fragment() is SuccessMessageFragment)
        val sent = state.contactMessages.last()
        // The stored message keeps name and text as typed, along with the account's customer id.
        assertEquals(listOf("Sara", "Meter reading looks high", "7"), listOf(sent["name"], sent["message"], sent["customer_id"]))
        // The thank-you screen shows the number the server gave the message.
        assertTrue(screen().any { it.contains(sent.getValue("number")) })
    }

    @Test
    fun supportThreadComesBackOnOpenAndThroughThePoll() {
        // A fixed zone makes the formatted time predictable. restore() puts back the saved
        // default.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Karachi"))
        host.nav("item_support")
        host.settle()
        val welcome = state.connections.getAsJsonObject("support")["welcome"].asString
        assertTrue(screen().any { it.endsWith(welcome) })
        // The server's UTC times show in the device's zone.
        val sentAt = Date.from(Instant.parse(state.chats.getValue("1234567890").first()["created_at"].asString))
        // The expected text formats the first stored message's UTC created_at with "h:mm a" in the
        // device zone, as the view should.
        assertEquals("[timestamp_text_view] " + SimpleDateFormat("h:mm a", Locale.getDefault()).format(sentAt),
            screen().first { it.startsWith("[timestamp_text_view]") })
        host.type("input_edit_text", "I smell gas near the meter")
        host.click("sendButton")
        host.settle()
        assertTrue(screen().any { it.endsWith("I smell gas near the meter") })
        // The support side's answer arrives with the next poll, once only.
        val answer = state.chats.getValue("1234567890").last()["message"].asString
        assertTrue(answer.startsWith("If you smell gas"))
        // The clock is advanced twice by 61 seconds. Counting exactly one copy shows a repeated
        // poll does not add the answer again.
        host.settle(61.0)
        host.settle(61.0)
        assertEquals(1, screen().count { it.endsWith(answer) })

        // An attachment alone is sent as its file.
        val file = File("target/chat-note.txt").apply { writeText("meter photo") }
        // The first attach tap only raises the permission prompt. After granting it, the second
        // tap opens the picker that answerResult replies to.
        host.click("attachBtn")
        host.answerPermission(true)
        host.click("attachBtn")
        host.settle()
        host.answerResult(file)
        host.settle()
        // The attachment message is taken as the thread's second-to-last entry.
        val sent = state.chats.getValue("1234567890").dropLast(1).last()
        assertEquals("app", sent["from"].asString)
        assertTrue(sent["attachment"].asString.endsWith("chat-note.txt"))

        // Opened again, the whole thread is shown.
        host.nav("item_home")
        host.nav("item_support")
        host.settle()
        // After switching tabs and back, the screen shows one timestamp for every stored message
        // in the thread.
        assertEquals(state.chats.getValue("1234567890").size, screen().count { it.startsWith("[timestamp_text_view]") })
    }
}
