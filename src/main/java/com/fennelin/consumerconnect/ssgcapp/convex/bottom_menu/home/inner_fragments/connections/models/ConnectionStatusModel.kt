package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.connections.models

/**
 * Gson reply of the new-connection status lookup; data.message describes the application's
 * state. error is app-only ("Yes" on a failed call).
 */
class ConnectionStatusModel {
    var code: Int? = null
    var status: Boolean? = null
    var message: String? = null
    var data: Data? = null
    var error: String = "no"

    class Data {
        var message: String? = null
    }
}
