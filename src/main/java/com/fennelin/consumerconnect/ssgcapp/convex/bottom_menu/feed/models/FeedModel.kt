package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.feed.models

/**
 * Gson reply with the news feed. error is app-only ("Yes" on a failed call).
 */
class FeedModel {
    var code: Int? = null
    var status: Boolean? = null
    var data: List<Data>? = null
    var error: String = "no"

    class Data {
        var title: String? = null
        var image: String? = null
        var description: String? = null
    }
}
