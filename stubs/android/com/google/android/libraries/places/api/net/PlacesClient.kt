// Stand-in for the Google Places SDK's client, requests and responses: the real SDK answers from
// Google's servers, which cannot be had here. This client searches the small list of places below.
package com.google.android.libraries.places.api.net

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.Place
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/**
 * Answers at once from a fixed list of twelve places, not from Google's servers; the session token
 * rides on the request but is never read here, unlike the real SDK, which uses it to group
 * requests into one session.
 */
class FindAutocompletePredictionsRequest private constructor(val query: String, val sessionToken: AutocompleteSessionToken?) {
    class Builder internal constructor() {
        private var text = ""
        private var token: AutocompleteSessionToken? = null

        fun setQuery(query: String?) = apply { text = query.orEmpty() }
        fun setSessionToken(sessionToken: AutocompleteSessionToken?) = apply { token = sessionToken }
        fun build() = FindAutocompletePredictionsRequest(text, token)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}

class FindAutocompletePredictionsResponse internal constructor(val autocompletePredictions: List<AutocompletePrediction>)

class FetchPlaceRequest private constructor(val placeId: String, val placeFields: List<Place.Field>) {
    companion object {
        @JvmStatic
        fun newInstance(placeId: String, placeFields: List<Place.Field>) = FetchPlaceRequest(placeId, placeFields)
    }
}

class FetchPlaceResponse internal constructor(val place: Place)

/** Answers at once from PLACES; listeners added without an executor run on the main thread. */
class PlacesClient internal constructor() {
    private class Entry(val id: String, val name: String, val address: String, val lat: Double, val lng: Double)

    /** Places whose name or address contains the query, ignoring case. */
    fun findAutocompletePredictions(request: FindAutocompletePredictionsRequest): Task<FindAutocompletePredictionsResponse> {
        val q = request.query.trim()
        /**
         * A blank query finds nothing, and a place matches by a plain case-insensitive substring
         * test on its name or address, with no ranking.
         */
        val found = PLACES.filter { q.isNotEmpty() && (it.name.contains(q, true) || it.address.contains(q, true)) }
        return Tasks.forResult(FindAutocompletePredictionsResponse(found.map { AutocompletePrediction(it.id, it.name, it.address, q) }))
    }

    /** The place with the fields asked for; fails with an ApiException for an unknown id. */
    fun fetchPlace(request: FetchPlaceRequest): Task<FetchPlaceResponse> {
        val e = PLACES.find { it.id == request.placeId }
            ?: return Tasks.forException(ApiException(Status(CommonStatusCodes.ERROR, "NOT_FOUND: ${request.placeId}")))
        val fields = request.placeFields
        return Tasks.forResult(FetchPlaceResponse(Place(
            e.id.takeIf { Place.Field.ID in fields },
            LatLng(e.lat, e.lng).takeIf { Place.Field.LAT_LNG in fields }
        )))
    }

    private companion object {
        val PLACES = """
            Quaid-e-Azam Mausoleum|M.A. Jinnah Road, Jamshed Town, Karachi|24.8753|67.0400
            Frere Hall|Abdullah Haroon Road, Saddar, Karachi|24.8475|67.0331
            Empress Market|Preedy Street, Saddar, Karachi|24.8606|67.0298
            Clifton Beach|Sea View, Clifton, Karachi|24.7947|67.0422
            Dolmen Mall Clifton|Marine Drive, Block 4 Clifton, Karachi|24.8016|67.0297
            Karachi Zoo|Nishtar Road, Garden East, Karachi|24.8758|67.0252
            Port Grand|Native Jetty Bridge, Kemari, Karachi|24.8433|66.9911
            National Stadium|Stadium Road, Gulshan-e-Iqbal, Karachi|24.8920|67.0648
            University of Karachi|University Road, Gulshan-e-Iqbal, Karachi|24.9420|67.1146
            Lucky One Mall|Rashid Minhas Road, Gulshan-e-Iqbal, Karachi|24.9325|67.0873
            Jinnah International Airport|Airport Road, Shahrah-e-Faisal, Karachi|24.9065|67.1608
            Karachi Cantonment Station|Dr. Daud Pota Road, Saddar, Karachi|24.8436|67.0414
        """.trimIndent().lines().mapIndexed { i, line ->
            val (name, address, lat, lng) = line.split('|')
            Entry("karachi-${i + 1}", name, address, lat.toDouble(), lng.toDouble())
        }
    }
}
