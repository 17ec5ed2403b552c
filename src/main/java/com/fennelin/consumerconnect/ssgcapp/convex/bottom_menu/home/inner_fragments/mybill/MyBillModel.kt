/*
 * Holds one bill response as decoded by Gson: each property gets the JSON key named in its
 * @SerializedName, and the array under "data" becomes a list of Datum entries, one per bill
 * record. Amounts, dates and meter values stay as the strings received, so any arithmetic or
 * formatting is up to the reader. The error field is not one of the mapped keys and acts as a
 * local status flag.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.mybill

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MyBillModel {
    @Expose
    @SerializedName("code")
    var code: Int? = null

    @Expose
    @SerializedName("status")
    var status: Boolean? = null

    @Expose
    @SerializedName("message")
    var message: String? = null

    @Expose
    @SerializedName("from_year")
    var fromYear: String? = null

    @Expose
    @SerializedName("to_year")
    var toYear: String? = null

    @Expose
    @SerializedName("data")
    var data: List<Datum?>? = null
    /**
     * Defaults to "no" and is set to "Yes" by the view model on every failure path, so the two
     * values differ in case as well as in word.
     */
    var error = "no"

    /**
     * Declared inner, so code that builds one needs an outer MyBillModel instance, as in
     * MyBillModel().Datum().
     */
    inner class Datum {
        @Expose
        @SerializedName("id")
        var id: Int? = null

        @Expose
        @SerializedName("lps")
        var lps: String? = null

        @Expose
        @SerializedName("updated_at")
        var updatedAt: String? = null

        @Expose
        @SerializedName("created_at")
        var createdAt: String? = null

        @Expose
        @SerializedName("insert_datetime")
        var insertDatetime: String? = null

        @Expose
        @SerializedName("prout_batch_number")
        var proutBatchNumber: Int? = null

        @Expose
        @SerializedName("after_due_amount")
        var afterDueAmount: String? = null

        @Expose
        @SerializedName("due_amount")
        var dueAmount: String? = null

        @Expose
        @SerializedName("due_date")
        var dueDate: String? = null

        @Expose
        @SerializedName("meter_number")
        var meterNumber: String? = null

        @Expose
        @SerializedName("customer_class")
        var customerClass: String? = null

        @Expose
        @SerializedName("cm")
        var cm: String? = null

        @Expose
        @SerializedName("previous_balance")
        var previousBalance: String? = null

        @Expose
        @SerializedName("customer_number")
        var customerNumber: String? = null

        @Expose
        @SerializedName("issue_date")
        var issueDate: String? = null

        @Expose
        @SerializedName("bill_id")
        var billId: String? = null

        @Expose
        @SerializedName("billing_month")
        var billingMonth: String? = null

        /**
         * The private setter means Kotlin code outside Datum can only read dm; Gson still fills it
         * because it writes the field by reflection.
         */
        @SerializedName("dm")
        @Expose
        var dm: String? = null
            private set
    }
}
