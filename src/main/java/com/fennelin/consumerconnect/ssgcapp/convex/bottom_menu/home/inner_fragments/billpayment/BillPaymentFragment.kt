/*
 * Loads one bill through BillPaymentViewModel and shows its fields, share link and pay state. The
 * request goes out in apiCall() on every onResume. The reply comes back through the billPayment
 * LiveData, whose observer fills the text views, stores the returned bill id and status, and
 * restyles the pay button. bill_id and billPaymentStatus are shared between that observer and the
 * click handlers, so the pay button acts on whatever the last reply set. Navigation to history,
 * payment options and the PDF viewer goes through MenuActivity.addFragment and paymentOptions.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.billpayment

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.gson.Gson
import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.base_classes.BaseFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.MenuActivity
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.billhistory.BillHistoryFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.billpayment.view_model.BillPaymentViewModel
import com.fennelin.consumerconnect.ssgcapp.convex.helper.CustomProgressDialogue
import com.fennelin.consumerconnect.ssgcapp.convex.helper.GenericViewModelFactory
import com.fennelin.consumerconnect.ssgcapp.convex.pdfview_download.PDFViewerAndDownloaderFragment

/**
 * viewModel and progress are not declared here, so they come from BaseFragment; createViewModel
 * supplies the model.
 */
class BillPaymentFragment : BaseFragment<BillPaymentViewModel>() {
    /**
     * Every view field stays null until initViews runs in onViewCreated, which is why each use
     * goes through a safe call.
     */
    var ivBack: ImageView? = null
    var tvBillHistory: AppCompatTextView? = null
    var tvDate: AppCompatTextView? = null
    var tvMeterNo: AppCompatTextView? = null
    var tvAmount: AppCompatTextView? = null
    var tvLeft: AppCompatTextView? = null
    var tvDueDate: AppCompatTextView? = null
    var tvAfterDueDate: AppCompatTextView? = null
    var tvLateCharges: AppCompatTextView? = null
    var tvCustomerNumber: AppCompatTextView? = null
    var tvBillingMonth: AppCompatTextView? = null
    var tvCustomerClass: AppCompatTextView? = null
    var tvMeterReading: AppCompatTextView? = null
    var tvBurnUnits: AppCompatTextView? = null
    var tvPreviousBalance: AppCompatTextView? = null
    var tvCurrentCharges: AppCompatTextView? = null
    var tvPayableWithinDueDate: AppCompatTextView? = null
    var tvLateSurcharges: AppCompatTextView? = null
    var tvAfterDueDateAmount: AppCompatTextView? = null
    var tvDueDateSecond: AppCompatTextView? = null
    var rvSharePDF: AppCompatTextView? = null
    var tvDownloadBill: AppCompatTextView? = null
    var tvTitleCard: AppCompatTextView? = null
    /**
     * Starts as the "bill_id" argument and is overwritten by the billId of each successful reply,
     * so later resumes and the pay button use the id the server returned.
     */
    var bill_id: String? = null
    var btnPayNow: Button? = null
    var pdf: String? = null
    /**
     * Stays -1 until a reply arrives; the pay button only reacts to 0, 1 and 2, so taps before
     * loading do nothing.
     */
    var billPaymentStatus: Int? = -1

