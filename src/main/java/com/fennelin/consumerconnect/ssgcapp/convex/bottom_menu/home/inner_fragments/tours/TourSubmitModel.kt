package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.tours

/**
 * Gson reply of a tour request. data is only logged. error is app-only.
 */
class TourSubmitModel {
    var code: Int? = null
    var status: Boolean? = null
    var message: String? = null
    var data: Any? = null
    var error: String = "no"
}
