package com.fennelin.consumerconnect.ssgcapp.convex.api_connection

import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Suppress("SpellCheckingInspection")
class EncryptModel : Serializable {
    /**
     * JvmName keeps the Java accessors as geteData/seteData, not getEData/setEData.
     */
    @SerializedName("eData")
    @get:JvmName("geteData")
    @set:JvmName("seteData")
    var eData: String? = null
}
