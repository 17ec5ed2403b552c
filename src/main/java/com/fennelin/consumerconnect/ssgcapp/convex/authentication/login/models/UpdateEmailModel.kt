package com.fennelin.consumerconnect.ssgcapp.convex.authentication.login.models

/**
 * Gson reply of the update-email call. error is app-only and stays "no" unless a failed call sets
 * it to "Yes".
 */
class UpdateEmailModel {
    var code: Int? = null
    var status: Boolean? = null
    var message: String? = null
    var data: Data? = null
    var error: String = "no"

    class Data {
        var email: String? = null
    }
}
