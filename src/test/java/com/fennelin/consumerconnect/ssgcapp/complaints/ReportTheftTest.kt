/*
 * Robolectric tests of the gas-theft flow. A map screen places a marker by search, by long press
 * or at the device's location fix, and btnReport carries that position to a detail form. The
 * detail form needs a photo and a valid phone number before it submits. DeviceFilter is installed
 * as a shadow through @Config. The server's "api/keys" handler is saved at construction, wrapped
 * in one test to count calls and put back by reset(). reset() also drops a forced code and trims
 * added reports, so later tests start from the same server state.
 */
package com.fennelin.consumerconnect.ssgcapp.complaints

import android.widget.TextView
import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.SuccessMessageFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.reporttheft.ReportTheftDetailFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.reporttheft.ReportTheftFragment
import com.fennelin.consumerconnect.ssgcapp.host.AppHost
import com.fennelin.consumerconnect.ssgcapp.host.DeviceFilter
import com.google.android.gms.maps.model.LatLng
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Reporting gas theft at a place chosen on the map: by search, long press or the device's fix. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceFilter::class])
class ReportTheftTest {
    private val host = AppHost()
    private val server = AppHost.server
    private val reports = server.state.reports.size
    /**
     * The original handler, kept so a test can wrap it and reset() can restore it. getValue throws
     * if the route is missing.
     */
    private val keys = server.api.getValue("api/keys")

    @After
    fun reset() {
        server.api["api/keys"] = keys
        server.forcedCodes.remove("api/ReportTheft")
        // Removes only the reports this test appended, from the end of the list.
        repeat(server.state.reports.size - reports) { server.state.reports.removeAt(server.state.reports.lastIndex) }
    }

    /**
     * Reads the map fragment's marker position. It throws if another fragment is on top or no
     * marker has been placed yet.
     */
    private fun marker() = (host.fragment() as ReportTheftFragment).marker!!.position

    private fun openMap() {
        host.startAsSara()
        host.tap("Report Theft")
        host.settle()
        assertTrue(host.report(), host.fragment() is ReportTheftFragment)
    }

    /**
     * Text of a view in the top window, looked up by resource id.
     */
    private fun text(id: Int) = host.top.findViewById<TextView>(id).text.toString()

    @Test
    fun searchedPlaceReachesTheServerWithThePhoto() {
        var asked = 0
        // The wrapper counts each call and still delegates to the saved handler, so the map gets a
        // real reply. The assertion of 1 after openMap means opening the map asks for the keys
        // exactly once.
        server.api["api/keys"] = { r -> asked++; keys(r) }
        openMap()
        assertEquals(1, asked)
        host.type("acPlaces", "frere")
        host.pick("acPlaces", "Frere Hall")
        host.settle()
        // Choosing the suggestion moves the marker onto the place's exact coordinates. LatLng
        // equality compares both doubles.
        assertEquals(LatLng(24.8475, 67.0331), marker())
        host.click("btnReport")
        host.settle()
        assertTrue(host.report(), host.fragment() is ReportTheftDetailFragment)
        host.pick("spNetworks", "Telenor")
        host.type("etPhone", "0345123456")
        host.type("etDesc", "Illegal pipe before the meter")
        host.settle()
        host.click("btnNext")
        host.settle()
        // Without a photo, the form shows a toast and sends nothing, so the server's report count
        // is unchanged.
        assertEquals("Please add theft picture.", ShadowToast.getTextOfLatestToast())
        assertEquals(reports, server.state.reports.size)
        host.click("uploadImg")
        host.settle()
        // This first gallery tap only raises the permission prompt. Granting it attaches nothing.
        host.click("rlUploadPic")
        host.settle()
        host.answerPermission(true)
        host.settle()
        // A photo the camera did not take is not attached.
        host.click("uploadImg")
        host.settle()
        host.click("rlTakePic")
        host.settle()
        host.cancelResult()
        host.settle()
        assertEquals("Attach a photo", text(R.id.uploadImg))
        host.click("uploadImg")
        host.settle()
        host.click("rlUploadPic")
        host.settle()
        host.answerResult(tinyPng("theft-photo"))
        host.settle()
        // A reply without a body is shown as a failure.
        server.forcedCodes["api/ReportTheft"] = 204
        host.click("btnNext")
        host.settle()
        // Unlike the leakage form, this form reports an empty reply as a failure toast and stays
        // on the detail screen.
        assertEquals("something went wrong", ShadowToast.getTextOfLatestToast())
        server.forcedCodes.remove("api/ReportTheft")
        host.click("btnNext")
        host.settle()
        assertTrue(host.report(), host.fragment() is SuccessMessageFragment)
        val report = server.state.reports.last()
        assertEquals("theft", report["kind"].asString)
        // The stored coordinates are compared within 1e-9, because they pass through JSON as
        // doubles.
        assertEquals(24.8475, report["lat"].asDouble, 1e-9)
        assertEquals(67.0331, report["long"].asDouble, 1e-9)
        assertEquals("0345123456", report["mobile_number"].asString)
        // The thank-you text embeds the report number the server assigned.
        assertEquals("Your theft report ${report["report_number"].asString} has been received. Thank you for helping us stop gas theft.",
            text(R.id.tvDesc))
    }

