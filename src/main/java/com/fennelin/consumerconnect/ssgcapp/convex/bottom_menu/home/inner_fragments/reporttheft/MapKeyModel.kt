package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.reporttheft

/**
 * Gson reply carrying the map service key. status is false when absent.
 */
class MapKeyModel {
    var code: Int? = null
    var status: Boolean = false
    var message: String? = null
    var data: Data? = null

    class Data {
        var map_key: String? = null
    }
}
