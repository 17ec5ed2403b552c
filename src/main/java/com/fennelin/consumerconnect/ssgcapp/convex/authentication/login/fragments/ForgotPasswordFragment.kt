/*
 * Runs the forgot-password screen: one input field takes either a phone number or an email, is
 * checked locally, and then goes to LoginViewModel as an OTP request (loadGetOtp for phones,
 * loadGetOtpEbill for emails). The answer arrives through the view model's oTP LiveData. A success
 * opens OTPFragment through LoginActivity.addFragment. A failure that reports no customer email
 * opens UpdateEmailDialog, and a valid address entered there sends a second request with action
 * updateEmail. The field is_customer_email_exists is shared by submit, the dialog callback and the
 * observer, and it decides which bundle a success builds. Arguments read in onCreate let onResume
 * prefill the field when the screen is reached in the UpdateEmail flow.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.authentication.login.fragments

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.OTPFragment
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.login.LoginActivity
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.login.view_models.LoginViewModel
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.otp.GetOTPModel
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.registration.RegistrationActivity
import com.fennelin.consumerconnect.ssgcapp.convex.base_classes.BaseFragment
import com.fennelin.consumerconnect.ssgcapp.convex.helper.CustomProgressDialogue
import com.fennelin.consumerconnect.ssgcapp.convex.helper.ErrorDialog
import com.fennelin.consumerconnect.ssgcapp.convex.helper.GenericViewModelFactory
import com.fennelin.consumerconnect.ssgcapp.convex.helper.MyUtils
import com.fennelin.consumerconnect.ssgcapp.convex.helper.UpdateEmailDialog

import java.util.HashMap

/**
 * The view model comes from createViewModel in BaseFragment's contract, and the progress field
 * used by LoadingObserver is inherited from BaseFragment.
 */
class ForgotPasswordFragment : BaseFragment<LoginViewModel>() {

