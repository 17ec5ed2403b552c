/*
 * Gson model of a bill payment reply: a message, status and code envelope around a Data object
 * that holds one bill record. Each @SerializedName maps a snake_case JSON key to a camelCase
 * property, and each annotated property stays null when its key is absent.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.billpayment

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class BillPaymentModel {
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
     * This field has no annotation and starts as "no". With a plain Gson() instance, a JSON key
     * named error would still fill it.
     */
    var error: String = "no"

    @SerializedName("data")
    @Expose
    var data: Data? = null

    /**
     * This class sits under the data key, and Gson skips any JSON key here that has no matching
     * property.
     */
    inner class Data {
        @SerializedName("id")
        @Expose
        var id: Int? = null

        @SerializedName("customer_number")
        @Expose
        var customerNumber: String? = null

        @SerializedName("meter_number")
        @Expose
        var meterNumber: String? = null

        /**
         * Money values arrive as strings and are not converted here, so callers must parse them
         * before doing arithmetic.
         */
        @SerializedName("due_amount")
        @Expose
        var dueAmount: String? = null

        @SerializedName("current_charges")
        @Expose
        var currentCharges: String? = null

        @SerializedName("lps")
        @Expose
        var lps: String? = null

        @SerializedName("after_due_amount")
        @Expose
        var afterDueAmount: String? = null

        @SerializedName("previous_balance")
        @Expose
        var previousBalance: String? = null

        /**
         * Dates and timestamps are plain strings, in whatever format the server sends.
         */
        @SerializedName("due_date")
        @Expose
        var dueDate: String? = null

        @SerializedName("billing_month")
        @Expose
        var billingMonth: String? = null

        @SerializedName("issue_date")
        @Expose
        var issueDate: String? = null

        @SerializedName("insert_datetime")
        @Expose
        var insertDatetime: String? = null

        /**
         * Status-like flags such as this one, is_paid and is_notified are Ints and stay null when
         * absent.
         */
        @SerializedName("bill_status")
        @Expose
        var billStatus: Int? = null

        @SerializedName("customer_class")
        @Expose
        var customerClass: String? = null

        @SerializedName("daysleft")
        @Expose
        var daysleft: String? = null

        @SerializedName("file_path")
        @Expose
        var filePath: String? = null

        @SerializedName("is_paid")
        @Expose
        var isPaid: Int? = null

        @SerializedName("bill_id")
        @Expose
        var billId: String? = null

        @SerializedName("prout_batch_number")
        @Expose
        var proutBatchNumber: Int? = null

        @SerializedName("cm")
        @Expose
        var cm: String? = null

        @SerializedName("title")
        @Expose
        var title: String? = null

        @SerializedName("is_notified")
        @Expose
        var isNotified: Int? = null

        @SerializedName("created_at")
        @Expose
        var createdAt: String? = null

        @SerializedName("updated_at")
        @Expose
        var updatedAt: String? = null

    }
}
