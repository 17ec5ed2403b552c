/*
 * Runs the phone-or-email sign-up step. The user picks a mobile network from a spinner and types a
 * phone number, or types an email address; the input is checked and a one-time code is requested
 * from RegistrationViewModel. onViewCreated binds the views through initViews, then sets the
 * listeners and LiveData observers, and the click handlers read the fields that initViews filled.
 * loadingStatus drives a progress dialog through LoadingObserver. A successful oTP result saves
 * the returned links and opens OTPFragment with the entered values; any other result shows the
 * server message in an error dialog.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.authentication.registration.fragments

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.OTPFragment
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.login.LoginActivity
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.registration.RegistrationActivity
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.registration.view_models.RegistrationViewModel
import com.fennelin.consumerconnect.ssgcapp.convex.base_classes.BaseFragment
import com.fennelin.consumerconnect.ssgcapp.convex.helper.CustomProgressDialogue
import com.fennelin.consumerconnect.ssgcapp.convex.helper.ErrorDialog
import com.fennelin.consumerconnect.ssgcapp.convex.helper.GenericViewModelFactory
import com.fennelin.consumerconnect.ssgcapp.convex.helper.MyUtils

import java.util.HashMap

class PhoneNumberRegisterFragment : BaseFragment<RegistrationViewModel>() {
    /**
     * These view references stay null until initViews runs, which is why the listeners below
     * unwrap them with !!.
     */
    var spNetworks: Spinner? = null
    var tvSpNetTitle: TextView? = null
    var rlNetworks: RelativeLayout? = null
    var llAlready: LinearLayout? = null
    var ivBack: ImageView? = null
    var btnNext: AppCompatButton? = null
    var btnEmailNext: AppCompatButton? = null
    var etEmail: EditText? = null
    var etMobileNo: EditText? = null
    var changing = false



    companion object {
        @JvmStatic
        fun newInstance() = PhoneNumberRegisterFragment()
    }
    /**
     * ViewModelProvider, keyed on this fragment, gets the view model through
     * GenericViewModelFactory, which wraps an instance built with the host activity.
     */
    override fun createViewModel(): RegistrationViewModel {
        return ViewModelProvider(this,
                GenericViewModelFactory(RegistrationViewModel(requireActivity())))[RegistrationViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.register_phone_number_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)

        // The first entry is an empty string, so position 0 means no network chosen; btnNext's
        // handler relies on that empty selectedItem text to reject the form.
        spNetworks?.adapter = ArrayAdapter(requireActivity(),
            R.layout.simple_list_item_light,
            arrayOf("", "Jazz", "Zong", "Ufone", "Telenor", "Warid"))

        spNetworks!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adapterView: AdapterView<*>?, view: View?,
                position: Int, l: Long
            ) {
                // The title text acts as a hint and is visible only while the blank entry is
                // selected.
                if (position == 0) {
                    tvSpNetTitle?.visibility = View.VISIBLE
                } else {
                    tvSpNetTitle?.visibility = View.GONE
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }
        ivBack?.setOnClickListener { activity?.onBackPressed() }
        llAlready?.setOnClickListener { startActivity(Intent(activity, LoginActivity::class.java)) }
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, so
        // the dialog is not driven after that.
        viewModel?.loadingStatus?.observe(viewLifecycleOwner,LoadingObserver())

        viewModel?.oTP?.observe(viewLifecycleOwner){
            try {
                if (it.status == true){
                    // The string concatenation always stores a non-null string; a null field from
                    // the response becomes the text "null".
                    ConfigurationPref(requireActivity()).privacyLink = ""+it.privacy_policy
                    ConfigurationPref(requireActivity()).tNCLink = ""+it.terms_of_use
                    val bundle = Bundle()
                    // The values are read from the views when the result arrives, not when the
                    // request was sent, so any edits made while waiting are what gets passed to
                    // OTPFragment.
                    bundle.putString("teclo", spNetworks!!.selectedItem.toString())
                    bundle.putString("mobile_number", etMobileNo!!.text.toString())
                    bundle.putString("email", etEmail!!.text.toString())
                    bundle.putString("from", "REGISTER")
                    (activity as RegistrationActivity).addFragment(OTPFragment.newInstance(), bundle)
                }else {
                    // A status of false or null both land here and show the message from the
                    // response.
                    ErrorDialog.showErrorDialog(requireActivity(),it.message)

                }
            }catch (e: Exception){

            }
        }
        // The checks run in order (telco, empty number, length, then MyUtils format), and each
        // failure shows a dialog and returns before any request. For example, "0300123" has 7
        // characters and stops at the under-10-digits message.
        btnNext!!.setOnClickListener {
            Log.e("Telco",spNetworks!!.selectedItem.toString())
            Log.e("Number",etMobileNo!!.text.toString())
            MyUtils.restrictMultiButtonClicks(btnNext!!)
            if (spNetworks!!.selectedItem.toString().isEmpty()){
                ErrorDialog.showErrorDialog(requireActivity(),"Please Select Telco")
                return@setOnClickListener
            }

            if (etMobileNo!!.text.toString().isEmpty()){
                ErrorDialog.showErrorDialog(requireActivity(),"Please enter Phone Number")
                return@setOnClickListener
            } else if (etMobileNo!!.text.toString().length < 10){
                ErrorDialog.showErrorDialog(requireActivity(),"Phone should not be less than 10 digits")
                return@setOnClickListener
            } else if (spNetworks!!.selectedItem.toString().isEmpty() || etMobileNo!!.text.toString().isEmpty()){
                ErrorDialog.showErrorDialog(requireActivity(),"Phone should not be less than 11 digits")
                return@setOnClickListener
            }  else if (MyUtils.isInvalidMobileNo(etMobileNo?.text.toString()))
            {
                ErrorDialog.showErrorDialog(requireActivity(),
                        "Please enter valid phone number, Phone number should start with (+92, 923, 03, 3)\n e.g:\n+923XXXXXXXXX,\n923XXXXXXXXX,\n03XXXXXXXXX,\n3XXXXXXXXX")
                return@setOnClickListener
            }

            // The request carries the raw typed number and the spinner text, with action fixed to
            // signup.
            val hashMap = HashMap<String, String>()
            hashMap["mobile_number"] = etMobileNo!!.text.toString()
            hashMap["telco"] = spNetworks!!.selectedItem.toString()
            hashMap["action"] = "signup"
            viewModel!!.loadGetOtp(hashMap)
        }

        // This path checks only the email field; the chosen network and phone number are logged
        // but not required.
        btnEmailNext!!.setOnClickListener {
            Log.e("Telco",spNetworks!!.selectedItem.toString())
            Log.e("Number",etMobileNo!!.text.toString())
            MyUtils.restrictMultiButtonClicks(btnNext!!)
            Log.e("Email",etEmail!!.text.toString())

            if (etEmail!!.text.toString().isEmpty()){
                ErrorDialog.showErrorDialog(requireActivity(),"Please Enter Email Address")
            } else if (!Patterns.EMAIL_ADDRESS.matcher(etEmail!!.text.toString()).matches()) {
                ErrorDialog.showErrorDialog(requireActivity(), "Please Enter Valid Email Address")
            }
            else {
                val hashMap = HashMap<String, String>()
                hashMap["email"] = etEmail!!.text.toString()
                hashMap["action"] = "signup"
                viewModel!!.loadGetOtpEbill(hashMap)
            }
        }
    }

    /**
     * This must run before the listener setup in onViewCreated, which dereferences these fields.
     */
    private fun initViews(view: View) {
        rlNetworks = view.findViewById(R.id.rlNetworks)
        // Setting the selected state affects only view state, such as selector drawables, not the
        // spinner's value.
        rlNetworks?.isSelected = true
        spNetworks = view.findViewById(R.id.spNetworks)
        tvSpNetTitle = view.findViewById(R.id.tvSpNetTitle)
        ivBack = view.findViewById(R.id.ivBack)
        llAlready = view.findViewById(R.id.llAlready)
        btnNext = view.findViewById(R.id.btnNext)
        btnEmailNext = view.findViewById(R.id.btnEmailNext)
        etEmail = view.findViewById(R.id.et_email)
        etMobileNo = view.findViewById(R.id.et_mobile_no)
    }


    /**
     * Maps the view model's loading flag onto one progress dialog held in progress, which this
     * fragment reuses.
     */
    private inner class LoadingObserver : Observer<Boolean> {

        override fun onChanged(isLoading: Boolean?) {
            // A null value is ignored, leaving the dialog as it was.
            isLoading ?: return
            // The dialog is created once, on the first change, and reused after that.
            if (progress == null) {
                progress = CustomProgressDialogue(activity)
            }
            if (isLoading) {
                progress?.let {
                    // The isShowing checks keep repeated true or false values from showing the
                    // dialog twice or dismissing one that is already hidden.
                    if (!it.isShowing) {
                        it.show()
                    }
                }
            } else {
                progress?.let {
                    if (it.isShowing) {
                        it.dismiss()
                    }
                }
            }
        }
    }
}