    var btnNext: AppCompatButton? = null
    private var llAlready: LinearLayout? = null
    private var tvRegister: AppCompatTextView? = null
    var etEmail: EditText? = null
    var ivBack: ImageView? = null
    var from: String? = null
    var email: String? = null
    /**
     * This is nullable but never actually null: it starts false, and onCreate only replaces it
     * with getBoolean's result, which falls back to false. That is why the !! in onResume does not
     * throw.
     */
    var isUpdateEmail: Boolean? = false
    /**
     * Starts true, and submit and the UpdateEmail navigation both set it back to true. Only the
     * update-email dialog sets it false, right before its own request.
     */
    var is_customer_email_exists: Boolean? = true
    override fun createViewModel(): LoginViewModel {
        // The factory wraps a LoginViewModel built with the host activity, and the provider is
        // scoped to this fragment, so the instance lasts as long as the fragment does.
        return ViewModelProvider(
            this, GenericViewModelFactory(LoginViewModel(requireActivity()))
        )[LoginViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            it.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // Arguments are read once here, before any view exists. A missing "from" or "email" key
        // leaves the field null.
        if(arguments != null) {
            from = arguments?.getString("from")
            email = arguments?.getString("email")
            isUpdateEmail = arguments?.getBoolean("isUpdateEmail", false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        return inflater.inflate(R.layout.forgot_password_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)

        ivBack?.setOnClickListener {
            activity?.let {
                it.onBackPressed()
            }
        }
        llAlready?.setOnClickListener {
            activity?.let {
                it.onBackPressed()
            }
        }
        tvRegister?.setOnClickListener {
            startActivity(
                Intent(
                    activity,
                    RegistrationActivity::class.java
                )
            )
        }
        btnNext?.setOnClickListener {
            // The button is disabled for 2000 ms to block repeated taps. The posted runnable turns
            // it back on whatever the validation result.
            btnNext?.isEnabled = false
            Handler().postDelayed({
                btnNext?.isEnabled = true
            }, 2000)
            // This empty check has to come first, because the next branch reads the first
            // character of the text and would throw on an empty string.
            if (TextUtils.isEmpty(etEmail?.text.toString())) {
                requireActivity().let {
                    ErrorDialog.showErrorDialog(
                        it,
                        "Please enter phone or email"
                    )
                }
            } else if (TextUtils.isDigitsOnly(etEmail?.text) ||
                etEmail?.text.toString().toCharArray()[0] == '+'
            ) {
                // Input is treated as a phone number when it is all digits or starts with '+'. For
                // example, "+92..." or "03..." both land here and are then checked by
                // MyUtils.isInvalidMobileNo. An input like "+abc" also lands here and gets the
                // phone error.
                if (!MyUtils.isInvalidMobileNo(etEmail?.text.toString())) {
                    submit(false)
                } else {
                    requireActivity().let {
                        ErrorDialog.showErrorDialog(
                            it,
                            "Please enter valid phone number, Phone number should start with (+92, 923, 03, 3)\n" +
                                    " e.g:\n" +
                                    "+923XXXXXXXXX,\n" +
                                    "923XXXXXXXXX,\n" +
                                    "03XXXXXXXXX,\n" +
                                    "3XXXXXXXXX"
                        )
                    }
                }
            } else if (Patterns.PHONE.matcher(etEmail?.text.toString()).matches()) {
                // Phone-like input that is neither digits only nor '+'-prefixed is ignored
            } else if (Patterns.EMAIL_ADDRESS.matcher(etEmail?.text.toString())
                    .matches()
            ) {
                // An email only reaches this branch after failing the digits-only, leading '+' and
                // Patterns.PHONE tests.
                submit(true)
            } else {
                requireActivity().let {
                    ErrorDialog.showErrorDialog(
                        it,
                        "Please enter valid email address"
                    )
                }
            }
        }


        // Both observers are tied to viewLifecycleOwner, so they detach when the view is destroyed
        // and are added again when the view is recreated.
        viewModel?.loadingStatus?.observe(viewLifecycleOwner,
            LoadingObserver()
        )
        // Each GetOTPModel emitted by the view model passes through this handler, whether it
        // answers submit or the update-email dialog.
        viewModel?.oTP?.observe(
            viewLifecycleOwner
        ) { getOTPModel: GetOTPModel ->
            try {
                if (getOTPModel.status == true) {
                    // This flag stays true for a plain forgot-password request. It turns false
                    // only after the update-email dialog submits an address, so the OTP screen is
                    // then opened once in the UpdateEmail flow.
                    if (is_customer_email_exists == true) {
                        // The typed text is sent as both mobile_number and email because the field
                        // may hold either, and OTPFragment receives both keys.
                        val bundle = Bundle()
                        bundle.putString("mobile_number", etEmail?.text.toString())
                        bundle.putString("email", etEmail?.text.toString())
                        bundle.putString("from", "FORGOT_PASSWORD")
                        (activity as LoginActivity?)?.addFragment(
                            OTPFragment.newInstance(),
                            bundle
                        )
                    }else {
                        // In the UpdateEmail flow, email is the address saved by the dialog
                        // callback, while mobile_number is whatever is still in the input field.
                        val bundle = Bundle()
                        bundle.putString("email", email.toString())
                        bundle.putString("mobile_number", etEmail?.text.toString())
                        bundle.putString("from", "UpdateEmail")
                        bundle.putBoolean("isUpdateEmail", true)
                        (activity as LoginActivity?)?.addFragment(
                            OTPFragment.newInstance(),
                            bundle
                        )
                        // Resetting the flag sends any later success back to the forgot-password
                        // bundle.
                        is_customer_email_exists = true
                    }

                } else {
                    // A failure has three outcomes. A null flag shows the server message, a true
                    // flag shows the server message, and only an explicit false opens the
                    // update-email dialog.
                    if(getOTPModel.is_customer_email_exists != null) {
                        if(!getOTPModel.is_customer_email_exists!!) {
                            // If message is null, the !! throws here, and the catch at the end of
                            // this handler shows it as an error dialog.
                            UpdateEmailDialog.showUpdateEmailDialog(
                                requireContext(),
                                getOTPModel.message!!, object : UpdateEmailDialog.OnClickListener {
                                    override fun onClick(txt_email: String, dialog: AlertDialog) {
                                        // The dialog stays open on every rejected input. Only a
                                        // valid email dismisses it and sends the request.
                                        if (TextUtils.isDigitsOnly(txt_email)) {
                                            ErrorDialog.showErrorDialog(
                                                requireActivity(),
                                                "Please enter a valid email address"
                                            )
                                        } else if (TextUtils.isEmpty(txt_email)) {
                                            ErrorDialog.showErrorDialog(
                                                requireActivity(),
                                                "Please enter email"
                                            )
                                        } else if (Patterns.PHONE.matcher(txt_email).matches()) {
                                            // Phone-like input is ignored here
                                        } else if (Patterns.EMAIL_ADDRESS.matcher(txt_email)
                                                .matches()
                                        ) {
                                            dialog.dismiss()
                                            dialog.cancel()

                                            // The flag must be false before the request is sent,
                                            // so that this request's success builds the
                                            // UpdateEmail bundle instead of the forgot-password
                                            // one.
                                            is_customer_email_exists = false
                                            // The address is stored in the field because the
                                            // success branch reads email later, when the OTP
                                            // answer arrives.
                                            email = txt_email

                                            val map: HashMap<String, String> = HashMap()
                                            map["email"] = txt_email
                                            map["action"] = "updateEmail"
                                            // This request carries only the email and the
                                            // updateEmail action, with no mobile number.
                                            viewModel?.loadGetOtpEbill(map)
                                        } else {
                                            ErrorDialog.showErrorDialog(
                                                requireActivity(),
                                                "Please enter a valid email address"
                                            )
                                        }
                                    }
                                })
                        }else{
                            ErrorDialog.showErrorDialog(
                                requireActivity(),
                                getOTPModel.message
                            )
                        }
                    }else {
                        ErrorDialog.showErrorDialog(
                            requireActivity(),
                            getOTPModel.message
                        )
                    }

                }
            } catch (ex: Exception) {
                // Any exception thrown while handling the answer, such as a null message above, is
                // shown to the user instead of crashing the screen.
                ErrorDialog.showErrorDialog(
                    requireActivity(),
                    ex.message
                )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // This only logs the arguments that were received, and it changes no state.
        Log.d("UPDATE_EMAIL", "FORGOT PASSWORD SCREEN from $from email $email isUpdateEmail $isUpdateEmail ")
    }

    override fun onResume() {
        super.onResume()
        Log.d("UPDATE_EMAIL", "FORGOT PASSWORD SCREEN from $from email $email isUpdateEmail $isUpdateEmail ")
        // The field is prefilled only when isUpdateEmail is true, from equals "UpdateEmail" and
        // email is non-empty. Kotlin's nullable equals returns false for a null from, so that case
        // skips the prefill.
        isUpdateEmail!!.let {
            if (it && from.equals("UpdateEmail") && !email.isNullOrEmpty()) {
                etEmail?.setText(email.toString())
            }

        }
    }
    private inner class LoadingObserver : Observer<Boolean?> {
        /**
         * A null value is ignored. The progress dialog is created once, on first use, and checking
         * isShowing keeps it from being shown or dismissed twice.
         */
        override fun onChanged(isLoading: Boolean?) {
            if (isLoading == null) return
            if (progress == null) {
                progress =
                    CustomProgressDialogue(activity)
            }
            if (isLoading == true) {
                if (progress != null && !progress!!.isShowing) progress!!.show()
            } else {
                if (progress != null && progress!!.isShowing) progress!!.dismiss()
            }
        }
    }
    /**
     * Builds the request map for the chosen channel: phones go to loadGetOtp with an empty telco,
     * and emails go to loadGetOtpEbill. Both use the forgot-password action.
     */
    private fun submit(isEmail: Boolean) {
            // A plain request answers in the forgot-password flow, even after an update-email
            // request that failed.
            is_customer_email_exists = true
            if (!isEmail) {
                val map: HashMap<String, String> = HashMap()
                map["mobile_number"] = etEmail?.text.toString()
                map["telco"] = ""
                map["action"] = "forgot-password"
                viewModel?.loadGetOtp(map)
            } else {
                val map: HashMap<String, String> = java.util.HashMap()
                map["email"] = etEmail?.text.toString()
                map["action"] = "forgot-password"
                viewModel?.loadGetOtpEbill(map)
            }
    }

    /**
     * This must run before the listeners in onViewCreated are set. Otherwise every ?. call there
     * would silently do nothing on null views.
     */
    private fun initViews(view: View) {
        ivBack = view.findViewById(R.id.ivBack)
        llAlready = view.findViewById(R.id.llAlready)
        tvRegister = view.findViewById(R.id.tvRegister)
        btnNext = view.findViewById(R.id.btn_next)
        etEmail = view.findViewById(R.id.etEmail)
    }

    companion object {
        @JvmStatic
        fun newInstance() =
            ForgotPasswordFragment()
    }
}
