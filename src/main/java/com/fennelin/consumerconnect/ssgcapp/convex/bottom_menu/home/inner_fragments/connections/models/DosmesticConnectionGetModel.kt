/*
 * Maps a JSON envelope whose Data part carries the option lists for a domestic connection form:
 * zones and relations as id-name objects, and telcos, unit counts, floor counts, meter counts,
 * premises types, connection counts and plot sizes as plain string lists, plus one image string.
 * Gson fills each property by its SerializedName key and leaves any missing list null rather than
 * empty.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.connections.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DosmesticConnectionGetModel {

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

    var error = "no"

    inner class Data {
        @SerializedName("zones")
        @Expose
        var zones: MutableList<Zone>? = null

        @SerializedName("relations")
        @Expose
        var relations: MutableList<Relations>? = null

        @SerializedName("telcos")
        @Expose
        var telcos: MutableList<String>? = null

        @SerializedName("number_of_units")
        @Expose
        var numberOfUnits: MutableList<String>? = null

        @SerializedName("number_of_floors")
        @Expose
        var numberOfFloors: MutableList<String>? = null

        @SerializedName("number_of_gas_meters")
        @Expose
        var numberOfGasMeters: MutableList<String>? = null

        @SerializedName("image")
        @Expose
         var image: String? = null


        @SerializedName("premises_types")
        @Expose
        var premisesTypes: MutableList<String>? = null

        @SerializedName("number_of_gas_connections_required")
        @Expose
        var numberOfGasConnectionsRequired: MutableList<String>? = null

        @SerializedName("plotsize")
        @Expose
        var plotsize: MutableList<String>? = null
    }

    /**
     * Zone and Relations are plain nested classes, unlike the inner Data, so they need no
     * enclosing instance.
     */
    class Zone {

        @SerializedName("id")
        @Expose
        var id: String? = null

        @SerializedName("name")
        @Expose
        var name: String? = null

        /**
         * Returns only the name, so code that renders items through toString, such as a list
         * adapter, shows the name; a null name renders as the text null.
         */
        override fun toString(): String {
            return name.toString()
        }

    }

    class Relations {
        @SerializedName("id")
        @Expose
        var id: String? = null

        @SerializedName("name")
        @Expose
        var name: String? = null
        /**
         * Renders the same way as Zone: the name, or the text null when the name is missing.
         */
        override fun toString(): String {
            return name.toString()
        }

    }
}
