package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.billpayment

/**
 * Gson reply of the mobile-account payment request. data is only logged. error is app-only.
 */
class SubmitEasyPaisaFormModel {
    var code: Int? = null
    var status: Boolean? = null
    var message: String? = null
    var data: Any? = null
    var error: String = "no"
}
