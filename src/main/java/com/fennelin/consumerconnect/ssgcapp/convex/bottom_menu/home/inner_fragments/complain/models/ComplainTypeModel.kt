package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.complain.models

/**
 * Gson reply listing complaint types or the sub-types of one type. error is app-only.
 */
class ComplainTypeModel {
    var code: Int? = null
    var status: Boolean? = null
    var data: List<Data>? = null
    var error: String = "no"

    class Data {
        var id: Int? = null
        var name: String? = null
        var image: String? = null
    }
}