    @Test
    fun longPressAndLocationFixMoveThePlaceAndPhoneMustStartWith03() {
        openMap()
        host.type("acPlaces", "Empress")
        host.pick("acPlaces", "Empress Market")
        host.settle()
        val searched = marker()
        // A long press 80% across and 20% down the map container. Only the direction is checked:
        // both latitude and longitude must exceed the searched place's, placing the new point
        // north-east of it.
        host.longPress("my_map_container", 0.8f, 0.2f)
        host.settle()
        val pressed = marker()
        assertTrue("$pressed", pressed.latitude > searched.latitude && pressed.longitude > searched.longitude)
        // locate sets the device fix, and tapping ivCurrentLocation moves the marker onto it
        // exactly.
        host.locate(24.8607, 67.0011)
        host.click("ivCurrentLocation")
        host.settle()
        assertEquals(LatLng(24.8607, 67.0011), marker())
        host.click("btnReport")
        host.settle()
        val detail = host.fragment() as ReportTheftDetailFragment
        // The detail form receives the marker's coordinates as lat and lng.
        assertEquals(24.8607, detail.lat, 1e-9)
        assertEquals(67.0011, detail.lng, 1e-9)
        host.type("etPhone", "3451234567")
        // The phone field rejects "3451234567" outright and stays empty. The same happens for
        // "0445123456" on the next line, which starts with 04 instead of 03.
        assertEquals("", text(R.id.etPhone))
        host.type("etPhone", "0445123456")
        assertEquals("", text(R.id.etPhone))
        host.pick("spNetworks", "Zong")
        // "031234" is accepted as input because it starts with 03, but it is too short, so
        // submitting shows the invalid-number dialog.
        host.type("etPhone", "031234")
        host.settle()
        host.click("btnNext")
        host.settle()
        assertEquals("Please insert valid phone number", host.dialog()!!.findViewById<TextView>(R.id.title).text.toString())
    }

    @Test
    fun locationAllowedOnTheMapThenTheDeviceFixMovesThePlace() {
        host.signIn("sara@example.com")
        host.launch()
        // The menu's own request for the location is denied; the map asks again.
        while (host.permissionRequest() != null) {
            // Answers each pending request: granted unless it asks for fine location, denied if it
            // does. The loop runs until no request is pending.
            host.answerPermission("android.permission.ACCESS_FINE_LOCATION" !in host.permissionRequest()!!.second.requestedPermissions)
            host.settle()
        }
        host.tap("Report Theft")
        host.settle()
        // This grant answers the map screen's own location request.
        host.answerPermission(true)
        host.settle()
        host.locate(24.8607, 67.0011)
        host.settle()
        // With permission granted on the map, a new fix alone moves the marker, without tapping
        // the current-location button.
        assertEquals(LatLng(24.8607, 67.0011), marker())
    }
}
