package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.reportleakage

/**
 * Gson reply of a leakage report. error is app-only ("Yes" on a failed call).
 */
class LeakageReportModel {
    var code: Int? = null
    var status: Boolean? = null
    var message: String? = null
    var data: Any? = null
    var error: String? = "no"
}
