/*
 * Feeds a dropdown with Google Places autocomplete predictions and turns a tapped row into
 * coordinates. The Filter's performFiltering calls getPredictions on a worker thread, which blocks
 * on findAutocompletePredictions and builds PlaceAutocomplete rows. publishResults then swaps
 * mResultList and notifies the view, so getView redraws. getView bolds the part of each title as
 * long as the last query, which getPredictions stores in count. It also attaches a click handler
 * that fetches the place's ID and LAT_LNG and reports the result to the listener set through
 * setOnItemClick; with no listener set, results are dropped.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.helper

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.Tasks
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FetchPlaceResponse
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.PlacesClient
import com.fennelin.consumerconnect.ssgcapp.R
import java.util.ArrayList
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * resource is inflated per row and must contain views with ids place_area and place_address.
 */
class PlacesAutoCompleteAdapter(
    var context: Activity,
    var resource: Int
) : ArrayAdapter<PlacesAutoCompleteAdapter.PlaceAutocomplete>(context, resource), Filterable {
    private var mListener: OnItemClickListener? = null
    private val placesClient: PlacesClient = Places.createClient(context)
    /**
     * Rows shown by getView, getCount and getItem; publishResults replaces the whole list rather
     * than editing it.
     */
    private var mResultList: ArrayList<PlaceAutocomplete?>? = ArrayList()
    /**
     * Length of the last query, written by getPredictions and used by getView as the end of the
     * bold span.
     */
    var count: Int? = 0
    @SuppressLint("SetTextI18n")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var mconvertView = convertView
        val holder: ViewHolder
        if (mconvertView == null) {
            mconvertView = LayoutInflater.from(context).inflate(resource, null, true)
            holder = ViewHolder()

            holder.place_area = mconvertView.findViewById(R.id.place_area)
            holder.place_address = mconvertView.findViewById(R.id.place_address)
            // The holder is stored on the row so recycled rows skip the findViewById lookups.
            mconvertView.tag = holder
        } else {
            holder = mconvertView.tag as ViewHolder
        }
        try {
            // setSpan throws IndexOutOfBoundsException when count is longer than the title, e.g.
            // query "Karachi Sea" (11) against title "Karachi" (7); the catch then shows the title
            // unbolded.
            val word = SpannableStringBuilder(mResultList?.get(position)?.title)
            // Bold the part of the title as long as the typed query
            count?.let { word.setSpan(StyleSpan(Typeface.BOLD), 0, it, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) }
            holder.place_area?.text = word
        } catch (e: IndexOutOfBoundsException) {
            holder.place_area?.text = mResultList?.get(position)?.title
        }
        holder.place_address?.text = mResultList?.get(position)?.description
        // The listener is replaced on every bind, so a recycled row fetches the place at its
        // current position.
        mconvertView?.setOnClickListener(View.OnClickListener {
            val placeFields = listOf(
                Place.Field.ID,
                Place.Field.LAT_LNG
            )
            val request = FetchPlaceRequest.newInstance(getItemById(position), placeFields)
            placesClient.fetchPlace(request).addOnSuccessListener { response: FetchPlaceResponse ->
                val place = response.place
                if (place != null) {
                    if (mListener != null) {
                        // Reports the fetched coordinates with the title and description shown in
                        // the tapped row.
                        mListener!!.onSuccess(
                            place.latLng,
                            "" + mResultList?.get(position)?.title,
                            ("" + mResultList?.get(position)?.description)
                        )
                    }
                }
            }.addOnFailureListener { exception: Exception ->
                if (exception is ApiException) {
                    // Only ApiException failures reach the listener; any other exception type is
                    // only dropped.
                    if (mListener != null) {
                        mListener!!.onError(exception.toString())
                    }
                    Log.e(TAG, "Place not found: " + exception.message)
                    val statusCode = exception.statusCode
                    //TODO: Handle error with given status code.
                }
            }

        })
        return mconvertView!!
    }

    override fun getCount(): Int {
        return mResultList?.size ?: 0
    }

    fun getItemById(position: Int): String {
        return mResultList?.get(position)?.placeId.toString()
    }

    override fun getItem(position: Int): PlaceAutocomplete {
        return mResultList?.get(position)!!
    }

    @SuppressLint("LogNotTimber")
    private fun getPredictions(constraint: CharSequence): ArrayList<PlaceAutocomplete?>? {
        // Records the query length before the request so getView can bold that many characters
        // once results are published.
        count = constraint.length
        Log.d("-------", "" + constraint.length)
        val resultList = ArrayList<PlaceAutocomplete?>()
        // Each query starts a new session token.
        val token = AutocompleteSessionToken.newInstance()
        val request : FindAutocompletePredictionsRequest
        request = FindAutocompletePredictionsRequest.builder()
            .setSessionToken(token)
            .setQuery(constraint.toString())
            .build()
        val autocompletePredictions = placesClient.findAutocompletePredictions(request)

        // This method should have been called off the main UI thread. Block and wait for at most 60s
        // for a result from the API.
        try {
            // Timeout, interruption and failure are only printed; isSuccessful below is then
            // false, so the method returns an empty list.
            Tasks.await(autocompletePredictions, 60, TimeUnit.SECONDS)
        } catch (e: ExecutionException) {
            e.printStackTrace()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        } catch (e: TimeoutException) {
            e.printStackTrace()
        }
        if (autocompletePredictions.isSuccessful) {
            val findAutocompletePredictionsResponse = autocompletePredictions.result
            if (findAutocompletePredictionsResponse != null) {
                // Primary text becomes the title and secondary text the description; passing null
                // to the getters applies no style spans.
                for (prediction: AutocompletePrediction in findAutocompletePredictionsResponse.autocompletePredictions) {
                    Log.i(TAG, prediction.placeId)
                    Log.i(TAG, prediction.getPrimaryText(null).toString())
                    resultList.add(PlaceAutocomplete(
                        prediction.placeId,
                        prediction.getPrimaryText(null).toString(),
                        prediction.getSecondaryText(null).toString())
                    )
                }
            }


        }
        return resultList
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Filter runs this on a background thread, which lets getPredictions block. A null
             * constraint returns empty results.
             */
            override fun performFiltering(constraint: CharSequence?): FilterResults? {
                val filterResults = FilterResults()
                if (constraint != null) {
                    try {
                        Log.d(TAG, "Before Prediction")
                        val resultList = getPredictions(constraint)
                        // An empty result makes index 0 throw. The catch then leaves filterResults
                        // at count 0 with no values, and publishResults shows an empty list.
                        Log.d(TAG, "After Prediction " + resultList!![0]!!.title)
                        if (resultList != null) {
                            filterResults.values = resultList
                            filterResults.count = resultList.size
                        }
                    } catch (ignored: Exception) {
                    }
                }
                return filterResults
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                try {
                    // The rows change here, on the main thread that draws them.
                    mResultList = results?.values as ArrayList<PlaceAutocomplete?>? ?: ArrayList()
                    // With rows present the list is refreshed; with none the dataset is marked
                    // invalid.
                    if (results!!.count > 0) {
                        notifyDataSetChanged()
                    } else {
                        notifyDataSetInvalidated()
                    }
                } catch (e: Exception) {
                }
            }
        }
    }

    fun setOnItemClick(listener: OnItemClickListener?) {
        mListener = listener
    }

    interface OnItemClickListener {
        fun onSuccess(latLng: LatLng?, title: String?, desc: String?)
        fun onError(error: String?)
    }

    /**
     * toString joins title and description with a comma, e.g. "Clifton" and "Karachi" give
     * "Clifton,Karachi".
     */
    inner class PlaceAutocomplete(
        var placeId: CharSequence,
        var title: CharSequence,
        var description: CharSequence
    ) {
        override fun toString(): String {
            return title.toString() + "," + description
        }

    }

    internal class ViewHolder {
        var place_area: TextView? = null
        var place_address: TextView? = null
    }

    companion object {
        private const val TAG = "PlaceArrayAdapter"
    }
}
