package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.menu.help

/**
 * Gson reply of the help topics, also used for the contact-us reply. error is app-only.
 */
class HelpModel {
    var code: Int? = null
    var status: Boolean? = null
    var message: String? = null
    var data: List<Datum?>? = null
    var error: String = "no"

    class Datum {
        var title: String? = null
        var description: String? = null
    }
}
