package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.centers.models

/**
 * Gson reply listing customer centres or CNG stations. data is never null: an absent key keeps
 * the empty list. error is app-only ("Yes" on a failed call).
 */
class CenterModel {
    var code: Int? = null
    var status: Boolean? = null
    var data: MutableList<Data> = ArrayList()
    var error: String = "no"

    /** One place; lat and long are decimal degrees as text. */
    inner class Data {
        var name: String? = null
        var address: String? = null
        var lat: String? = null
        var long: String? = null
    }
}
