/*
 * Maps a JSON envelope of data, message, code and status onto Kotlin properties through Gson, with
 * the nested Data class holding one domestic connection application record: applicant, premises,
 * meter, zone and timestamp fields. Gson fills each property by its SerializedName key, so the
 * Kotlin names can differ from the JSON ones. Every mapped property is nullable and starts null,
 * so any key the JSON lacks simply stays null.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.connections.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DomesticConnectionSubmitModel {

    @SerializedName("data")
    @Expose
    var data: Data? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("code")
    @Expose
    var code: Int? = null

    @SerializedName("status")
    @Expose
    var status: Boolean? = null

    /**
     * Has neither SerializedName nor Expose, so a Gson instance that requires Expose skips it;
     * otherwise Gson reads and writes it under the key error. It starts as "no" whenever the model
     * is built through its constructor.
     */
    var error = "no"

    /**
     * Declared inner, so each Data instance holds a reference to an enclosing
     * DomesticConnectionSubmitModel.
     */
    inner class Data {

        @SerializedName("id")
        @Expose
        var id: Int? = null

        @SerializedName("customer_id")
        @Expose
        var customerId:String? = null

        @SerializedName("customer_no")
        @Expose
        var customerNo:String? = null

        @SerializedName("zone_id")
        @Expose
        var zoneId:Int? = null

        @SerializedName("region_name")
        @Expose
        var regionName:String? = null

        @SerializedName("region_email")
        @Expose
        var regionEmail:String? = null

        @SerializedName("requested_by")
        @Expose
        var requestedBy:String? = null

        @SerializedName("applicant_name")
        @Expose
        var applicantName:String? = null

        @SerializedName("cnic_no")
        @Expose
        var cnicNo:String? = null

        @SerializedName("address")
        @Expose
        var address:String? = null

        /**
         * Counts such as floors, units and meters are kept as strings, so callers must parse them
         * before doing any arithmetic.
         */
        @SerializedName("no_of_floors")
        @Expose
        var noOfFloors:String? = null

        @SerializedName("contact")
        @Expose
        var contact:String? = null

        @SerializedName("meter_no")
        @Expose
        var meterNo:String? = null

        @SerializedName("telco")
        @Expose
        var telco:String? = null

        @SerializedName("email")
        @Expose
        var email:String? = null

        @SerializedName("premises_type")
        @Expose
        var premisesType:String? = null

        @SerializedName("no_gas_con_req")
        @Expose
        var noGasConReq:String? = null

        @SerializedName("no_of_units")
        @Expose
        var noOfUnits:String? = null

        @SerializedName("no_of_gas_meters_already_installed")
        @Expose
        var noOfGasMetersAlreadyInstalled:String? = null

        @SerializedName("attachment_1")
        @Expose
        var attachment1:String? = null

        @SerializedName("relation")
        @Expose
        var relation:String? = null

        @SerializedName("plot_size")
        @Expose
        var plotSize:String? = null

        @SerializedName("upload_type")
        @Expose
        var uploadType:String? = null

        @SerializedName("outstanding")
        @Expose
        var outstanding:String? = null

        @SerializedName("application_date")
        @Expose
        var applicationDate:String? = null

        /**
         * Kotlin would name these accessors getCCode and setCCode; the JvmName annotations make
         * them getcCode and setcCode on the JVM, so Java callers must use those names.
         */
        @SerializedName("c_code")
        @Expose
        @get:JvmName("getcCode")
        @set:JvmName("setcCode")
        var cCode:String? = null

        @SerializedName("created_at")
        @Expose
        var createdAt:String? = null

        @SerializedName("updated_at")
        @Expose
        var updatedAt:String? = null


    }
}
