/*
 * Gson copies each response's eData JSON field into this holder and ignores every other field.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.api_connection

import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Suppress("SpellCheckingInspection")
class EncryptModel : Serializable {
    @SerializedName("eData")
    var eData: String? = null

    fun geteData(): String? = eData
}
