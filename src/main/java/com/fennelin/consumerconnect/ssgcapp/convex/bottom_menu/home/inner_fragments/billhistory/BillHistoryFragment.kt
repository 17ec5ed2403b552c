/*
 * Shows the bill history for the customer number stored in ConfigurationPref. Once the view
 * exists, the fragment asks the view model for the history in the saved language. It then fills
 * the summary text views from the first record, and the bar chart and vertical list from all
 * non-null records. A loading LiveData shows or hides one progress dialog through LoadingObserver.
 * Tapping a list item either passes the bill id to an existing BillPaymentFragment and goes back,
 * or opens a new BillPaymentFragment.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.billhistory

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.base_classes.BaseFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.MenuActivity
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.billhistory.view_history.BillHistoryViewModel
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.billpayment.BillPaymentFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.mybill.MyBillModel
import com.fennelin.consumerconnect.ssgcapp.convex.helper.CustomProgressDialogue
import com.fennelin.consumerconnect.ssgcapp.convex.helper.GenericViewModelFactory
import com.fennelin.consumerconnect.ssgcapp.convex.helper.MyBarChart

class BillHistoryFragment : BaseFragment<BillHistoryViewModel>() {
    /**
     * Read from the "from" argument in onCreate, so it is null when no argument was given. Only an
     * ignore-case match with "BillPayment" sends item clicks back to the existing payment screen.
     */
    var from: String? = ""
    private var tvDate: AppCompatTextView? = null
    private var tvCustomerNo: AppCompatTextView? = null
    private var tvUnits: AppCompatTextView? = null
    var tvBillingYear: AppCompatTextView? = null
    var tvCurrentYear: AppCompatTextView? = null
    var tvOldYear: AppCompatTextView? = null
    var tvAmount: AppCompatTextView? = null
    var ivBack: ImageView? = null
    private var rvBillHistory: RecyclerView? = null
    private var barChart: MyBarChart? = null

    companion object {
        @JvmStatic
        fun newInstance(): BillHistoryFragment {
            return BillHistoryFragment()
        }
    }

    /**
     * The provider is scoped to this fragment. If a model is already stored for it, get returns
     * that one and the model built here goes unused.
     */
    override fun createViewModel(): BillHistoryViewModel {
        val viewModel = BillHistoryViewModel(requireActivity())
        val factory = GenericViewModelFactory(viewModel)
        return ViewModelProvider(this, factory).get(BillHistoryViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        from = arguments?.getString("from")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.menu_home_billhistoryfragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.initViews(view)
        ivBack?.setOnClickListener {
            activity?.onBackPressed()
        }
        // Registered before loadBillHistory starts the request. Scoping it to viewLifecycleOwner
        // stops callbacks once the view is destroyed.
        viewModel?.loadingStatus?.observe(viewLifecycleOwner, LoadingObserver())
        val map = HashMap<String, String>()
        // Both request values are sent as text under the keys "customer_number" and "language".
        map["customer_number"] =
            "" + ConfigurationPref(requireActivity()).selectedCustomerNumber
        map["language"] = ConfigurationPref(requireActivity()).language.toString() + ""
        viewModel?.loadBillHistory(map)
        // Any exception in this callback, including one from the data!! check on a null list, is
        // caught below, so nothing is filled in.
        viewModel?.billHistory?.observe(viewLifecycleOwner, { response ->
            try {
                Log.e("--", Gson().toJson(response))
                // Only the exact text "yes" counts as an error. Any other value, null included,
                // goes on to display the data.
                if (response.error != "yes") {
                    if (response.data!!.size > 0) {
                        tvDate = view.findViewById(R.id.tvDate)
                        tvCustomerNo = view.findViewById(R.id.tvCustomerNo)
                        tvUnits = view.findViewById(R.id.tvUnits)
                        tvAmount = view.findViewById(R.id.tvAmount)
                        // The amount, meter number, due date and units shown at the top all come
                        // from index 0 of the unfiltered list.
                        tvAmount?.let { it.text = "Rs." + response.data?.get(0)?.dm }
                        tvCustomerNo?.let {
                            it.text = activity?.resources?.getString(R.string.meter_no) + " " +
                                    (response.data?.get(0)?.meterNumber)
                        }
                        tvDate?.let { it.text = "" + (response.data?.get(0)?.dueDate) }
                        tvUnits?.let {
                            it.text = activity?.resources?.getString(R.string.burn_units) + " " +
                                    response.data?.get(0)?.cm
                        }
                        // The header texts come from the response itself, not from the records:
                        // message, fromYear and toYear.
                        tvBillingYear?.text = response.message
                        tvCurrentYear?.text = response.fromYear
                        tvOldYear?.text = response.toYear
                        // The adapter and the chart both get the list with null entries removed.
                        // Adapter positions therefore count only the non-null records.
                        val adapter = BillHistoryAdapter(
                            requireActivity(),
                            response.data?.filterNotNull()
                        )
                        barChart?.setDataSet(response.data?.filterNotNull())
                        rvBillHistory?.adapter = adapter
                        adapter.setOnItemClick1(object : BillHistoryAdapter.OnItemClick {
                            override fun onItemClicked(position: Int, id: String?) {
                                val bundle = Bundle()
                                // The item at position 0 opens the payment screen without a
                                // "bill_id" in the bundle. Any other position, for example 3, adds
                                // its id.
                                if (position != 0) {
                                    bundle.putString("bill_id", id)
                                }
                                if (from.equals("BillPayment", ignoreCase = true)) {
                                    // If getInstance returns null, apiCall is skipped but the
                                    // fragment still goes back. The id is passed here even for
                                    // position 0.
                                    BillPaymentFragment.getInstance()?.apiCall("" + id)
                                    activity?.onBackPressed()
                                } else {
                                    (activity as MenuActivity?)?.addFragment(
                                        BillPaymentFragment.newInstance(),
                                        bundle
                                    )
                                }
                            }
                        })
                    }
                }
            } catch (e: Exception) {
            }
        })
    }

    /**
     * Must run before the history observer fires, because that callback writes into the views
     * found here. The list uses a vertical, non-reversed layout.
     */
    private fun initViews(view: View) {
        ivBack = view.findViewById(R.id.ivBack)
        tvDate = view.findViewById(R.id.tvDate)
        tvCustomerNo = view.findViewById(R.id.tvCustomerNo)
        tvUnits = view.findViewById(R.id.tvUnits)
        tvAmount = view.findViewById(R.id.tvAmount)
        tvBillingYear = view.findViewById(R.id.tvBillingYear)
        barChart = view.findViewById(R.id.barChart)
        rvBillHistory = view.findViewById(R.id.rvBillHistory)
        tvCurrentYear = view.findViewById(R.id.tvCurrentYear)
        tvOldYear = view.findViewById(R.id.tvOldYear)
        val linearLayoutManager: LinearLayoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        rvBillHistory?.layoutManager = linearLayoutManager
    }

    /**
     * The dialog is created on the first non-null loading value. A null value is ignored.
     */
    private inner class LoadingObserver : Observer<Boolean> {
        override fun onChanged(loading: Boolean?) {
            if (loading == null) return
            if (progress == null) progress = CustomProgressDialogue(activity)
            // show and dismiss are guarded by isShowing, so repeated true or false values never
            // stack a second dialog or dismiss one twice.
            if (loading) {
                if (!progress!!.isShowing) progress!!.show()
            } else if (progress!!.isShowing) progress!!.dismiss()
        }
    }
}
