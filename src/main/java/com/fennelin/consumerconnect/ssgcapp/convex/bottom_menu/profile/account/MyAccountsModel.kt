package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.profile.account

import com.google.gson.annotations.SerializedName

/**
 * Gson reply with one account's details. error is app-only ("Yes" on a failed call).
 */
class MyAccountsModel {
    var code: Int? = null
    var status: Boolean? = null
    var message: String? = null
    var data: Data? = null
    var error: String = "no"

    class Data {
        @SerializedName("customer_number")
        var customerNumber: String? = null
        @SerializedName("customer_class")
        var customerClass: String? = null
        @SerializedName("meter_no")
        var meterNo: String? = null
        @SerializedName("meter_reading")
        var meterReading: String? = null
    }
}
