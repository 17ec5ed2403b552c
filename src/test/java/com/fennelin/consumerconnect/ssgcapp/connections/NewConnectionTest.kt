/*
 * Robolectric tests of the new-connection hub, its type chooser, the requirement PDFs, the
 * domestic application form and the status lookups. The helpers keep each validation step to a
 * single call. screen() reads the top fragment as "[id] text" strings. errorText() reads the
 * dialog title and closes it. submit() taps btnNext and returns that dialog's title. The domestic
 * test fixes one field at a time in the form's checking order, attaches six documents, then checks
 * the stored application and looks up its status from two screens. Forced codes are cleared in a
 * finally block, so they do not outlive their test.
 */
package com.fennelin.consumerconnect.ssgcapp.connections

import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.SuccessMessageFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.connections.DomesticConnectionFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.connections.NewConnectionMenuFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.connections.NewConnectionTypeFragment
import com.fennelin.consumerconnect.ssgcapp.convex.pdfview_download.PDFViewerAndDownloaderFragment
import com.fennelin.consumerconnect.ssgcapp.host.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The new-connection hub, its type chooser, the domestic application, requirement PDFs and the status check. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class NewConnectionTest {
    private val host = AppHost()
    private val state = AppHost.server.state

    @Before
    fun open() {
        host.signIn("sara@example.com")
        host.launchAllowing()
    }

    private fun screen() = host.texts(host.fragment()!!.requireView())

    /**
     * back() after reading closes the dialog, so the next typed value or click reaches the form.
     */
    private fun errorText() = host.dialog()!!.findViewById<TextView>(R.id.title).text.toString().also { host.back() }

    /**
     * Only for submits that are expected to fail. With no dialog showing, errorText() throws, so
     * the successful submit clicks btnNext directly.
     */
    private fun submit(): String { host.click("btnNext"); host.settle(); return errorText() }

    /** A finger's tap on the icon at the right end of a document slot. */
    private fun tapSlotIcon() {
        // A DOWN then an UP at the same instant, 2 px in from the view's right edge and halfway
        // down, dispatched straight to the view. This makes a position-dependent touch on the
        // slot's end icon instead of a plain click.
        val v = host.view("uploadImg")
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { v.dispatchTouchEvent(MotionEvent.obtain(t, t, it, v.width - 2f, v.height / 2f, 0)) }
        host.settle()
    }

    @Test
    fun hubLabelledFromHomeSectionsLeadsToRequirementPdfs() {
        host.tap("New Connection")
        host.settle()
        assertTrue(host.report(), host.fragment() is NewConnectionMenuFragment)
        // The hub's texts include the status field's hint, shown while the field is empty.
        assertTrue(screen().containsAll(listOf("[newGassTitle] New gas connection", "[btnCardNewGass] Apply",
            "[tvNewConnStatusTitle] New connection status", "[etNewConnStatus] (Enter customer number or ID)")))
        host.click("btnCardNewGass")
        host.settle()
        assertTrue(host.report(), host.fragment() is NewConnectionTypeFragment)
        host.click("llCommercial")
        host.settle()
        // The commercial requirement opens a 2-page PDF, and the industrial one opens a 3-page
        // PDF.
        assertTrue(host.report(), screen().containsAll(listOf("[tvTitle] Commercial connection", "[pdfView] 2 pages")))
        host.back()
        host.click("llIndustrial")
        host.settle()
        assertTrue(host.report(), screen().contains("[pdfView] 3 pages"))
    }

    @Test
    fun requirementRepliesWithoutBodyLeaveTheScreenUp() {
        host.tap("New Connection")
        host.settle()
        host.click("btnCardNewGass")
        host.settle()
        // Both requirement routes answer 204. The checks below show the viewer screen still opens
        // and stays on top.
        AppHost.server.forcedCodes += listOf("api/GetCommercialConnection", "api/GetIndustrialConnection").map { it to 204 }
        try {
            host.click("llCommercial")
            host.settle()
            assertTrue(host.report(), host.fragment() is PDFViewerAndDownloaderFragment)
            host.back()
            host.click("llIndustrial")
            host.settle()
            assertTrue(host.report(), host.fragment() is PDFViewerAndDownloaderFragment)
        } finally {
            AppHost.server.forcedCodes.clear()
        }
    }

    @Test
    fun domesticApplicationChecksSubmitsAndItsStatusIsFound() {
        host.tap("Apply")
        host.settle()
        host.click("llDomestic")
        host.settle()
        assertTrue(host.report(), host.fragment() is DomesticConnectionFragment)
        // On an empty form, the zone is the first field checked.
        assertEquals("Please select zone", submit())
        host.pick("spZone", "Hyderabad")
        host.pick("spSonOf", "Wife of")
        listOf("spNoOfGasMeter" to "0", "spNoOfFloor" to "2", "spNoOfUnits" to "1", "spNoOfGasConnection" to "1",
            "spPremisesType" to "House", "spNetworks" to "Zong", "spPlotSize" to "120 to 240 sq yd").forEach { (id, v) -> host.pick(id, v) }
        listOf("etNearestCustomerNo" to "5678901234", "etNearestMetrerNo" to "MT-620418", "etNameOfApplicant" to "Hina Baig",
            "etFatherName" to "Kamran Baig", "etAddress" to "9 Latifabad, Hyderabad", "etCNIC" to "413041234567",
            "etEmail" to "hina@example.com", "etMobileNo" to "3001234567").forEach { (id, v) -> host.type(id, v) }
        // Every other field is filled, so the outstanding choice is the next gap. Choosing Yes
        // then demands an amount, and No passes.
        assertEquals("Please select outstanding yes/no", submit())
        host.click("rbOutstandingYes")
        assertEquals("Please enter Amount", submit())
        host.click("rbOutstandingNo")
        // The 12-digit CNIC typed above fails the length rule. The 13-digit value on the next line
        // passes it.
        assertEquals("CNIC number should not be less than 13 digits!", submit())
        host.type("etCNIC", "4130412345679")
        // The server wants the documents.
        assertEquals("Please attach your documents (CNIC copy and proof of ownership).", submit())
        // These first taps only bring up the permission prompt that is granted next.
        host.click("uploadImg")
        host.click("rlUploadPic")
        host.answerPermission(true)
        // Six documents: the sixth slot's result is kept too.
        repeat(6) { i ->
            if (i > 0) host.click("addUpload")
            host.settle()
            host.tap("Upload Attachments")
            host.click("rlUploadPic")
            host.settle()
            host.answerResult(File("target/doc$i.png").apply { writeBytes(byteArrayOf(i.toByte())) })
        }
        host.click("btnNext")
        host.settle()
        assertTrue(host.report(), host.fragment() is SuccessMessageFragment)
        val app = state.applications.last()
        assertEquals(listOf("Hina Baig", "Wife of Kamran Baig", "3", "No", "4130412345679"),
            listOf("applicant_name", "relation", "zone_id", "outstanding", "cnic_no").map { app[it].asString })
        // attachment_1 to attachment_6 must all be present, so the sixth slot's file was sent too.
        assertTrue((1..6).all { app.has("attachment_$it") })
        val number = app["id"].asString
        assertTrue(screen().any { it.contains("Your application number is $number") })
        // The same CNIC cannot apply again while the first is under review.
        host.back()
        // back() returns to the still-filled form, and resubmitting the same CNIC is refused with
        // the first application's number.
        assertEquals("An application for this CNIC is already under review (number $number).", submit())

        // Its status from the home section, then from the hub; an unknown number shows the server's message.
        host.nav("item_home")
        host.settle()
        host.type("etCard", "99999")
        host.tap("Check")
        host.settle()
        // An unknown number shows the server's message as a toast and does not open a result
        // screen.
        assertEquals("No application or connection was found for 99999.", ShadowToast.getTextOfLatestToast())
        host.type("etCard", number)
        host.tap("Check")
        host.settle()
        assertTrue(host.report(), screen().any { it.contains("Application $number of Hina Baig") && it.contains("Hyderabad zone is under review") })
        host.nav("item_home")
        host.settle()
        host.tap("New Connection")
        host.settle()
        host.type("etNewConnStatus", number)
        host.click("btnCardStatus")
        host.settle()
        // The hub's status button finds the same application and shows it on the success screen.
        assertTrue(host.report(), host.fragment() is SuccessMessageFragment && screen().any { it.contains("Application $number") })
    }

    @Test
    fun documentRemovedByItsCrossLeavesASlotThatTakesAnother() {
        host.tap("Apply")
        host.settle()
        host.click("llDomestic")
        host.settle()
        host.click("uploadImg")
        host.click("rlUploadPic")
        host.answerPermission(true)
        host.click("uploadImg")
        host.click("rlUploadPic")
        host.settle()
        host.answerResult(File("target/doc.png").apply { writeBytes(byteArrayOf(1)) })
        host.settle()
        tapSlotIcon()
        // The first touch on a filled slot's icon removes its document, and the slot label returns
        // to the placeholder.
        assertTrue(host.report(), screen().contains("[uploadImg] Upload Attachments"))
        // The camera icon of the emptied slot offers the upload options again.
        tapSlotIcon()
        assertTrue(host.report(), host.dialog() != null)
    }
}
