/*
 * Gson model of an order summary reply: the same message, status and code envelope, with data
 * holding an order_summary object and an instructions object, each mapped to its own inner class.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.billpayment

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class OrderSummaryModel {
    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("status")
    @Expose
    var status: Boolean? = null

    @SerializedName("code")
    @Expose
    var code: Int? = null

    /**
     * This field is not annotated and starts as "no".
     */
    var error: String = "no"

    @SerializedName("data")
    @Expose
    var data: Data? = null

    inner class Data {
        @SerializedName("order_summary")
        @Expose
        var orderSummary: OrderSummary? = null

        @SerializedName("instructions")
        @Expose
        var instructions: Instructions? = null

    }

    /**
     * amount is kept as the string the server sends, so the caller shows or parses it.
     */
    inner class OrderSummary {
        @SerializedName("order_number")
        @Expose
        var orderNumber: String? = null

        @SerializedName("amount")
        @Expose
        var amount: String? = null

        @SerializedName("customer_number")
        @Expose
        var customerNumber: String? = null

        @SerializedName("store_name")
        @Expose
        var storeName: String? = null

    }

    /**
     * Exactly three step keys are read; Gson ignores any further steps in the JSON.
     */
    inner class Instructions {
        @SerializedName("step_1")
        @Expose
        var step1: String? = null

        @SerializedName("step_2")
        @Expose
        var step2: String? = null

        @SerializedName("step_3")
        @Expose
        var step3: String? = null

    }
}
