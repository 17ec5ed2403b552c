/*
 * Holds the reply to a complaint submission in the same shape as the history response. Its data is
 * an untyped List<Any>, so Gson builds the entries as generic maps, lists or primitives.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.complain.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SubmitComplainModel {


 // Common Models -------------------------------------------------------------------------------------------------------------

 @Expose
 @SerializedName("code")
 var code: Int? = null
 @Expose
 @SerializedName("data")
 var data: List<Any>? = null
 @Expose
 @SerializedName("message")
 var message: String? = null
 @Expose
 @SerializedName("status")
 var status: Boolean? = null

 var error : String = "no"
 // ------------------------------------------------------------------------------------------------------------------------

}
