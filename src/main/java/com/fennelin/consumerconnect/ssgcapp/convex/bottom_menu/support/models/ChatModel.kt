package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.support.models

import com.google.gson.annotations.SerializedName

/**
 * Gson reply of the support chat calls. from tells which messages were asked for ("all" or
 * "support"). error is app-only ("Yes" on a failed call).
 */
class ChatModel {
    var code: Int? = null
    var status: Boolean? = null
    var message: String? = null
    var from: String? = null
    var data: List<Datum>? = null
    var error: String = "no"

    /** One message; from is "app" or "support", created_at is yyyy-MM-dd'T'HH:mm:ss.SSS'Z'. */
    class Datum {
        var message: String? = null
        var attachment: String? = null
        @SerializedName("created_at")
        var createdAt: String? = null
        var from: String? = null
    }
}
