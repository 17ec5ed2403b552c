/*
 * Robolectric tests that drive the gas-leakage report form through the shared app host and check
 * what the in-memory server records. Each test opens the form from the home screen and attaches a
 * photo by opening the attach dialog and tapping one of its options. It fills the remaining fields
 * through fill(), submits, and reads state.reports and state.reportPictures. State reached through
 * AppHost.server is not rebuilt for each test instance. So the class notes the report count when
 * it is created, and dropReports trims whatever a test added and clears any forced status code it
 * set.
 */
package com.fennelin.consumerconnect.ssgcapp.complaints

import android.widget.TextView
import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.SuccessMessageFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.report.ReportFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.reportleakage.ReportLeakageFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.reporttheft.ReportTheftFragment
import com.fennelin.consumerconnect.ssgcapp.host.AppHost
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.RandomAccessFile

/** Reporting a gas leakage with a photo; choosing leakage or theft from the home section. */
@RunWith(RobolectricTestRunner::class)
class ReportLeakageTest {
    private val host = AppHost()
    private val state = AppHost.server.state
    /**
     * Taken when the instance is built, before the test body runs. dropReports and the refusal
     * test both compare against this starting count.
     */
    private val reports = state.reports.size

    @After
    fun dropReports() {
        // Clears a forced 204 even when a test fails before removing it itself, so the next test
        // reaches the real handler.
        AppHost.server.forcedCodes.remove("api/ReportLeakage")
        // Removes from the end exactly as many reports as the test added, so reports that existed
        // before it stay. If nothing was added, repeat gets zero and does nothing.
        repeat(state.reports.size - reports) { state.reports.removeAt(state.reports.lastIndex) }
    }

    /**
     * Fills every field a successful submit needs except the photo. The address typed here comes
     * back as the stored report's "location".
     */
    private fun fill() {
        host.type("etAddress", "12 Garden Road, Karachi")
        host.type("tvLandMark", "Opposite Garden Park")
        host.pick("spNetworks", "Jazz")
        host.type("etPhone", "3001234567")
        host.type("etDesc", "Gas smell from the street pipe")
        host.settle()
    }

    /**
     * Opens the attach dialog, then taps the given option row. The settle between the taps lets
     * the dialog exist before the option is clicked.
     */
    private fun photo(option: String) {
        host.click("uploadImg")
        host.settle()
        host.click(option)
        host.settle()
    }

    @Test
    fun cameraPhotoGoesWithTheReportTheServerKeeps() {
        host.startAsSara()
        host.tap("Report Leakage")
        host.settle()
        assertTrue(host.report(), host.fragment() is ReportLeakageFragment)
        // The camera and the media permission are asked one tap at a time.
        repeat(2) {
            // Each round grants a single prompt. Once both are granted, the following tap reaches
            // the camera result instead of another prompt.
            photo("rlTakePic")
            host.answerPermission(true)
            host.settle()
        }
        photo("rlTakePic")
        // A photo the camera did not take is not attached.
        host.cancelResult()
        host.settle()
        // The label still shows the placeholder, so the cancelled result left nothing attached.
        assertEquals("Attach a photo", host.top.findViewById<TextView>(R.id.uploadImg).text.toString())
        photo("rlTakePic")
        // tinyPng writes a 4x4 PNG under target/. Its bytes are later compared with what the
        // server stored.
        val png = tinyPng("leakage-photo")
        host.answerResult(png)
        host.settle()
        fill()
        host.click("btnSubmit")
        host.settle()
        assertTrue(host.report(), host.fragment() is SuccessMessageFragment)
        val report = state.reports.last()
        assertEquals("leakage", report["kind"].asString)
        assertEquals("12 Garden Road, Karachi", report["location"].asString)
        // The customer number asserted here is not the phone typed in fill(). The test expects the
        // report to carry this number, not anything from the form.
        assertEquals("1234567890", report["customer_number"].asString)
        // The stored picture is looked up by the report's own report_number. Byte equality shows
        // the upload reached the server unchanged.
        assertArrayEquals(png.readBytes(), state.reportPictures.getValue(report["report_number"].asString).bytes)
    }

    @Test
    fun locationIsRequiredOversizedPhotoIsLeftOutAndRefusalIsShown() {
        host.startAsSara()
        host.tap("Report Leakage")
        host.settle()
        host.click("btnSubmit")
        host.settle()
        // On an empty form, location is the first check. It is shown as a dialog title, and btnNag
        // closes that dialog.
        assertEquals("Please insert location", host.dialog()!!.findViewById<TextView>(R.id.title).text.toString())
        host.click("btnNag")
        photo("rlUploadPic")
        host.answerPermission(true)
        host.settle()
        photo("rlUploadPic")
        // setLength pads the PNG to 5 × 1024 × 1024 + 1 = 5242881 bytes, one byte over the 5 MB
        // limit the toast names.
        val big = tinyPng("leakage-big").also { RandomAccessFile(it, "rw").use { f -> f.setLength(5L * 1024 * 1024 + 1) } }
        host.answerResult(big)
        host.settle()
        assertEquals("Image size should not be more than 5 MB", ShadowToast.getTextOfLatestToast())
        assertEquals("Attach a photo", host.top.findViewById<TextView>(R.id.uploadImg).text.toString())
        // A file that is no picture passes the size check; the server refuses it, and the screen says so.
        photo("rlUploadPic")
        host.answerResult(File("target/leakage-note.txt").apply { writeText("not a picture") })
        host.settle()
        fill()
        // A reply without a body leaves the form as it was.
        AppHost.server.forcedCodes["api/ReportLeakage"] = 204
        host.click("btnSubmit")
        host.settle()
        // With the 204 forced, the form stays on top and no error dialog opens. Removing the code
        // lets the next submit reach the server's real refusal.
        assertTrue(host.report(), host.fragment() is ReportLeakageFragment && host.dialog() == null)
        AppHost.server.forcedCodes.remove("api/ReportLeakage")
        host.click("btnSubmit")
        host.settle()
        assertEquals("The picture must be a JPEG or PNG image.", ShadowToast.getTextOfLatestToast())
        assertTrue(host.report(), host.fragment() is ReportLeakageFragment)
        // The refused submit added no report, so the count still equals the one taken at
        // construction.
        assertEquals(reports, state.reports.size)
    }

    @Test
    fun homeSectionOpensLeakageAndTheft() {
        host.startAsSara()
        host.tap("Report")
        host.settle()
        // The Report screen leads to both forms. back() returns to it between the two taps.
        assertTrue(host.report(), host.fragment() is ReportFragment)
        host.tap("Report leakage")
        host.settle()
        assertTrue(host.report(), host.fragment() is ReportLeakageFragment)
        host.back()
        host.settle()
        host.tap("Report theft")
        host.settle()
        assertTrue(host.report(), host.fragment() is ReportTheftFragment)
    }
}