    /**
     * A new BillPaymentViewModel is built on each call, while ViewModelProvider scoped to this
     * fragment decides which instance is kept across configuration changes.
     */
    override fun createViewModel(): BillPaymentViewModel {
        val viewModelFactory = GenericViewModelFactory(BillPaymentViewModel(requireActivity()))
        return ViewModelProvider(this, viewModelFactory).get(BillPaymentViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Read in onCreate so the id is set before the first onResume issues the request.
        bill_id = arguments?.getString("bill_id")
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.menu_home_billpaymentlfragment, container, false)

    /**
     * The bill is requested again on every resume, so coming back from history or the PDF viewer
     * refreshes it.
     */
    override fun onResume() {
        super.onResume()
        // If no argument was given, toString turns the null id into the text "null".
        apiCall(bill_id.toString())
        Log.d("ONRESUME_FRAGMENT", "onResume")

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)


        ivBack?.setOnClickListener {
            activity?.onBackPressed()
        }
        tvBillHistory?.setOnClickListener {
            val bundle = Bundle()
            // The bundle handed to addFragment tags the caller with "from" = "BillPayment".
            bundle.putString("from", "BillPayment")
            (activity as MenuActivity?)?.addFragment(BillHistoryFragment.newInstance(), bundle)
        }
        rvSharePDF?.setOnClickListener {
            val hashMap = HashMap<String, String>()

            // customer_number is only put when a stored number exists, so the map can be sent
            // empty.
            ConfigurationPref(requireActivity()).selectedCustomerNumber?.let { hashMap.put("customer_number", it) }

            // The request fires before the observer below is attached; observing LiveData that
            // already holds a value delivers it at once, so a repeated tap can share the link from
            // the earlier reply.
            viewModel?.loadDownloadBillSubmission(hashMap)

            // The observer of an earlier tap is replaced by this one.
            viewModel?.downloadBill?.removeObservers(viewLifecycleOwner)
            viewModel?.downloadBill?.observe(viewLifecycleOwner, Observer {
                try {
                    val shareIntent = Intent()
                    shareIntent.action = Intent.ACTION_SEND
                    shareIntent.type = "text/plain"
                    // The link is sent as plain text through a chooser titled "Share link!"; a
                    // null billUrl leaves the text extra null.
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Bill")
                    shareIntent.putExtra(Intent.EXTRA_TEXT, it?.data?.billUrl)
                    startActivity(Intent.createChooser(shareIntent, "Share link!"))
                } catch (e: Exception) {
                    Log.e("Error", e.toString())
                }
            })


        }
        tvDownloadBill?.setOnClickListener {
            val bundle = Bundle()
            // Same title and Type "Bill" bundle that downloadBill() builds for the PDF viewer.
            bundle.putString("Title", "" + resources.getString(R.string.view_bill))
            bundle.putString("Type", "Bill")
            (activity as MenuActivity?)?.addFragment(PDFViewerAndDownloaderFragment.newInstance(), bundle)
        }
        btnPayNow?.setOnClickListener {
            // 1 shows the already-paid toast, 2 the expired toast, 0 opens payment options with
            // the current bill_id; -1 or any other value is ignored.
            when {
                (billPaymentStatus == 1) -> {
                    Toast.makeText(activity, activity?.resources?.getString(R.string.paid_last_bill), Toast.LENGTH_SHORT).show()
                }
                (billPaymentStatus == 2) -> {

                    Toast.makeText(activity, activity?.resources?.getString(R.string.bill_due_date_expire), Toast.LENGTH_SHORT).show()
                }
                (billPaymentStatus == 0) -> {
                    (activity as MenuActivity?)?.paymentOptions(bill_id)
                }
            }

        }
        viewModel?.let {
            // loadingStatus drives the progress dialog through LoadingObserver.
            it.loadingStatus?.observe(viewLifecycleOwner, LoadingObserver())
            it.billPayment?.observe(viewLifecycleOwner) { billPayment ->

                try {
                    Log.e("--", Gson().toJson(billPayment))
                    // A reply whose error is "yes" in any letter case leaves every view and field
                    // as it was.
                    if (billPayment.error.equals("yes", ignoreCase = true)) {
                        return@observe
                    } else {
                        // The "" + prefix turns each value into text, so a null field shows as
                        // "null".
                        tvDate?.text = "" + billPayment.data?.dueDate
                        tvMeterNo?.text = "" + activity?.resources?.getString(R.string.meter_no) + " "+ billPayment.data?.meterNumber
                        tvAmount?.text = "" + billPayment.data?.dueAmount
                        tvLeft?.text = "" + billPayment.data?.daysleft
                        tvAfterDueDate?.text = "" + billPayment.data?.afterDueAmount
                        tvLateCharges?.text = "" + billPayment.data?.lps
                        tvCustomerNumber?.text = "" + billPayment.data?.customerNumber
                        tvBillingMonth?.text = "" + billPayment.data?.billingMonth
                        tvCustomerClass?.text = "" + billPayment.data?.customerClass
                        tvMeterReading?.text = "" + billPayment.data?.proutBatchNumber
                        // A cm of 45 shows as "45 units".
                        tvBurnUnits?.text = "" + billPayment.data?.cm + " units"
                        tvPreviousBalance?.text = "" + billPayment.data?.previousBalance
                        tvCurrentCharges?.text = "" + billPayment.data?.currentCharges
                        // dueAmount, lps and afterDueAmount each fill two views.
                        tvPayableWithinDueDate?.text = "" + billPayment.data?.dueAmount
                        tvLateSurcharges?.text = "" + billPayment.data?.lps
                        tvAfterDueDateAmount?.text = "" + billPayment.data?.afterDueAmount
                        tvDueDate?.text = "" + activity?.resources?.getString(R.string.due_date) + " " + billPayment.data?.dueDate
                        tvDueDateSecond?.text = "" + billPayment.data?.dueDate
                        tvTitleCard?.text = "" + billPayment.data?.title
                        Log.e("Bill-id", "onViewCreated: " + billPayment.data?.billId)
                        // Later onResume calls and the pay button use this id instead of the
                        // argument.
                        bill_id = billPayment.data?.billId
                        pdf = "" + billPayment.data?.filePath
                        billPaymentStatus = billPayment.data?.billStatus
                        // Status 1 greys the button and relabels it, but the click listener stays
                        // attached and shows the paid toast; status 2 only changes the background
                        // colour.
                        if (billPaymentStatus == 1) {

                            // Below API 16 the View.background setter does not exist, so the older
                            // setBackgroundDrawable call is used.
                            if (Build.VERSION.SDK_INT < 16) {
                                btnPayNow?.setBackgroundDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.btn_unclickable_drawable))
                            } else {
                                btnPayNow?.background = ContextCompat.getDrawable(requireActivity(), R.drawable.btn_unclickable_drawable)

                            }
                            btnPayNow?.text = activity?.resources?.getString(R.string.paid_last_bill)
                            activity?.resources?.getColor(R.color.black)?.let { color -> btnPayNow?.setTextColor(color) }

                        } else if (billPaymentStatus == 2) {
                            activity?.resources?.getColor(R.color.quantum_grey)?.let { color -> btnPayNow?.setBackgroundColor(color) }

                        }

                    }
                } catch (_: Exception) {
                }
            }
        }
    }

    /**
     * Must run before the listeners and observers in onViewCreated are set, since they all go
     * through these fields.
     */
    private fun initViews(view: View) {
        ivBack = view.findViewById(R.id.ivBack)
        tvBillHistory = view.findViewById(R.id.tvBillHistory)
        tvDate = view.findViewById(R.id.tvDate)
        tvMeterNo = view.findViewById(R.id.tvMeterNo)
        tvAmount = view.findViewById(R.id.tvAmount)
        tvLeft = view.findViewById(R.id.tvLeft)
        tvDueDate = view.findViewById(R.id.tvDueDate)
        tvAfterDueDate = view.findViewById(R.id.tvAfterDueDate)
        tvLateCharges = view.findViewById(R.id.tvLateCharges)
        tvCustomerNumber = view.findViewById(R.id.tvCustomerNumber)
        tvBillingMonth = view.findViewById(R.id.tvBillingMonth)
        tvCustomerClass = view.findViewById(R.id.tvCustomerClass)
        tvMeterReading = view.findViewById(R.id.tvMeterReading)
        tvBurnUnits = view.findViewById(R.id.tvBurnUnits)
        tvPreviousBalance = view.findViewById(R.id.tvPreviousBalance)
        tvCurrentCharges = view.findViewById(R.id.tvCurrentCharges)
        tvPayableWithinDueDate = view.findViewById(R.id.tvPayableWithinDueDate)
        tvLateSurcharges = view.findViewById(R.id.tvLateSurcharges)
        tvAfterDueDateAmount = view.findViewById(R.id.tvAfterDueDateAmount)
        tvDueDateSecond = view.findViewById(R.id.tvDueDateSecond)
        rvSharePDF = view.findViewById(R.id.rvSharePDF)
        tvDownloadBill = view.findViewById(R.id.tvDownloadBill)
        tvTitleCard = view.findViewById(R.id.tvTitleCard)
        btnPayNow = view.findViewById(R.id.btnPayNow)


    }

    /**
     * Shows a confirm dialog: the negative button just dismisses it, the positive one opens the
     * PDF viewer with the same bundle as tvDownloadBill and then dismisses.
     */
    fun downloadBill() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(requireActivity())
        val inflater = layoutInflater
        val dialogLayout: View = inflater.inflate(R.layout.confirm_dialog, null)
        builder.setView(dialogLayout)
        val title: AppCompatTextView = dialogLayout.findViewById(R.id.title)
        val btnNag: AppCompatTextView = dialogLayout.findViewById(R.id.btnNag)
        val btnPos: AppCompatTextView = dialogLayout.findViewById(R.id.btnPos)
        val dialog: AlertDialog = builder.create()
        dialog.show()
        btnNag.setOnClickListener {
            dialog.dismiss();
        }
        btnPos.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("Title", "" + resources.getString(R.string.view_bill))
            bundle.putString("Type", "Bill")
            (activity as MenuActivity?)?.addFragment(PDFViewerAndDownloaderFragment.newInstance(), bundle)
            dialog.dismiss();
        }

    }


    /**
     * Builds the request map and hands it to loadBillPayment; the result arrives only through the
     * billPayment observer.
     */
    fun apiCall(id: String) {
        val hashMap = HashMap<String, String>()

        hashMap.put("bill_id", id)

        // The "" + prefix turns a missing customer number or language into the text "null".
        hashMap.put("customer_number", "" + ConfigurationPref(requireActivity()).selectedCustomerNumber)

        hashMap.put("language", "" + ConfigurationPref(requireActivity()).language)
        viewModel?.loadBillPayment(hashMap)

    }

    companion object {
        /**
         * Holds the instance made by the latest newInstance() call; getInstance() returns null
         * until one has been made.
         */
        var fragment: BillPaymentFragment? = null

        @JvmStatic
        fun newInstance(): BillPaymentFragment {
            fragment = BillPaymentFragment()
            return fragment!!
        }

        fun getInstance(): BillPaymentFragment? {
            return fragment
        }
    }

    /**
     * Shows or hides one progress dialog as loading flips; a null value is ignored.
     */
    private inner class LoadingObserver : Observer<Boolean> {
        override fun onChanged(isLoading: Boolean?) {

            if (isLoading == null) return
            // The dialog is created lazily on the first non-null loading value and kept in the
            // base class field.
            if (progress == null) progress = CustomProgressDialogue(activity)
            if (isLoading) {
                // The isShowing checks keep a repeated true from showing twice and a repeated
                // false from dismissing a dialog that is not shown.
                if (progress != null && !progress!!.isShowing) {
                    progress?.show()
                }
            } else {
                if (progress != null && progress!!.isShowing) {
                    progress?.dismiss()
                }
            }
        }
    }
}
