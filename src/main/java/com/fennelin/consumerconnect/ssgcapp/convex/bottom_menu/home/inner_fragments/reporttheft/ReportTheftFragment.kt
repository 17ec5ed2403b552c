/*
 * Shows a map on which the user picks the place for a theft report, then hands that point's
 * latitude, longitude and geocoded address to ReportTheftDetailFragment. The view model fetches a
 * map key from the server for Places, while the map is added in code and answers through
 * onMapReady. Once ready, the map shows a marker at the coordinates saved in ConfigurationPref,
 * and initLocation then tries to move it to the device's position. A place picked in the
 * autocomplete list, a long-press or a location fix each clears the map and sets the one marker.
 * The report button reads that marker, so the shared state is map, marker, searchedLocation and
 * tvLocation, and the location code needs onMapReady to have set map first.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.reporttheft

import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.content.res.Resources
import android.location.Geocoder
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.libraries.places.api.Places
import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.helper.AppUtils
import com.fennelin.consumerconnect.ssgcapp.convex.base_classes.BaseFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.MenuActivity
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.reporttheft.view_model.ReportTheftViewModel
import com.fennelin.consumerconnect.ssgcapp.convex.helper.CustomProgressDialogue
import com.fennelin.consumerconnect.ssgcapp.convex.helper.GenericViewModelFactory
import com.fennelin.consumerconnect.ssgcapp.convex.helper.GpsUtils
import com.fennelin.consumerconnect.ssgcapp.convex.helper.PlacesAutoCompleteAdapter

import java.util.Locale

/**
 * Implements OnMapReadyCallback so that getMapAsync in onViewCreated hands the GoogleMap back to
 * onMapReady in this class.
 */
class ReportTheftFragment : BaseFragment<ReportTheftViewModel>(), OnMapReadyCallback {


    var ivBack: ImageView? = null
    var tvLocation: AppCompatTextView? = null
    var btnReport: AppCompatButton? = null
    var mapFragment: SupportMapFragment? = null
    /**
     * Point last chosen by the prefs seed, a search pick or a device fix; a long-press moves only
     * the marker and leaves this value as it was.
     */
    var searchedLocation: LatLng? = null
    /**
     * The only marker on the map: every placement calls clear() before addMarker. It stays null
     * until onMapReady first sets it, and the report button reads its position.
     */
    var marker: Marker? = null
    /**
     * Written only by the report button just before they go into the bundle.
     */
    var lat = 0.0
    var lng = 0.0

    private var map: GoogleMap? = null
    /**
     * Coordinates of the latest device fix, from lastLocation or from the update callback.
     */
    private var wayLatitude = 0.0
    private var wayLongitude = 0.0
    /**
     * Appended to only in the continuous-update branch of the location callback.
     */
    private var stringBuilder: StringBuilder? = null
    /**
     * False, the starting value, means one fix and then stop; true means keep streaming updates
     * through requestLocationUpdates.
     */
    private var isContinue = false
    /**
     * Set from the GpsUtils callback in initLocation.
     */
    private var isGPS = false
    private var locationCallback: LocationCallback? = null
    private var mFusedLocationClient: FusedLocationProviderClient? = null
    private var locationRequest: LocationRequest? = null
    var ivCurrentLocation: ImageView? = null


    /**
     * Supplies search suggestions to acPlaces and reports the chosen place through setOnItemClick.
     */
    var adapter: PlacesAutoCompleteAdapter? = null
    var acPlaces: AutoCompleteTextView? = null

