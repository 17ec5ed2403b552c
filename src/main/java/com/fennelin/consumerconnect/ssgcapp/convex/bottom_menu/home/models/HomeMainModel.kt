package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.models

import com.google.gson.annotations.SerializedName

/**
 * Gson reply of the home screen: menu tiles, bill cards, dynamic sections and social links.
 * error is app-only ("Yes" on a failed call).
 */
class HomeMainModel {
    var code: Int? = null
    var status: Boolean? = null
    var helpline: String? = null
    var data: Data? = null
    var error: String = "no"

    class Data {
        var socialicons: List<SocialIcon>? = null
        var menu: List<Menu>? = null
        var cards: List<Card>? = null
        var sections: List<Section>? = null
    }

    class SocialIcon {
        var url: String? = null
    }

    /** A menu tile; id picks the screen it opens. */
    class Menu {
        var id: String? = null
        var text: String? = null
        var image: String? = null
    }

    /** A bill card; values are shown as sent. color "red" marks a rise. */
    class Card {
        var title: String? = null
        @SerializedName("due_amount")
        var dueAmount: String? = null
        @SerializedName("due_date")
        var dueDate: String? = null
        var unit: String? = null
        var percentage: String? = null
        var avg: String? = null
        var color: String? = null
    }

    /** A dynamic section; type is single-btn, double-btn or single-text-field. */
    inner class Section {
        var id: String? = null
        var type: String? = null
        var image: String? = null
        var title: String? = null
        var excerpt: String? = null
        var btn1: String? = null
        var btn2: String? = null
        @SerializedName("btn1_action")
        var btn1Action: String? = null
        @SerializedName("btn2_action")
        var btn2Action: String? = null
        @SerializedName("text_field")
        var textField: String? = null
        var innersecion: List<Section>? = null
    }
}
