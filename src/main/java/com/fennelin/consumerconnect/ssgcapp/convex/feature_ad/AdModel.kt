package com.fennelin.consumerconnect.ssgcapp.convex.feature_ad

import com.google.gson.annotations.SerializedName

/**
 * Gson reply with the ad to show at start; file_type is "banner" or "video". error is app-only.
 */
class AdModel {
    var code: Int? = null
    var status: Boolean? = null
    var data: Data? = null
    var error: String = "no"

    class Data {
        @SerializedName("file_url")
        var fileUrl: String? = null
        @SerializedName("btn_link")
        var btnLink: String? = null
        @SerializedName("skip_timer")
        var skipTimer: String? = null
        @SerializedName("file_type")
        var fileType: String? = null
    }
}