    companion object {
        fun newInstance() = ReportTheftFragment()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.menu_home_reporttheft, container, false)
    }

    override fun createViewModel(): ReportTheftViewModel {
        val genericViewModelFactory =
            GenericViewModelFactory(ReportTheftViewModel(requireActivity()))
        // The provider is scoped to this fragment; the factory wraps a ReportTheftViewModel built
        // with the activity.
        return ViewModelProvider(this, genericViewModelFactory).get(ReportTheftViewModel::class.java)
    }

    @SuppressLint("UseRequireInsteadOfGet")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // Must run first, because the listeners below dereference these views with !!.
        initViews(view)


        // Starts as the string-resource key; it is used at Places.initialize below when Places is
        // not yet set up, and the mapKey observer may replace it.
        var mapKey = getString(R.string.map_api_key)


        // Shows or hides the progress dialog as the view model's loading flag changes.
        viewModel?.loadingStatus?.observe(viewLifecycleOwner, LoadingObserver())

        // Starts the key request; the result comes back through the mapKey LiveData observed next.
        viewModel?.getMapKey()
        viewModel?.mapKey?.observe(viewLifecycleOwner) { mapKeyModel ->
            try {
                // A null model or a false status falls to the toast with the server message.
                if (mapKeyModel != null && mapKeyModel.status) {
                    // Re-initialize Places with the key delivered by the server
                    if (Places.isInitialized()) {

                        Log.d("MAPKEY", mapKeyModel.data?.map_key.toString())
                        // Throws if data or map_key is null; the catch below turns that into a
                        // toast.
                        mapKey = mapKeyModel.data?.map_key!!
                        Places.initialize(requireActivity(), mapKey, Locale.US)
                    }
                } else {
                    Toast.makeText(activity, mapKeyModel?.message, Toast.LENGTH_SHORT).show()

                }
            } catch (ex: Exception) {
                // Any failure while handling the key is only shown as a toast; Places keeps
                // whatever key it already has.
                Toast.makeText(requireContext(), ex.message.toString(), Toast.LENGTH_SHORT).show()

            }
        }



        searchedLocation = LatLng(
            ConfigurationPref(requireActivity()).latitude.toDouble(),
            ConfigurationPref(requireActivity()).longitude.toDouble()

        )





        if (!Places.isInitialized()) {
            Places.initialize(requireActivity(), mapKey, Locale.US)
        }


        // The map fragment is made in code and placed in my_map_container, so this fragment
        // forwards lifecycle calls to it further down.
        mapFragment = SupportMapFragment
            .newInstance()

        childFragmentManager
            .beginTransaction()
            .add(R.id.my_map_container, mapFragment!!, null)
            .commit()

        // Asynchronous: the map is not usable until onMapReady runs.
        mapFragment!!.getMapAsync(this)

        ivBack!!.setOnClickListener { activity?.onBackPressed() }



        // A threshold of 1 makes suggestions appear after the first typed character.
        adapter = PlacesAutoCompleteAdapter(requireActivity(), R.layout.row_places)
        acPlaces?.threshold = 1
        acPlaces?.setAdapter(adapter)

        adapter?.setOnItemClick(object : PlacesAutoCompleteAdapter.OnItemClickListener {
            override fun onSuccess(latLng: LatLng?, title: String?, desc: String?) {


                acPlaces?.setText(title)

                acPlaces?.dismissDropDown()




                // A null latLng throws here.
                searchedLocation = LatLng(
                    latLng!!.latitude,
                    latLng!!.longitude

                )


                val addressLineString =
                    getAddressFromLatLong(latLng!!.latitude, latLng!!.longitude)


                tvLocation!!.text = "" + addressLineString
                // Clearing first removes the previous marker, so a new search replaces it.
                map!!.clear()
                marker = map!!.addMarker(
                    MarkerOptions()
                        .position(searchedLocation!!)
                        .title("" + addressLineString)
                        .snippet("Your marker snippet")
                )


                tvLocation!!.text = "" + addressLineString


                // Jumps to the point, then animates to zoom 15; the later location and map-ready
                // paths use the same pair.
                map!!.moveCamera(CameraUpdateFactory.newLatLng(searchedLocation!!))

                map!!.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        searchedLocation!!, 15.0f
                    )
                )

                MenuActivity.hideKeyboard(activity!!)


            }

            // A failed lookup only closes the list; marker and label stay as they were.
            override fun onError(error: String?) {
                acPlaces?.dismissDropDown()
            }
        })








        // Each tap runs initLocation again, which builds a new client, request and callback.
        ivCurrentLocation!!.setOnClickListener { initLocation() }


        btnReport!!.setOnClickListener {
            // Uses the marker's position when one exists; otherwise it sends a fixed pair of
            // coordinates, with the address geocoded for them.
            if (marker != null) {
                val bundle = Bundle()
                lat = marker!!.position.latitude
                lng = marker!!.position.longitude
                bundle.putDouble("lat", lat)
                bundle.putDouble("lng", lng)
                // The address is geocoded again here and is "" when no address is found.
                bundle.putString("address", getAddressFromLatLong(lat, lng))
                (activity as MenuActivity?)!!.addFragment(
                    ReportTheftDetailFragment.newInstance(), bundle
                )
            } else {
                val bundle = Bundle()
                lat = 24.894111
                lng = 66.990501
                bundle.putDouble("lat", 24.894111)
                bundle.putDouble("lng", lng)
                bundle.putString("address", getAddressFromLatLong(lat, lng))
                (activity as MenuActivity?)!!.addFragment(
                    ReportTheftDetailFragment.newInstance(), bundle
                )
            }
        }


    }



    /**
     * Sets up a high-accuracy request with a 10 s interval and a 5 s fastest interval (10 * 1000
     * and 5 * 1000 ms), asks GpsUtils to turn GPS on and defines the callback. getLocation then
     * runs, so getLocation and onRequestPermissionsResult depend on these fields being set first.
     * It is called from onMapReady and the current-location button.
     */
    fun initLocation() {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(activity?.applicationContext!!)

        locationRequest = LocationRequest.create()
        locationRequest?.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        locationRequest?.setInterval((10 * 1000).toLong())
        locationRequest?.setFastestInterval((5 * 1000).toLong())

        GpsUtils(requireActivity()).turnGPSOn(object : GpsUtils.onGpsListener {
            override fun gpsStatus(isGPSEnable: Boolean) {
                isGPS = isGPSEnable
            }
        })

        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                // A result may hold several fixes; each non-null one is processed in turn.
                for (location in locationResult.locations) {

                    if (location != null) {
                        wayLatitude = location.latitude
                        wayLongitude = location.longitude

                        // In single-fix mode the fix moves the marker and camera as the
                        // lastLocation path does.
                        if (!isContinue) {
                            var lat_long = String.format(Locale.US, "%s - %s", wayLatitude, wayLongitude)

                            Log.e("Location2",lat_long)
                            // The fix moves the place as a last known one does, while the screen
                            // still has its view.
                            if (view != null) {
                                searchedLocation = LatLng(wayLatitude, wayLongitude)
                                val addressLineString = getAddressFromLatLong(wayLatitude, wayLongitude)
                                tvLocation!!.text = "" + addressLineString
                                map!!.clear()
                                marker = map!!.addMarker(MarkerOptions().position(searchedLocation!!).title("" + addressLineString).snippet("Your marker snippet"))
                                map!!.animateCamera(CameraUpdateFactory.newLatLngZoom(searchedLocation!!, 15.0f))
                            }

                        } else {

                            stringBuilder!!.append(wayLatitude)
                            stringBuilder!!.append("-")
                            stringBuilder!!.append(wayLongitude)
                            stringBuilder!!.append("\n\n")
                            Log.e("Location3",stringBuilder!!.toString())

                        }
                        // In single-fix mode updates are removed after the first usable fix, so
                        // the callback stops after one move.
                        if (!isContinue && mFusedLocationClient != null) {
                            mFusedLocationClient!!.removeLocationUpdates(locationCallback!!)
                        }
                    }
                }
            }
        }

        getLocation()
    }

    /**
     * Permission is asked for only when neither fine nor coarse location is granted; either one
     * alone is enough to go on.
     */
    private fun getLocation() {
        if (ActivityCompat.checkSelfPermission(requireActivity(),android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                requireActivity(),
                android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Asked by the fragment, so the answer reaches its onRequestPermissionsResult; request
            // code AppUtils.LOCATION_REQUEST must match the branch there.
            requestPermissions(
                arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION),
                AppUtils.LOCATION_REQUEST)
        } else {
            // Continuous mode streams updates at once; otherwise the cached last location is tried
            // first.
            if (isContinue) {
                mFusedLocationClient!!.requestLocationUpdates(
                    locationRequest!!, locationCallback!!, null
                )
            } else {
                // The listener is tied to the activity, so the Play services task drops it when
                // that activity stops.
                mFusedLocationClient!!.lastLocation.addOnSuccessListener(
                    requireActivity()
                ) { location ->
                    if (location != null) {
                        wayLatitude = location.latitude
                        wayLongitude = location.longitude
                        searchedLocation = LatLng(
                            wayLatitude,
                            wayLongitude

                        )


                        val addressLineString = getAddressFromLatLong(wayLatitude, wayLongitude)


                        tvLocation!!.text = "" + addressLineString

                        map!!.clear()

                        marker = map!!.addMarker(
                            MarkerOptions()
                                .position(searchedLocation!!)
                                .title("" + addressLineString)
                                .snippet("Your marker snippet")
                        )
                        tvLocation!!.text = "" + addressLineString


                        map!!.moveCamera(CameraUpdateFactory.newLatLng(searchedLocation!!))

                        map!!.animateCamera(
                            CameraUpdateFactory.newLatLngZoom(
                                searchedLocation!!, 15.0f
                            )
                        )

                        val lat_long = String.format(Locale.US, "%s - %s", wayLatitude, wayLongitude)
                        Log.e("Location1",lat_long)
                    } else {
                        mFusedLocationClient!!.requestLocationUpdates(locationRequest!!,
                            locationCallback!!,
                            null)
                    }
                }
            }
        }
    }

    /**
     * Repeats the granted branch of getLocation once the user answers the prompt;
     * mFusedLocationClient, locationRequest and locationCallback must already be set by
     * initLocation.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Only the first result, the fine-location permission, is checked.
            AppUtils.LOCATION_REQUEST -> if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (isContinue) {
                    mFusedLocationClient!!.requestLocationUpdates(
                        locationRequest!!, locationCallback!!, null
                    )
                } else {
                    mFusedLocationClient!!.lastLocation.addOnSuccessListener(
                        requireActivity()
                    ) { location ->
                        if (location != null) {
                            wayLatitude = location.latitude
                            wayLongitude = location.longitude
                            searchedLocation = LatLng(
                                wayLatitude,
                                wayLongitude

                            )


                            val addressLineString = getAddressFromLatLong(wayLatitude, wayLongitude)


                            tvLocation!!.text = "" + addressLineString

                            map!!.clear()

                            marker = map!!.addMarker(
                                MarkerOptions()
                                    .position(searchedLocation!!)
                                    .title("" + addressLineString)
                                    .snippet("Your marker snippet")
                            )

                            map!!.moveCamera(CameraUpdateFactory.newLatLng(searchedLocation!!))

                            map!!.animateCamera(
                                CameraUpdateFactory.newLatLngZoom(
                                    searchedLocation!!, 15.0f
                                )
                            )

                            val lat_long = String.format(Locale.US, "%s - %s", wayLatitude, wayLongitude)
                            Log.e("Location4",lat_long)
                        } else {
                            mFusedLocationClient!!.requestLocationUpdates(locationRequest!!,
                                locationCallback!!,
                                null)
                        }
                    }
                }
            } else {
                // If permission is refused, the marker stays where it was and only this toast
                // appears.
                Toast.makeText(activity, "Permission denied", Toast.LENGTH_SHORT).show()
            }
        }
    }


    /**
     * The IDs must exist in menu_home_reporttheft; a missing one leaves its field null and the
     * later !! throws.
     */
    private fun initViews(view: View) {
        ivBack = view.findViewById(R.id.ivback)
        btnReport = view.findViewById(R.id.btnReport)
        tvLocation = view.findViewById(R.id.tvLocation)
        acPlaces = view.findViewById(R.id.acPlaces)
        ivCurrentLocation = view.findViewById(R.id.ivCurrentLocation)


    }


    /**
     * Styles the map, puts the marker at the saved coordinates, adds the drag and long-press
     * listeners and then starts the location lookup.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap

        try {
            val success = googleMap.setMapStyle(
                MapStyleOptions.loadRawResourceStyle(
                    requireContext(), R.raw.google_style
                )
            )

            // setMapStyle returns false when the style JSON cannot be parsed; the map keeps its
            // default look.
            if (!success) {
                Log.e("TAG", "Style parsing failed.")
            }
        } catch (e: Resources.NotFoundException) {
            Log.e("TAG", "Can't find style. Error: ", e)
        }

        // Reseeds the point from ConfigurationPref, so a search pick made before the map was ready
        // is replaced here.
        searchedLocation = LatLng(
            ConfigurationPref(requireActivity()).latitude.toDouble(),
            ConfigurationPref(requireActivity()).longitude.toDouble()

        )


        val addressLineString = getAddressFromLatLong(
            ConfigurationPref(requireActivity()).latitude.toDouble(),
            ConfigurationPref(requireActivity()).longitude.toDouble()

        )

        tvLocation!!.text = "" + addressLineString

        map!!.clear()
        marker = map!!.addMarker(
            MarkerOptions()
                .position(searchedLocation!!)
                .title("" + addressLineString)
                .snippet("Your marker snippet")
        )


        map!!.moveCamera(CameraUpdateFactory.newLatLng(searchedLocation!!))

        map!!.animateCamera(
            CameraUpdateFactory.newLatLngZoom(
                searchedLocation!!, 15.0f
            )
        )


        // Only the end of a drag is handled: the label shows the geocoded new position.
        map!!.setOnMarkerDragListener(object : GoogleMap.OnMarkerDragListener {
            override fun onMarkerDrag(marker: Marker) {
            }

            override fun onMarkerDragEnd(marker: Marker) {


                val addressLineString = getAddressFromLatLong(marker.position.latitude, marker.position.longitude)

                tvLocation!!.text = "" + addressLineString

            }

            override fun onMarkerDragStart(marker: Marker) {
            }
        })


        // A long-press puts the marker and label at the pressed point; the report button reads the
        // marker, so this point is the one sent.
        map!!.setOnMapLongClickListener { latLng ->

            val addressLineString = getAddressFromLatLong(latLng!!.latitude, latLng!!.longitude)


            tvLocation!!.text = "" + addressLineString
            googleMap.clear()
            marker = googleMap.addMarker(
                MarkerOptions()
                    .position(latLng)
                    .title("" + addressLineString)
                    .snippet("Your marker snippet")
            )
            tvLocation!!.text = "" + addressLineString

        }


        // Runs after map is set, because every location path calls map!!.
        initLocation()
    }



    override fun onResume() {
        super.onResume()

        // mapFragment is set in onViewCreated, which runs before onResume.
        mapFragment!!.onResume()
    }


    override fun onPause() {
        super.onPause()
        mapFragment!!.onPause()

    }

    override fun onDestroy() {
        super.onDestroy()
        mapFragment!!.onDestroy()

    }

    override fun onLowMemory() {
        super.onLowMemory()

        mapFragment!!.onLowMemory()


    }


    /**
     * Creates the progress dialog on first use and ignores null values.
     */
    private inner class LoadingObserver : Observer<Boolean> {

        override fun onChanged(isLoading: Boolean?) {
            if (isLoading == null) return

            if (progress == null)
                progress = CustomProgressDialogue(activity)

            // Show and dismiss are each called only on a real change, so repeated values do
            // nothing.
            if (isLoading && !progress!!.isShowing)
                progress?.show()
            else if (!isLoading && progress!!.isShowing)
                progress?.dismiss()
        }

    }



    /**
     * Asks the Geocoder for one result and returns its first address line. It returns "" when the
     * lookup throws, the result is null or the list is empty; for example, an empty list makes
     * get(0) throw, the catch logs it and "" is returned.
     */
    private fun getAddressFromLatLong(lat: Double, lng: Double): String {
        var geocoder = if (context != null) {
            Geocoder(this.context!!, Locale.getDefault())
        } else {
            null
        }
        // This check is outside the try, so calling it with no context throws instead of returning
        // "".
        geocoder!!
        var addres = ""
        try {
            var address = geocoder.getFromLocation(lat, lng, 1)
            addres = address!!.get(0).getAddressLine(0)


        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }


        return addres

    }
}
