package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.profile

/**
 * Gson reply of the account deactivation call. error is app-only ("Yes" on a failed call).
 */
class DeactiveAccountModel {
    var code: Int? = null
    var status: Boolean? = null
    var message: String? = null
    var data: Any? = null
    var error: String = "no"
}
