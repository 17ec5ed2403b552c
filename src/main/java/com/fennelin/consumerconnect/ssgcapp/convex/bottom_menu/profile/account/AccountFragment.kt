/*
 * Shows the current user's account details. Name, address and CNIC come straight from the user
 * stored by FrontEngine. Customer number, class, meter number and meter reading arrive through
 * AccountViewModel after loadSingleAccount is called with the selected customer number and
 * language from ConfigurationPref. onViewCreated binds the views first, then wires the loading
 * observer, starts the request and observes the result, so the progress dialog tracks the request
 * and the text views exist before any result is written. Both observers use viewLifecycleOwner, so
 * they stop when the view is destroyed.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.profile.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.base_classes.BaseFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.profile.account.view_model.AccountViewModel
import com.fennelin.consumerconnect.ssgcapp.convex.helper.CustomProgressDialogue
import com.fennelin.consumerconnect.ssgcapp.convex.helper.FrontEngine
import com.fennelin.consumerconnect.ssgcapp.convex.helper.GenericViewModelFactory
import com.fennelin.consumerconnect.ssgcapp.convex.helper.MyUtils

class AccountFragment : BaseFragment<AccountViewModel>() {
    /**
     * These view references are filled by initViews in onViewCreated and stay null until then;
     * every !! use below relies on that call coming first.
     */
    var ivBack: ImageView? = null
    var tvFullName: AppCompatTextView? = null
    var tvCustomerAddress: AppCompatTextView? = null
    var tvCustomerCNIC: AppCompatTextView? = null
    var tvCustomerNo: AppCompatTextView? = null
    var tvCustomerClass: AppCompatTextView? = null
    var tvMeterNo: AppCompatTextView? = null
    var tvMeterReading: AppCompatTextView? = null

    /**
     * Builds an AccountViewModel bound to the host activity and hands it to the provider through
     * the factory; if this fragment's store already holds an AccountViewModel, the provider
     * returns that one and the newly built instance goes unused.
     */
    override fun createViewModel(): AccountViewModel {
        val viewModel = AccountViewModel(requireActivity())
        val componentViewModelFactory = GenericViewModelFactory(
            viewModel
        )
        return ViewModelProvider(this, componentViewModelFactory).get(AccountViewModel::class.java)
    }

     override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.menu_my_account, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)

        // Registered before the request starts so the dialog appears for this load.
        viewModel!!.loadingStatus.observe(viewLifecycleOwner, LoadingObserver())

        // Request parameters for the single-account call: the customer currently selected in
        // preferences and the app language.
        val hashMap = HashMap<String, String>()
        hashMap["customer_number"] = "" + ConfigurationPref(requireActivity()).selectedCustomerNumber
        hashMap["language"] = "${ConfigurationPref(requireActivity()).language}"
        viewModel!!.loadSingleAccount(hashMap)

        ivBack!!.setOnClickListener {
            requireActivity().onBackPressed()
        }

        val firstName = FrontEngine.getInstance()?.getUser(activity)?.data?.firstName
        val lastName = FrontEngine.getInstance()?.getUser(activity)?.data?.lastName
        val FULL_NAME = "$firstName $lastName"
        tvFullName!!.text = MyUtils.printAsString(FULL_NAME)

        val ADDRESS = FrontEngine.getInstance()?.getUser(activity)?.data?.address
        tvCustomerAddress!!.text = MyUtils.printAsString(ADDRESS)

        val CNIC = FrontEngine.getInstance()?.getUser(activity)?.data?.cnic
        tvCustomerCNIC!!.text = MyUtils.printAsString(CNIC)

        // LiveData hands its latest value to a newly active observer, so a response that arrived
        // before this line is still shown.
        viewModel?.accountSingle?.observe(viewLifecycleOwner) {
            try {
                if (it != null) {
                    // Fields are filled only for code 200 with a status that is not false; for
                    // example code 200 with a null status passes, while code 200 with status
                    // false, or code 500, leaves the fields as they were.
                    if (it.code == 200 && it.status != false) {
                        val accountNo = it.data?.customerNumber
                        tvCustomerNo!!.text = MyUtils.printAsString("${accountNo}")

                        val accountClass = it.data?.customerClass
                        tvCustomerClass!!.text = MyUtils.printAsString("${accountClass}")

                        val meterNo = it.data?.meterNo
                        tvMeterNo!!.text = MyUtils.printAsString("${meterNo}")

                        val meterReading = it.data?.meterReading
                        tvMeterReading!!.text = MyUtils.printAsString("${meterReading}")
                    }
                }
            } catch (e: Exception) { }
        }

    }

    private fun initViews(view: View) {
        ivBack = view.findViewById(R.id.ibBack)
        tvFullName = view.findViewById(R.id.tvFullName)
        tvCustomerAddress = view.findViewById(R.id.tvCustomerAddress)
        tvCustomerCNIC = view.findViewById(R.id.tvCustomerCNIC)
        tvCustomerNo = view.findViewById(R.id.tvCustomerNo)
        tvCustomerClass = view.findViewById(R.id.tvCustomerClass)
        tvMeterNo = view.findViewById(R.id.tvMeterNo)
        tvMeterReading = view.findViewById(R.id.tvMeterReading)
    }

    /**
     * Drives the shared progress dialog from loadingStatus. It creates the dialog on the first
     * non-null value, and show or dismiss run only when the dialog is not already in that state,
     * so repeated true or false values do nothing.
     */
    private inner class LoadingObserver : Observer<Boolean> {
        override fun onChanged(t: Boolean?) {
            if (t == null) return
            if (progress == null) {
                progress = CustomProgressDialogue(activity)
            }
            if (t) {
                if (!progress!!.isShowing) {
                    progress!!.show()
                }
            } else {
                if (progress!!.isShowing) {
                    progress!!.dismiss()
                }
            }
        }
    }

    companion object {
        fun newInstance(): AccountFragment {
            return AccountFragment()
        }
    }
}
