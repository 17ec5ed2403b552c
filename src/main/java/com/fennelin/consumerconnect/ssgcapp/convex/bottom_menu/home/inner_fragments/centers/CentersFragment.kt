/*
 * Shows a list of centers or CNG stations, picked by the "key" argument, and lets the user search
 * it. onViewCreated binds the views, watches the loading flag and the search box, and then sends a
 * first request. Both apiCall overloads build a query map from ConfigurationPref, ask
 * CenterViewModel to load centers or stations, and observe modelData for the result.
 * handleApiResponse turns a successful result into two adapters: the default list with placeholder
 * rows, and a search list with the raw items. The text watcher then switches which RecyclerView is
 * visible.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.centers

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.base_classes.BaseFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.MenuActivity
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.centers.models.CenterModel
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.centers.view_models.CenterViewModel
import com.fennelin.consumerconnect.ssgcapp.convex.helper.CustomProgressDialogue
import com.fennelin.consumerconnect.ssgcapp.convex.helper.GenericViewModelFactory
import com.fennelin.consumerconnect.ssgcapp.convex.helper.LoggerSSGC

class CentersFragment : BaseFragment<CenterViewModel>() {

    /**
     * Set from the "key" argument in onCreate and compared, ignoring case, with "centers" and
     * "cng_station". Any other value, null included, leaves the title unset, and both apiCall
     * overloads then load nothing.
     */
    private var key: String? = ""
    var rvCenters: RecyclerView? = null
    var rvCentersSearch: RecyclerView? = null
    var adapter: CentersAdapter? = null
    var adapterSearch: SearchCentersAdapter? = null
    private var tvTitle: AppCompatTextView? = null
    var ivBack: ImageView? = null
    var etSearch: EditText? = null
    /**
     * True while the search list is the visible one; only the text watcher sets it.
     */
    var search: Boolean = false
    private var isApiCall: Boolean = false

    override fun createViewModel(): CenterViewModel {
        val viewModel = CenterViewModel(requireActivity())
        val factory = GenericViewModelFactory(viewModel)
        // ViewModelProvider returns the CenterViewModel already stored for this fragment if there
        // is one, so the instance built above is used only when the store is empty.
        return ViewModelProvider(this, factory)[CenterViewModel::class.java]
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // If the Bundle has no "key", getString gives null, which matches neither known key.
            key = arguments?.getString("key")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.menu_home_centers_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews(view)

        ivBack?.setOnClickListener {
            activity?.onBackPressed()
        }

        // Bound to the view lifecycle, so the dialog logic stops getting updates once the view is
        // destroyed.
        viewModel?.loadingStatus?.observe(viewLifecycleOwner, LoadingObserver())
        etSearch?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {}
            override fun onTextChanged(cs: CharSequence, arg1: Int, arg2: Int, arg3: Int) {}
            override fun afterTextChanged(arg0: Editable) {
                // Every edit sends a new request carrying the whole current text, so typing "ab"
                // sends two requests: "a", then "ab". Clearing the box shows the default list
                // again and reloads it. INVISIBLE keeps the hidden list's space in the layout.
                if (etSearch?.text.toString().isNotEmpty()) {
                    apiCall(arg0.toString())
                    rvCenters?.visibility = View.INVISIBLE
                    rvCentersSearch?.visibility = View.VISIBLE
                    search = true
                } else {
                    rvCenters?.visibility = View.VISIBLE
                    rvCentersSearch?.visibility = View.INVISIBLE
                    apiCall(true)
                    search = false
                }
            }
        })
        // Takes the first branch only when neither coordinate is 0.0. If activity is null, both
        // sides are null, and null is not equal to 0.0, so the first branch runs then too.
        if ((activity as MenuActivity?)?.wayLatitude != 0.0 && (activity as MenuActivity?)?.wayLongitude != 0.0) {
            apiCall(true)
        } else {
            (activity as MenuActivity?)?.location
            apiCall(false)
        }
    }

    private fun initViews(view: View) {
        ivBack = view.findViewById<ImageView>(R.id.ivBack)
        rvCenters = view.findViewById<RecyclerView>(R.id.rvCenters)
        rvCentersSearch = view.findViewById<RecyclerView>(R.id.rvSearchCenters)
        etSearch = view.findViewById<EditText>(R.id.etSearch)
        // Each RecyclerView needs its own LayoutManager, because one LayoutManager can be attached
        // to only one RecyclerView at a time.
        var linearLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL,false)
        var linearLayoutManager1 = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL,false)
        rvCenters?.layoutManager = linearLayoutManager
        rvCentersSearch?.layoutManager = linearLayoutManager1
        tvTitle = view.findViewById<AppCompatTextView>(R.id.tvTitle)
        // Only the two known keys set a title; for any other key the text from the layout stays.
        if (key.equals("centers", true)){
            tvTitle?.text = "" + resources.getString(R.string.centers)
        }else if(key.equals("cng_station", true)){
            tvTitle?.text = "" + resources.getString(R.string.cng_stations)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /*============= Api call =============*/
    fun apiCall(search: String) {
        try {
            if (key.equals("centers", true)){
                // Each value is joined to "" to make a String, so a null preference is sent as the
                // text "null" rather than failing.
                val map = HashMap<String, String>()
                map["language"] = "" + ConfigurationPref(requireActivity()).language
                map["lat"] = "" + ConfigurationPref(requireActivity()).latitude
                map["lng"] = "" + ConfigurationPref(requireActivity()).longitude
                map["search"] = "" + search
                viewModel?.loadCentersData(map)
                // Only non-null values reach handleApiResponse, which rebuilds both adapters from
                // each one it gets.
                viewModel?.modelData?.observe(viewLifecycleOwner) { mainModel ->
                    if (mainModel != null) {
                        handleApiResponse(mainModel)
                    }
                }
            }else if(key.equals("cng_station", true)){
                val map = HashMap<String, String>()
                map["language"] = "" + ConfigurationPref(requireActivity()).language
                map["lat"] = "" + ConfigurationPref(requireActivity()).latitude
                map["lng"] = "" + ConfigurationPref(requireActivity()).longitude
                map["search"] = "" + search
                viewModel?.loadStationsData(map)
                viewModel?.modelData?.observe(viewLifecycleOwner) { mainModel ->
                    if (mainModel != null) {
                        handleApiResponse(mainModel)
                    }
                }
            }
        } catch (ex: Exception) {
            // Failures such as requireActivity() throwing IllegalStateException when the fragment
            // is detached are logged under TAG and not rethrown.
            LoggerSSGC.printErrorLog(TAG, "" + ex)
        }
    }

    /*============= Api call =============*/
    fun apiCall(isShowNearest : Boolean) {
        try {
            if (key.equals("centers", true)){
                // Builds the same map as the search overload, but with no "search" entry.
                val map = HashMap<String, String>()
                map["language"] = "" + ConfigurationPref(requireActivity()).language
                map["lat"] = "" + ConfigurationPref(requireActivity()).latitude
                map["lng"] = "" + ConfigurationPref(requireActivity()).longitude
                viewModel?.loadCentersData(map)
                viewModel?.modelData?.observe(viewLifecycleOwner) { mainModel ->
                    if (mainModel != null) {
                        handleApiResponse(mainModel)
                    }
                }
            }else if(key.equals("cng_station", true)){
                val map = HashMap<String, String>()
                map["language"] = "" + ConfigurationPref(requireActivity()).language
                map["lat"] = "" + ConfigurationPref(requireActivity()).latitude
                map["lng"] = "" + ConfigurationPref(requireActivity()).longitude
                viewModel?.loadStationsData(map)
                viewModel?.modelData?.observe(viewLifecycleOwner) { mainModel ->
                    if (mainModel != null) {
                        handleApiResponse(mainModel)
                    }
                }
            }
        } catch (ex: Exception) {
            LoggerSSGC.printErrorLog(TAG, "" + ex)
        }
    }

    /*============= Handle api response =============*/
    private fun handleApiResponse(mainModel: CenterModel) {
        try {
            // Lists are built only when status is true and code is 200. Any other response, or an
            // exception, leaves the current adapters as they were.
            if (mainModel.status == true) {
                if (mainModel.code == 200) {
                    //Fill list
                    val list = ArrayList<CenterModel.Data?>()

                    // A placeholder entry with no name or address is always the first row, and
                    // another comes after three items. With 5 items the rows are:
                    // placeholder, d0, d1, d2, placeholder, d3, d4.
                    var center = CenterModel().Data()
                    center.name = null
                    center.address = null
                    center.name = null
                    center.name = null
                    // The same object is added both times. With 3 items the loop never reaches i
                    // == 3, so the rows are placeholder, d0, d1, d2, with no second placeholder.
                    list.add(center)

                    // The empty entry goes before the item at position 3 (the second header)
                    for (i in 0..<mainModel.data.size){
                        if (i == 3){
                            list.add(center)
                        }
                        list.add(mainModel.data[i])
                    }

                    //Create adapter
                    adapter = CentersAdapter(requireActivity(), list, key.toString())
                    adapter!!.setOnItemClick1(object : CentersAdapter.OnItemClick {
                        override fun onItemClicked(position: Int, data: CenterModel.Data?) {
                            val bundle = Bundle()
                            // A missing coordinate leaves its key out of the bundle, while name
                            // and description are always put, even when null.
                            data?.lat?.let { bundle.putDouble("lat", it.toDouble()) }
                            data?.long?.let { bundle.putDouble("lng", it.toDouble()) }
                            bundle.putString("name", data?.name)
                            bundle.putString("description", data?.address)
                            (activity as MenuActivity?)?.addFragment(
                                CenterDetailFragment.newInstance(),
                                bundle
                            )
                        }
                    })
                    rvCenters?.adapter = adapter

                    ///Search adapter
                    adapterSearch = SearchCentersAdapter(requireActivity(), mainModel.data as MutableList<CenterModel.Data?>, key.toString())
                    adapterSearch!!.setOnItemClick1(object : SearchCentersAdapter.OnItemClick {
                        override fun onItemClicked(position: Int, data: CenterModel.Data?) {
                            val bundle = Bundle()
                            data?.lat?.let { bundle.putDouble("lat", it.toDouble()) }
                            data?.long?.let { bundle.putDouble("lng", it.toDouble()) }
                            bundle.putString("name", data?.name)
                            bundle.putString("description", data?.address)
                            (activity as MenuActivity?)?.addFragment(
                                CenterDetailFragment.newInstance(),
                                bundle
                            )
                        }
                    })
                    // Both adapters are replaced on every successful response, so the click
                    // listeners always point at the latest data.
                    rvCentersSearch?.adapter = adapterSearch
                }
            }
        } catch (ex: Exception) {

        }
    }

    // Inner class implementing the Observer interface
    private inner class LoadingObserver : Observer<Boolean?> {
        /**
         * Shows or hides one shared progress dialog based on the view model's loading flag.
         */
        override fun onChanged(isLoading: Boolean?) {
            // While the search box has text, any loading change only dismisses the dialog, so
            // searching never shows the spinner.
            if (etSearch?.text.toString().isNotEmpty()) {
                progress?.dismiss()
            }else {
                // A null value is ignored and leaves the dialog as it is.
                if (isLoading == null) return
                if (progress == null) {
                    // Created on the first non-null update outside search, then reused.
                    progress = CustomProgressDialogue(activity)
                }
                if (isLoading) {
                    if (progress?.isShowing == false) {
                        progress?.show()
                    }
                } else {
                    if (progress?.isShowing == true) {
                        // The dismissal is posted to the main looper with a delay of 0, so it runs
                        // after the current message finishes rather than inside onChanged.
                        Handler(Looper.getMainLooper()).postDelayed(Runnable {
                            progress?.dismiss()
                        }, 0)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Prefix for this fragment's error log lines.
         */
        private const val TAG = "CentersFragment-->"
        @JvmStatic
        fun newInstance(): CentersFragment {
            // Sets no arguments, so the caller must attach a Bundle with "key" before onCreate.
            // Without it the fragment shows no title and loads nothing.
            return CentersFragment()
        }
    }
}
