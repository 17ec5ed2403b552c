package com.fennelin.consumerconnect.ssgcapp.bills

import android.os.Environment
import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.pdfview_download.PDFViewerAndDownloaderFragment
import com.fennelin.consumerconnect.ssgcapp.host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The latest bill's PDF, made by the server from the bill, shown and saved to Downloads. */
@RunWith(RobolectricTestRunner::class)
class BillPdfTest : BillScreens() {
    @After
    fun unforce() = AppHost.server.forcedCodes.clear()

    @Test
    fun billPdfShowsAndSavesToDownloads() {
        open("Download Bill")
        assertTrue(host.report(), host.fragment() is PDFViewerAndDownloaderFragment)
        assertEquals("1 pages", text("pdfView"))
        clickSettle("btnSave")
        host.answerPermission(true)
        host.settle()
        assertEquals("Downloaded in download folder", ShadowToast.getTextOfLatestToast())
        val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "1012.pdf").readText(Charsets.ISO_8859_1)
        assertTrue(saved.startsWith("%PDF"))
        assertTrue(saved.contains("Payable within due date: Rs. 3,055"))
    }

    @Test
    fun failedSaveIsReported() {
        open("Download Bill")
        AppHost.server.forcedCodes["bills/1012.pdf"] = 500
        clickSettle("btnSave")
        host.answerPermission(true)
        host.settle()
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast())
    }
}
