/*
 * Pays one bill from a mobile wallet account using two server calls. onCreate takes bill_id from
 * the arguments. onViewCreated wires the observers and asks the view model for the order summary,
 * built from customerParams. A good summary is stored in summary and shown with numbered steps.
 * The Pay button then sends the summary's order number and amount with the entered mobile number
 * through submmitEasyPaisaForm. Success opens the success screen; every other outcome opens an
 * error dialog.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.billpayment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.SuccessMessageFragment
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.base_classes.BaseFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.billpayment.view_model.BillPaymentViewModel
import com.fennelin.consumerconnect.ssgcapp.convex.helper.ErrorDialog
import com.fennelin.consumerconnect.ssgcapp.convex.helper.FrontEngine
import com.fennelin.consumerconnect.ssgcapp.convex.helper.GenericViewModelFactory
import com.fennelin.consumerconnect.ssgcapp.convex.helper.MyUtils

/**
 * Pays the bill bill_id from an Easypaisa mobile account: shows the order summary and its
 * instructions, then starts the transaction for the number entered.
 */
class BillPaymentEasyPaisaFragment : BaseFragment<BillPaymentViewModel>() {

    companion object {
        fun newInstance() = BillPaymentEasyPaisaFragment()
    }

    var bill_id: String? = null
    /**
     * The last order summary that arrived without error. It stays null after a failed load, so Pay
     * then shows an error dialog instead of sending.
     */
    var summary: OrderSummaryModel.OrderSummary? = null

    /**
     * ViewModelProvider keeps one view model in this fragment's store and asks the factory only
     * when none is stored, though a new BillPaymentViewModel is built on each call.
     */
    override fun createViewModel(): BillPaymentViewModel =
        ViewModelProvider(this, GenericViewModelFactory(BillPaymentViewModel(requireActivity())))
            .get(BillPaymentViewModel::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bill_id = arguments?.getString("bill_id")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_easypaisa_payment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tvSummary = view.findViewById<TextView>(R.id.tvEpSummary)
        val tvSteps = view.findViewById<TextView>(R.id.tvEpSteps)
        val etMobile = view.findViewById<EditText>(R.id.etEpMobile)
        view.findViewById<Button>(R.id.btnEpBack).setOnClickListener { activity?.onBackPressed() }

        // A null or false value counts as not loading; the isShowing checks stop the dialog being
        // shown or dismissed twice.
        viewModel.loadingStatus.observe(viewLifecycleOwner) {
            if (it == true && !progress.isShowing) progress.show()
            else if (it != true && progress.isShowing) progress.dismiss()
        }
        viewModel.orderSummary.observe(viewLifecycleOwner) {
            // error is matched without case, so "Yes" and "yes" both count as failure; summary
            // then keeps its earlier value.
            if (it == null || it.error.equals("yes", true)) {
                ErrorDialog.showErrorDialog(requireActivity(), it?.message ?: "Order summary not available")
                return@observe
            }
            summary = it.data?.orderSummary
            tvSummary.text = "Order number: ${summary?.orderNumber}\nAmount: Rs. ${summary?.amount}\n" +
                    "Customer number: ${summary?.customerNumber}\nStore: ${summary?.storeName}"
            val steps = it.data?.instructions
            // listOfNotNull drops missing steps before numbering, so step1 null with step2 "A" and
            // step3 "B" gives "1. A" and "2. B".
            tvSteps.text = listOfNotNull(steps?.step1, steps?.step2, steps?.step3)
                .mapIndexed { i, s -> "${i + 1}. $s" }.joinToString("\n")
        }
        viewModel.submitEasyPaisaForm.observe(viewLifecycleOwner) {
            // All three must hold: a reply, error "no" in any case, and status true. A refusal
            // with status false shows the server's message in the error dialog.
            if (it != null && it.error.equals("no", true) && it.status == true) {
                SuccessMessageFragment.showSuccessMenu(
                    requireActivity(), R.drawable.ic_comlain_success, "Bill Payment",
                    getString(R.string.payment_success_heading), it.message
                )
            } else {
                ErrorDialog.showErrorDialog(requireActivity(), it?.message ?: "Payment could not be started")
            }
        }
        view.findViewById<Button>(R.id.btnEpPay).setOnClickListener {
            val mobile = etMobile.text.toString().trim()
            // The summary check comes first, so without a loaded order the mobile number is not
            // checked.
            if (summary == null) {
                ErrorDialog.showErrorDialog(requireActivity(), "Order summary not available")
            } else if (MyUtils.isInvalidMobileNo(mobile)) {
                ErrorDialog.showErrorDialog(requireActivity(), "Please enter a valid Easypaisa mobile account number")
            } else {
                val params = customerParams()
                params["order_number"] = "" + summary?.orderNumber
                params["amount"] = "" + summary?.amount
                params["mobile_account_number"] = mobile
                viewModel.submmitEasyPaisaForm(params)
            }
        }
        // Runs on every view creation, so returning to this screen loads the summary again.
        viewModel.loadOrderSummary(customerParams())
    }

    /** bill_id, the selected customer number and the user's customer id. */
    private fun customerParams() = hashMapOf(
        "bill_id" to "" + bill_id,
        "customer_number" to "" + ConfigurationPref(requireActivity()).selectedCustomerNumber,
        "customer_id" to "" + FrontEngine.getInstance()?.getUser(activity)?.data?.customerId
    )
}
