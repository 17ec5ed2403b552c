package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.aboutsscgc.models

/**
 * Gson reply of the about page; description is HTML. error is app-only ("Yes" on a failed call).
 */
class AboutModel {
    var code: Int? = null
    var status: Boolean? = null
    var data: Data? = null
    var error: String = "no"

    class Data {
        var image: String? = null
        var title: String? = null
        var description: String? = null
    }
}
