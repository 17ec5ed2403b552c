/*
 * Robolectric tests of the home screen's centre and CNG station lists, the media gallery and the
 * tour request form. open() stores a location through ConfigurationPref before launching, so the
 * lists have a fixed point to order by. rows(id) picks the texts of one view id from the top
 * fragment's "[id] text" strings. The tests compare those texts with fixed expected lists or with
 * the server's media and tour records.
 */
package com.fennelin.consumerconnect.ssgcapp.connections

import android.widget.TextView
import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.SuccessMessageFragment
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.centers.CenterDetailFragment
import com.fennelin.consumerconnect.ssgcapp.host.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.time.LocalDate

/** Centres and CNG stations near the stored location, the media gallery and tour requests, from the home screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class PlacesMediaToursTest {
    private val host = AppHost()

    @Before
    fun open() {
        host.signIn("sara@example.com")
        // The stored location: Hyderabad.
        ConfigurationPref(host.app).latitude = 25.39f
        ConfigurationPref(host.app).longitude = 68.36f
        host.launchAllowing()
    }

    private fun screen() = host.texts(host.fragment()!!.requireView())

    /**
     * The texts of every view with the given id on the top screen, without the "[id] " prefix.
     */
    private fun rows(id: String) = screen().filter { it.startsWith("[$id]") }.map { it.substringAfter("] ") }

    @Test
    fun centresNearestFirstEveryOneListedSearchAndDetail() {
        host.tap("Centers")
        host.settle()
        val all = listOf("Hyderabad Customer Centre", "Qasimabad Customer Centre", "Landhi Customer Centre",
            "Gulshan Customer Centre", "Head Office Customer Centre", "North Nazimabad Customer Centre",
            "Clifton Customer Centre", "Sukkur Customer Centre")
        // Both headers appear, one for nearby centres and one for all centres.
        assertEquals(listOf("Nearest facilitation centres", "All facilitation centers"), rows("tvHeader"))
        // drop(1) skips the first tvTitle text. The rest must list every centre in this order,
        // beginning with the two Hyderabad-area ones.
        assertEquals(all, rows("tvTitle").drop(1))
        host.type("etSearch", "karachi")
        host.settle()
        // Searching "karachi" leaves indexes 2 to 6 (subList's end is exclusive): five centres,
        // none of whose names contains the word. So the match is not on the name alone.
        assertEquals(all.subList(2, 7), rows("tvTitle").drop(1))
        host.tap("Clifton Customer Centre")
        host.settle()
        assertTrue(host.report(), host.fragment() is CenterDetailFragment)
        // The detail screen shows the name, the address and the coordinates as "Location: lat,
        // lng".
        assertEquals(listOf("Clifton Customer Centre", "Block 5, Clifton, Karachi", "Location: 24.8138, 67.03"),
            listOf(rows("tvCenterName"), rows("tvCenterAddress"), rows("tvCenterLocation")).flatten())

        host.nav("item_home")
        host.settle()
        host.click("btnSecond")
        host.settle()
        // btnSecond opens the station list. Only its first two rows, those nearest the stored
        // location, are checked.
        assertEquals(listOf("Hyderabad Bypass CNG", "Super Highway CNG"), rows("tvTitle").drop(1).take(2))
    }

    @Test
    fun mediaListsTheGallery() {
        host.tap("Media")
        host.settle()
        // Media rows must equal the server's media titles, in the same order.
        assertEquals(AppHost.server.state.connections.getAsJsonArray("media").map { it.asJsonObject["title"].asString },
            rows("descReportLeakage"))
    }

    @Test
    fun tourRequestIsCheckedRecordedAndAnswered() {
        host.tap("Tour")
        host.settle()
        // Ten days from today, in LocalDate's ISO text form, the same string the stored tour must
        // keep.
        val date = LocalDate.now().plusDays(10).toString()
        listOf("etTourName" to "Ali Raza", "etTourInstitution" to "City School", "etTourContact" to "03001112223",
            "etTourEmail" to "ali@school", "etTourVisitors" to "25", "etTourDate" to date).forEach { (id, v) -> host.type(id, v) }
        host.click("btnTourSubmit")
        // "ali@school" fails the email check before the visitor count is checked.
        assertEquals("Please enter a valid email", host.dialog()!!.findViewById<TextView>(R.id.title).text.toString())
        host.back()
        host.type("etTourEmail", "ali@school.pk")
        host.type("etTourVisitors", "80")
        host.click("btnTourSubmit")
        host.settle()
        // 80 visitors is outside the accepted range of 1 to 50. 25, typed next, passes.
        assertEquals("A tour takes 1 to 50 visitors.", host.dialog()!!.findViewById<TextView>(R.id.title).text.toString())
        host.back()
        host.type("etTourVisitors", "25")
        host.click("btnTourSubmit")
        host.settle()
        assertTrue(host.report(), host.fragment() is SuccessMessageFragment)
        val tour = AppHost.server.state.tours.last()
        assertEquals(listOf("City School", "25", date, "1234567890"),
            listOf(tour["institution"], tour["no_of_visitors"], tour["tour_date"], tour["customer_number"]))
        // The confirmation text shows the server's request number together with the visitor count.
        assertTrue(screen().any { it.contains(tour.getValue("number")) && it.contains("25 visitors") })
    }
}
