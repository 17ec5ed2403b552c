// Stand-in for the Google Places SDK's model classes (Place, AutocompletePrediction,
// AutocompleteSessionToken): the real SDK answers from Google's servers, which cannot be had here.
package com.google.android.libraries.places.api.model

import android.text.SpannableString
import android.text.Spanned
import android.text.style.CharacterStyle
import com.google.android.gms.maps.model.LatLng
import java.util.UUID

/** A place with the fields that were asked for (others are null). */
class Place internal constructor(val id: String?, val latLng: LatLng?) {
    enum class Field { ID, LAT_LNG }
}

class AutocompleteSessionToken private constructor(private val id: UUID) {
    override fun toString() = id.toString()

    companion object {
        @JvmStatic
        fun newInstance() = AutocompleteSessionToken(UUID.randomUUID())
    }
}

/** A place found for a query: its name (primary) and address (secondary). */
class AutocompletePrediction internal constructor(
    val placeId: String,
    private val primary: String,
    private val secondary: String,
    private val query: String
) {
    fun getPrimaryText(matchStyle: CharacterStyle?) = styled(primary, matchStyle)
    fun getSecondaryText(matchStyle: CharacterStyle?) = styled(secondary, matchStyle)

    /** The text, with matchStyle over the part that matched the query. */
    private fun styled(text: String, style: CharacterStyle?) = SpannableString(text).apply {
        val at = text.indexOf(query, ignoreCase = true)
        if (style != null && at >= 0 && query.isNotEmpty())
            setSpan(CharacterStyle.wrap(style), at, at + query.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
