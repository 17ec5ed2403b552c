/*
 * Shows the signed-in customer's complaint history in a vertical list, filters it by complaint
 * number as the user types, and opens a detail screen for a tapped item. onViewCreated builds a
 * request map from the stored user and the selected customer number, asks the view model to load,
 * and observes its loading flag and result. Each result is kept whole as a snapshot and copied
 * into the list the adapter was given, and the search watcher rebuilds that same list from the
 * snapshot. initViews must run first, since everything after it dereferences the views, list and
 * adapter it sets.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.complain

import android.os.Bundle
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

import com.google.gson.Gson
import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.login.models.LoginModel
import com.fennelin.consumerconnect.ssgcapp.convex.base_classes.BaseFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.MenuActivity
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.complain.models.ComplainHistoryModel
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.complain.view_model.ComplainViewModel
import com.fennelin.consumerconnect.ssgcapp.convex.helper.CustomProgressDialogue
import com.fennelin.consumerconnect.ssgcapp.convex.helper.FrontEngine
import com.fennelin.consumerconnect.ssgcapp.convex.helper.GenericViewModelFactory

import java.util.Locale

class ComplainHistoryFragment : BaseFragment<ComplainViewModel>(){

    var ivBack: ImageView? = null
    var etSearch: EditText? = null
    var tvBillingYear: AppCompatTextView? = null
    var tvSpNetTitle: AppCompatTextView? = null
    var tvSpCatTitle: AppCompatTextView? = null
    var rvComplainHistory: RecyclerView? = null

    /**
     * The list the adapter displays. It is the same ArrayList instance handed to the adapter and
     * is assigned only in initViews, so it is cleared and refilled in place.
     */
    var complainHistoryModel: MutableList<ComplainHistoryModel.Datum>? = null
    /**
     * Last full result from the view model, the source every search filters from.
     */
    var beforeSearchComplainHistoryModel: ComplainHistoryModel? = null
    var adapter: ComplainHistoryAdapter? = null

    var data: HashMap<String, String>? = null


    companion object {
        fun newInstance(): ComplainHistoryFragment {
            return ComplainHistoryFragment()
        }
    }

    /**
     * ViewModelProvider calls the factory only when no ComplainViewModel is already stored for
     * this fragment; otherwise it returns the stored instance.
     */
    override fun createViewModel(): ComplainViewModel {
        val vm = ComplainViewModel(requireActivity())
        val viewModelFactory = GenericViewModelFactory(vm)
        return ViewModelProvider(this, viewModelFactory)[ComplainViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.menu_home_complainhistoryfragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews(view)

        // left-to-right mark keeps the title direction in right-to-left locales
        tvBillingYear!!.text = "\u200E" + activity?.resources?.getString(R.string.complaints)
        viewModel!!.loadingStatus.observe(viewLifecycleOwner, LoadingObserver())


        data = HashMap()
        val currentUser: LoginModel? = FrontEngine.getInstance()?.getUser(getActivity())

        // Both values go in through string templates, so a missing user or id is sent as the text
        // "null" rather than left out.
        data!!.put("customer_id", "${currentUser?.data?.customerId}")
        data!!.put("customer_number", "${ConfigurationPref(requireActivity()).selectedCustomerNumber}")

        viewModel?.loadComplainHistory(data!!)

        viewModel?.complainHistoryData?.observe(viewLifecycleOwner, { complainHistoryModel ->
            beforeSearchComplainHistoryModel = complainHistoryModel
            // Refilling in place keeps the adapter's reference valid. If the result's data is
            // null, the copy throws, the exception is swallowed and the list stays empty. Any
            // search text already typed is not reapplied here.
            this.complainHistoryModel!!.clear()
            try {
                for (data in beforeSearchComplainHistoryModel!!.data!!) {
                    this.complainHistoryModel!!.add(data)
                }
            } catch (e: Exception) {

            }
            adapter?.notifyDataSetChanged()
            // The click listener is set again on each result. The tapped item is serialized to
            // JSON under "DATA", and the cast requires the host to be MenuActivity.
            adapter?.setOnItemClick1(object : ComplainHistoryAdapter.OnItemClick {
                override fun onItemClicked(
                    position: Int,
                    datum: ComplainHistoryModel.Datum,
                    customerNumber: String?
                ) {
                    val bundle = Bundle()
                    bundle.putString("DATA", Gson().toJson(datum))
                    (activity as MenuActivity).addFragment(ComplainDetailFragment.newInstance(), bundle)
                }
            })

        })

        ivBack!!.setOnClickListener {
            activity?.onBackPressed()
        }

        etSearch!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {}
            // Matching is a case-insensitive substring test of the typed text against each
            // complaint number, lowercasing both sides in the default locale. For example, typing
            // "ab1" keeps "XAB12" but drops "AB-1".
            override fun afterTextChanged(arg0: Editable) {
                complainHistoryModel!!.clear()
                if (etSearch!!.getText().toString().length > 0) {
                    for (data in beforeSearchComplainHistoryModel!!.data.orEmpty()) {
                        if (
                            data.complaintNumber!!
                                .lowercase(Locale.getDefault())
                                .contains(etSearch!!.getText().toString().lowercase(Locale.getDefault()))
                        ) {
                            complainHistoryModel!!.add(data)
                        }
                    }
                } else {

                    // Empty text restores every item from the snapshot. A snapshot with null data
                    // leaves the list empty.
                    if (beforeSearchComplainHistoryModel!!.data != null) {
                        for (data in beforeSearchComplainHistoryModel!!.data!!) {
                            complainHistoryModel!!.add(data)
                        }
                    }

                }
                adapter!!.notifyDataSetChanged()
            }

            override fun onTextChanged(cs: CharSequence, arg1: Int, arg2: Int, arg3: Int) {}
        })



    }

    private fun initViews(parent: View) {
        // This empty model gives the search watcher a snapshot before the first load arrives. Both
        // of its branches allow for its null data.
        beforeSearchComplainHistoryModel = ComplainHistoryModel()
        // This list must exist before the adapter below receives it, and the cast holds because it
        // is created as an ArrayList.
        complainHistoryModel = ArrayList()
        ivBack = parent.findViewById(R.id.ivBack)
        etSearch = parent.findViewById(R.id.etSearch)
        tvBillingYear = parent.findViewById(R.id.tvBillingYear)



        rvComplainHistory = parent.findViewById(R.id.rvComplainHistory)
        val linearLayoutManager = LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false)
        rvComplainHistory?.layoutManager = linearLayoutManager
        adapter = ComplainHistoryAdapter(getActivity(), complainHistoryModel as ArrayList<ComplainHistoryModel.Datum>)
        rvComplainHistory?.adapter = adapter
        rvComplainHistory?.isNestedScrollingEnabled = false

    }

    /**
     * Drives one lazily created progress dialog from the view model's loading flag. While search
     * text is present, any open dialog is dismissed and the flag is ignored. The isShowing checks
     * make repeated equal flags do nothing.
     */
    private inner class LoadingObserver : Observer<Boolean> {
        override fun onChanged(status: Boolean?) {
            if (etSearch!!.getText().toString().length > 0) {
                progress?.dismiss()
                return
            }
            // A null status leaves the dialog as it is.
            if (status == null) return
            if (progress == null) progress = CustomProgressDialogue(activity)
            if (status) {
                if (!progress!!.isShowing()) progress!!.show()
            } else {
                if (progress!!.isShowing()) progress!!.dismiss()
            }
        }
    }

}
