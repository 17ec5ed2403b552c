package com.fennelin.consumerconnect.ssgcapp.convex.base_classes.models

/**
 * Gson reply listing the mobile network names. error is app-only ("Yes" on a failed call).
 */
class TelcosModel {
    var code: Int? = null
    var status: Boolean? = null
    var data: List<String>? = null
    var error: String = "no"
}
