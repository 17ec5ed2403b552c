package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.media.models

/**
 * Gson reply of the media gallery. error is app-only ("Yes" on a failed call).
 */
class MediaModel {
    var code: Int? = null
    var status: Boolean? = null
    var data: List<Data?>? = null
    var error: String = "no"

    class Data {
        var title: String? = null
        var image: String? = null
    }
}
