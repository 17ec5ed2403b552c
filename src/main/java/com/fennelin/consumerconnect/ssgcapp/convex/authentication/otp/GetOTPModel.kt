/*
 * Holds the parsed server reply for an OTP request, with Gson mapping each JSON key to the field
 * named in its @SerializedName. The top level has the code, message, status, the email-exists
 * flag, terms and privacy text, and a data object. That object holds the customer record, mobile
 * number, OTP code, expiry and an error list. Every mapped field is nullable, so a key that is
 * absent from the reply leaves its field null.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.authentication.otp

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetOTPModel {


    @SerializedName("code")
    @Expose
    var code: Int? = null
    @SerializedName("message")
    @Expose
    var message: String? = null
    @SerializedName("status")
    @Expose
    var status: Boolean? = null
    @SerializedName("is_customer_email_exists")
    @Expose
    var is_customer_email_exists: Boolean? = null
    @SerializedName("data")
    @Expose
    var data: Datum? = null
    var error:String =  "no"

    @SerializedName("terms_of_use")
    @Expose
    var terms_of_use: String? = null
    @SerializedName("privacy_policy")
    @Expose
    var privacy_policy: String? = null

    inner class Customer {

        @SerializedName("id")
        @Expose
        var id: Int? = null
        @SerializedName("first_name")
        @Expose
        var firstName: String? = null
        @SerializedName("last_name")
        @Expose
        var lastName: String? = null
        @SerializedName("cnic")
        @Expose
        var cnic: String? = null
        @SerializedName("email")
        @Expose
        var email: String? = null
        @SerializedName("customer_number")
        @Expose
        var customerNumber: String? = null
        @SerializedName("mobile_number")
        @Expose
        var mobileNumber: String? = null
        @SerializedName("telco")
        @Expose
        var telco: String? = null
        @SerializedName("address")
        @Expose
        var address: String? = null
        @SerializedName("profile_image_path")
        @Expose
        var profileImagePath: String? = null
        @SerializedName("device_protocol")
        @Expose
        var deviceProtocol: String? = null
        @SerializedName("device_token")
        @Expose
        var deviceToken: String? = null
        @SerializedName("otp")
        @Expose
        var otp: String? = null
        @SerializedName("password")
        @Expose
        var password: String? = null
        @SerializedName("status")
        @Expose
        var status: Int? = null
        @SerializedName("otp_expired_at")
        @Expose
        var otpExpiredAt: Any? = null
        @SerializedName("created_at")
        @Expose
        var createdAt: String? = null
        @SerializedName("updated_at")
        @Expose
        var updatedAt: String? = null

    }

    inner class Datum {

        @SerializedName("customer")
        @Expose
        var customer: Customer? = null
        @SerializedName("mobile_number")
        @Expose
        var mobileNumber: String? = null
        @SerializedName("otp_code")
        @Expose
        var otpCode: Int? = null
        @SerializedName("expired_at")
        @Expose
        var expiredAt: String? = null
        @SerializedName("errors")
        @Expose
        var errorList: List<String>? = null

    }

}
