/*
 * Holds the parsed complaint-history response. Gson fills each top-level field from the JSON key
 * named in its @SerializedName, and each element of the data array becomes a Datum record. Nothing
 * here parses or validates values, and every JSON-mapped field stays null when its key is missing.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.complain.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ComplainHistoryModel {



 // Common Models -------------------------------------------------------------------------------------------------------------

 @Expose
 @SerializedName("code")
 var code: Int? = null
 @Expose
 @SerializedName("data")
 var data: List<Datum>? = null
 @Expose
 @SerializedName("message")
 var message: String? = null
 @Expose
 @SerializedName("status")
 var status: Boolean? = null
 @Expose
 @SerializedName("total_items")
 var totalItems: Int? = null


 var error : String = "no"
 // ------------------------------------------------------------------------------------------------------------------------



 // Model Classes --------------------------------------------------------------------------------------------------------------

 inner class  Datum {
  /**
   * The JvmName overrides make the Java accessors getcCode and setcCode instead of the default
   * getCCode and setCCode. Gson reads the field itself, so the JSON key stays c_code.
   */
  @Expose
  @SerializedName("c_code")
  @get:JvmName("getcCode")
  @set:JvmName("setcCode")
  var cCode: String? = null
  /**
   * The dates and timestamps below are kept as the raw strings the server sends, with no parsing
   * or format check.
   */
  @Expose
  @SerializedName("complaint_date")
  var complaintDate: String? = null
  @Expose
  @SerializedName("complaint_number")
  var complaintNumber: String? = null
  @Expose
  @SerializedName("complaint_source")
  var complaintSource: String? = null
  @Expose
  @SerializedName("complaint_status")
  var complaintStatus: String? = null
  @Expose
  @SerializedName("complaint_type")
  var complaintType: String? = null
  @Expose
  @SerializedName("complaint_type_name")
  var complaintTypeName: String? = null
  @Expose
  @SerializedName("complaint_phone")
  var complaint_phone: String? = null
  @Expose
  @SerializedName("created_at")
  var createdAt: String? = null
  @Expose
  @SerializedName("customer_id")
  var customerId: Int? = null
  @Expose
  @SerializedName("customer_number")
  var customerNumber: String? = null
  @Expose
  @SerializedName("description")
  var description: String? = null
  @Expose
  @SerializedName("id")
  var id: Int? = null
  @Expose
  @SerializedName("insert_datetime")
  var insertDatetime: String? = null
  @Expose
  @SerializedName("landmark")
  var landmark: String? = null
  @Expose
  @SerializedName("mobile_number")
  var mobileNumber: String? = null
  @Expose
  @SerializedName("remarks")
  var remarks: String? = null
  @Expose
  @SerializedName("status_updated_yn")
  var statusUpdatedYn: Int? = null
  @Expose
  @SerializedName("telco")
  var telco: String? = null
  @Expose
  @SerializedName("updated_at")
  var updatedAt: String? = null
  @Expose
  @SerializedName("updated_datetime")
  var updatedDatetime: String? = null

 }
 // --------------------------------------------------------------------------------------------------------------------------
}
