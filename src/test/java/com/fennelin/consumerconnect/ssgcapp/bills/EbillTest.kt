/*
 * Exercises the e-bill registration form opened from the home tile. fill() enters the owner's
 * details, picks the network and the registration type from their lists, ticks the acknowledgement
 * and asks for an OTP, which the server keeps in state.otps under the email. submit() types an OTP
 * and presses btnSubmit. One test attaches front and back CNIC images through the picker, removes
 * and re-adds the front one, and checks the fields the server saved. Another walks through the
 * screen's refusals in the order they appear, and the last leaves the screen while its delayed
 * work is still pending.
 */
package com.fennelin.consumerconnect.ssgcapp.bills

import android.Manifest
import android.os.Looper
import android.view.MotionEvent
import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.SuccessMessageFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.ebill.EbillFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** E-bill registration: the form from the server, an emailed OTP, and the multipart submission. */
@RunWith(RobolectricTestRunner::class)
class EbillTest : BillScreens() {
    private val email = "sara.bills@example.com"

    /** Fills the form for customer 1234567890 as its owner and asks for the OTP. */
    private fun fill(customer: String) {
        open("E-Bill")
        host.settle()
        host.type("etCustomerNumber", customer)
        host.type("etFullName", "Sara Khan")
        host.type("etAddressAsPerSSGC", "12 Garden Road, Karachi")
        host.tap("Owner")
        host.type("etEmailAddress", email)
        host.type("etEmailAddressConfirm", email)
        host.type("etPhone", "3001234567")
        clickSettle("spSelectTelco")
        host.tap("Jazz")
        clickSettle("spUWishToRegister")
        host.tap("Receive e-bill only")
        host.click("cbAcknowledge")
        clickSettle("tvgetOTP")
        assertEquals("OTP sent successfully!", ShadowToast.getTextOfLatestToast())
    }

    private fun submit(otp: String) {
        host.type("etOTPVerify", otp)
        clickSettle("btnSubmit")
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    /** Lifts a finger off the cross at the right end of an upload button. */
    private fun cross(id: String) = host.view(id).let {
        // The touch is placed at x = it.right and at half the view's height, at the right end of
        // the button where the cross sits.
        it.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, it.right.toFloat(), it.height / 2f, 0))
    }

    @Test
    fun registersWithVerifiedEmailAndCnicImages() {
        fill("1234567890")
        host.click("cbUploadCNIC")
        host.type("etCNIC", "4210112345671")
        // Granting the image permission beforehand lets the picker start with no permission prompt
        // to answer.
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        // Seven bytes are enough, because the server records the upload by its size, as the final
        // "(7 bytes)" check shows.
        val image = File("target/ebill-cnic.png").apply { writeBytes(byteArrayOf(-119, 80, 78, 71, 1, 2, 3)) }
        for (side in listOf("frontCINCuploadImg", "backCINCuploadImg")) {
            // rlUploadPic starts the image request, and answerResult then answers it with the
            // file.
            clickSettle(side, "rlUploadPic")
            host.answerResult(image)
            host.settle()
        }
        cross("frontCINCuploadImg")
        assertEquals("Please add front CNIC.", text("frontCINCuploadImg"))
        // Removing the front image leaves the back one attached.
        assertTrue(text("backCINCuploadImg") != "Please add back CNIC.")
        clickSettle("frontCINCuploadImg", "rlUploadPic")
        host.answerResult(image)
        host.settle()
        submit(state.otps.getValue(email))
        assertTrue(host.report(), host.fragment() is SuccessMessageFragment)
        val saved = state.ebills.single()
        assertEquals(listOf("1234567890", "yes", "1", "4210112345671", "Jazz", "Receive e-bill only"),
            listOf("customernumber", "updating_cnic_onbill", "is_mobile_otp_verified", "cnic", "mobile_network", "you_wish_to_register")
                .map { saved[it].asString })
        assertTrue(saved["user_cnic_back"].asString.endsWith("(7 bytes)"))
    }

    @Test
    fun emptyAndMismatchedFieldsAreRefused() {
        fill("")
        val otp = state.otps.getValue(email)
        submit(otp)
        assertEquals("Please Enter SSGC Customer Number", toast())
        host.type("etCustomerNumber", "1234567890")
        // This code always differs from the stored one, which brings up the invalid-OTP dialog.
        submit(if (otp == "1234") "4321" else "1234")
        assertEquals("Invalid OTP, please try again.", dialogText())
        host.back()
        // Ticking cbUploadCNIC asks for images, so the next refusal is about the missing front
        // CNIC image.
        host.click("cbUploadCNIC")
        host.type("etCNIC", "4210112345671")
        submit(otp)
        assertEquals("Please upload front CNIC image", toast())
        host.tap("Tenant")
        host.type("etOwnerEmailAddress", "owner@example.com")
        host.type("etPhonetenat", "3007654321")
        // The cleared CNIC field is what the tenant form refuses next.
        host.type("etCNIC", "")
        submit(otp)
        assertEquals("Please Enter CNIC Number", toast())
        host.tap("Owner")
        // A second click unticks the upload box, so the only thing left to refuse is the email
        // mismatch.
        host.click("cbUploadCNIC")
        host.type("etEmailAddressConfirm", "sara.other@example.com")
        submit(otp)
        assertEquals("The email address and its confirmation do not match.", dialogText())
        assertTrue(state.ebills.isEmpty())
    }

    @Test
    fun leavingWithinTheScreensDelaysIsSafe() {
        open("E-Bill")
        host.click("btnSubmit")
        host.back()
        host.settle()
        host.tap("E-Bill")
        // Only main-looper tasks due now are run, so the screen's delayed work is still pending
        // when back is pressed.
        shadowOf(Looper.getMainLooper()).idle()
        host.back()
        host.settle()
        assertTrue(host.report(), host.fragment() !is EbillFragment)
    }
}
