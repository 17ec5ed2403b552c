/*
 * Checks the bill PDF screen opened from the home tile. The viewer shows the rendered page count.
 * With the storage permission granted, btnSave writes the file to the public Downloads directory,
 * named after the bill number, and toasts the outcome. The second test collects every paused
 * AsyncTask runnable in a list. The screen can then be left, or the download made to fail, while
 * work is still pending, and finish() runs the queue in order and settles.
 */
package com.fennelin.consumerconnect.ssgcapp.bills

import android.os.Environment
import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.pdfview_download.PDFViewerAndDownloaderFragment
import com.fennelin.consumerconnect.ssgcapp.host.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The latest bill's PDF, made by the server from the bill, shown and saved to Downloads. */
@RunWith(RobolectricTestRunner::class)
class BillPdfTest : BillScreens() {
    @Test
    fun billPdfShowsAndSavesToDownloads() {
        open("Download Bill")
        assertTrue(host.report(), host.fragment() is PDFViewerAndDownloaderFragment)
        assertEquals("1 pages", text("pdfView"))
        clickSettle("btnSave")
        host.answerPermission(true)
        host.settle()
        assertEquals("Downloaded in download folder", ShadowToast.getTextOfLatestToast())
        // ISO-8859-1 maps each byte to one char, so the file's text can be searched with no
        // decoding error.
        val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "1012.pdf").readText(Charsets.ISO_8859_1)
        assertTrue(saved.startsWith("%PDF"))
        assertTrue(saved.contains("Payable within due date: Rs. 3,055"))
    }

    /** The PDF's and the download's background work runs only when finish() lets it. */
    @Test
    fun leavingBeforeThePdfOrItsDownloadEndsAndAFailedDownloadIsTold() {
        val waiting = mutableListOf<Runnable>()
        ShadowPausedAsyncTask.overrideExecutor { waiting += it }
        fun finish() { while (waiting.isNotEmpty()) waiting.removeAt(0).run(); host.settle() }
        open("Download Bill")
        host.back()
        finish()
        host.tap("Download Bill")
        host.settle()
        finish()
        assertEquals("1 pages", text("pdfView"))
        // A forced 500 on the file's path turns the next download into the failure toast.
        AppHost.server.forcedCodes["bills/1012.pdf"] = 500
        clickSettle("btnSave")
        host.answerPermission(true)
        host.settle()
        finish()
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast())
        AppHost.server.forcedCodes.clear()
        clickSettle("btnSave")
        host.back()
        host.back()
        finish()
        assertEquals("Downloaded in download folder", ShadowToast.getTextOfLatestToast())
    }
}
