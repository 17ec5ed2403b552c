/*
 * Holds one bill-download response: Gson fills status, code, message and the nested title and file
 * path, while error defaults to "no" and PDFViewerViewModel sets it to "Yes" on failure.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.pdfview_download.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DownloadBillModel {

    var error: String = "no" //default error

    @SerializedName("status")
    @Expose
    var status: Boolean? = null

    @SerializedName("code")
    @Expose
    var code: Int? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("data")
    @Expose
    var data: Datum? = null

    inner class Datum {

        @SerializedName("title")
        @Expose
        var title: String? = null

        /**
         * The JSON key file_path lands here, so readers use billUrl to reach the bill file.
         */
        @SerializedName("file_path")
        @Expose
        var billUrl: String? = null

    }

}
