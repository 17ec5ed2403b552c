/*
 * Shows the selected customer's latest bill amount, billing month and due date, plus a bar chart
 * of bill records, and routes button taps to payment, history and a PDF viewer through
 * MenuActivity.addFragment. onViewCreated binds views first through initViews, because the click
 * listeners and the data observer dereference those fields with !!. It then observes the view
 * model's loading flag and bill data with viewLifecycleOwner and asks the view model to load the
 * bill. The request map carries the stored customer number and language. The first entry of the
 * response fills the text fields, while the whole non-null list feeds the chart.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.mybill

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.gson.Gson
import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.base_classes.BaseFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.MenuActivity
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.billhistory.BillHistoryFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.billpayment.BillPaymentFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.mybill.view_model.MyBillViewModel
import com.fennelin.consumerconnect.ssgcapp.convex.helper.CustomProgressDialogue
import com.fennelin.consumerconnect.ssgcapp.convex.helper.GenericViewModelFactory
import com.fennelin.consumerconnect.ssgcapp.convex.helper.MyBarChart
import com.fennelin.consumerconnect.ssgcapp.convex.pdfview_download.PDFViewerAndDownloaderFragment

import java.util.HashMap

class MyBillFragment : BaseFragment<MyBillViewModel>() {
    /**
     * View references stay null until initViews runs in onViewCreated, so any !! use before then
     * throws.
     */
    var barChart: MyBarChart? = null
    var btnPayNow: AppCompatButton? = null
    var btnDownloadBill: AppCompatButton? = null
    var btnHistory: AppCompatButton? = null
    var tvBillHistory: AppCompatTextView? = null
    var ivBack: ImageView? = null
    var tvAmount: AppCompatTextView? = null
    var tvMonth: AppCompatTextView? = null
    var tvDueDate: AppCompatTextView? = null
    var titleNewGassConnection: AppCompatTextView? = null
    var descNewGassConnection: AppCompatTextView? = null
    var tvOldYear: AppCompatTextView? = null
    var tvCurrentYear: AppCompatTextView? = null


    /**
     * A new MyBillViewModel is built on every call, but ViewModelProvider only asks the factory
     * for it when no model is stored for this fragment yet, so the stored one survives
     * configuration changes.
     */
    override fun createViewModel(): MyBillViewModel {
        return ViewModelProvider(
            this,
            GenericViewModelFactory(MyBillViewModel(requireActivity()))
        ).get(
            MyBillViewModel::class.java
        )
    }

    companion object {
        fun newInstance(): MyBillFragment {
            return MyBillFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.menu_home_mybillfragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before the listeners and observer below, which all use the bound views with !!.
        initViews(view)

        // The PDF screen receives a Title and a Type of "Bill" in its arguments; the other
        // destinations get an empty Bundle.
        btnDownloadBill!!.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("Title", resources.getString(R.string.view_bill))
            bundle.putString("Type", "Bill")
            (activity as MenuActivity).addFragment(
                PDFViewerAndDownloaderFragment.newInstance(),
                bundle
            )
        }
        // The cast throws ClassCastException if this fragment is hosted by any activity other than
        // MenuActivity.
        btnPayNow!!.setOnClickListener {
            (activity as MenuActivity).addFragment(
                BillPaymentFragment.newInstance(),
                Bundle()
            )

        }
        // btnHistory and tvBillHistory open the same history screen, each with a fresh instance.
        btnHistory!!.setOnClickListener {
            (activity as MenuActivity).addFragment(
                BillHistoryFragment.newInstance(),
                Bundle()
            )
        }
        tvBillHistory!!.setOnClickListener {
            (activity as MenuActivity).addFragment(
                BillHistoryFragment.newInstance(),
                Bundle()
            )
        }
        ivBack!!.setOnClickListener {

            activity?.onBackPressed()
        }
        // Tying observers to viewLifecycleOwner detaches them in onDestroyView, so a re-created
        // view registers new observers without duplicates.
        viewModel!!.loadingStatus.observe(viewLifecycleOwner, LoadingObserver())
        val map = HashMap<String, String>()
        // Concatenating with "" turns the stored value into a String even when it is null, e.g. a
        // null customer number is sent as "null"; the language template below behaves the same
        // way.
        map["customer_number"] =
            "" + ConfigurationPref(
                requireActivity()
            ).selectedCustomerNumber
        map["language"] = "${
            ConfigurationPref(
                requireActivity()
            ).language
        }"
        // The request is sent before the observer is attached; LiveData hands the latest value to
        // a new observer, so an early response is still shown.
        viewModel?.loadMyBill(map)
        viewModel?.myBill?.observe(viewLifecycleOwner, Observer { model ->
            try {
                Log.e("--", Gson().toJson(model))
                // Only code 200 with a non-empty list updates the screen; any other result leaves
                // the previous text and chart unchanged.
                if (model?.code == 200) {
                    model.data?.let {
                        if (it.isNotEmpty()) {
                            // Entry 0 is treated as the current bill, e.g. a dueAmount of 1500
                            // renders "Rs. 1500", and a null amount renders "Rs. null".
                            tvAmount!!.text = "Rs. ${it[0]?.dueAmount}"
                            tvMonth!!.text = "\u200F${getString(R.string.bill_of)} ${it[0]?.billingMonth}"
                            tvDueDate!!.text = "${getString(R.string.due_date)} ${it[0]?.dueDate}"
                            // filterNotNull removes null entries, because the chart takes a list
                            // of non-null items.
                            barChart!!.setDataSet(it.filterNotNull())
                            tvCurrentYear?.text = model.fromYear
                            tvOldYear?.text = model.toYear
                        }
                    }

                }
            } catch (e: Exception) {
            }

        })

    }

    private fun initViews(view: View) {
        ivBack = view.findViewById(R.id.ivBack)
        barChart = view.findViewById(R.id.barChart)
        btnPayNow = view.findViewById(R.id.btnPayNow)
        btnDownloadBill = view.findViewById(R.id.btnDownloadBill)
        btnHistory = view.findViewById(R.id.btnHistory)
        tvBillHistory = view.findViewById(R.id.tvBillHistory)
        tvCurrentYear = view.findViewById(R.id.tvCurrentYear)
        tvOldYear = view.findViewById(R.id.tvOldYear)
        tvAmount = view.findViewById(R.id.tvAmount)
        tvMonth = view.findViewById(R.id.tvMonth)
        tvDueDate = view.findViewById(R.id.tvDueDate)
        titleNewGassConnection = view.findViewById(R.id.titleNewGassConnection)
        descNewGassConnection = view.findViewById(R.id.descNewGassConnection)
    }

    /**
     * Ignores null values, creates the inherited progress dialog on first use and reuses it, and
     * guards show and dismiss with isShowing so repeated true or false values neither stack
     * dialogs nor dismiss one that is not shown.
     */
    private inner class LoadingObserver : Observer<Boolean> {
        override fun onChanged(status: Boolean?) {
            if (status == null) {
                return
            }
            if (progress == null) {
                progress = CustomProgressDialogue(activity)
            }
            val dialog = progress!!
            if (status) {
                if (!dialog.isShowing) dialog.show()
            } else {
                if (dialog.isShowing) dialog.dismiss()
            }
        }
    }
}
