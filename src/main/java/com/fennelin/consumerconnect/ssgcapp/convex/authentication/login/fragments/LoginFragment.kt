/*
 * Runs the login screen: the login button checks that both fields have text and that MyUtils
 * reports a connection, then callApi sends credentials and device identifiers through
 * LoginViewModel. The fragment watches the view model's loadingStatus to show or hide a progress
 * dialog, and its loginModelData to handle the reply. A successful reply stores the user, profile
 * picture and a customer number in ConfigurationPref, then moves to MenuActivity. initViews must
 * bind the views before onViewCreated attaches the click listeners.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.authentication.login.fragments

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.login.LoginActivity
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.login.models.LoginModel
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.login.view_models.LoginViewModel
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.registration.RegistrationActivity
import com.fennelin.consumerconnect.ssgcapp.convex.base_classes.BaseFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.MenuActivity
import com.fennelin.consumerconnect.ssgcapp.convex.helper.CustomProgressDialogue
import com.fennelin.consumerconnect.ssgcapp.convex.helper.ErrorDialog
import com.fennelin.consumerconnect.ssgcapp.convex.helper.GenericViewModelFactory
import com.fennelin.consumerconnect.ssgcapp.convex.helper.LoggerSSGC
import com.fennelin.consumerconnect.ssgcapp.convex.helper.MyUtils

class LoginFragment : BaseFragment<LoginViewModel>() {
    companion object {
        @JvmStatic
        fun newInstance(): LoginFragment = LoginFragment()

        private const val TAG = "LoginFragment-->"
    }


    /**
     * These fields are null until initViews runs from onViewCreated, so every use goes through
     * safe calls.
     */
    var viewShowPassword: View? = null
    var tvForgotPass: AppCompatTextView? = null
    var tvRegister: AppCompatTextView? = null
    var btnLogin: AppCompatButton? = null
    var etPassword: EditText? = null
    var etEmail: EditText? = null
    /**
     * A new LoginViewModel is built on each call, but ViewModelProvider returns the instance it
     * already holds for this fragment if there is one, so the new one is then unused.
     */
    override fun createViewModel(): LoginViewModel {
        // Create a ViewModelProvider and get the ViewModel
        val factory = GenericViewModelFactory(
            LoginViewModel(requireActivity())
        )
        return ViewModelProvider(this, factory).get(LoginViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.login_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        // The cast needs the host to be a LoginActivity or null; any other host type throws here.
        tvForgotPass?.setOnClickListener { v ->
            (activity as LoginActivity?)?.addFragment(ForgotPasswordFragment.newInstance(), Bundle())
        }
        tvRegister?.setOnClickListener { v ->
            startActivity(
                Intent(
                    activity, RegistrationActivity::class.java
                )
            )
        }
        // Emptiness is checked on the raw text, so an email of only spaces passes here and is sent
        // as an empty string after trimming in callApi. When offline, nothing further happens in
        // this listener.
        btnLogin?.setOnClickListener { v ->
            if (!TextUtils.isEmpty(etEmail?.text.toString())) {
                if (!TextUtils.isEmpty(etPassword?.text.toString())) {
                    if (MyUtils.isInternet(requireContext(), requireActivity()))
                        callApi()
                } else ErrorDialog.showErrorDialog(requireActivity(), "Please enter email and password")
            } else ErrorDialog.showErrorDialog(requireActivity(), "Please enter email and password")
        }
    }

    private inner class LoadingObserver : Observer<Boolean> {
        override fun onChanged(isLoading: Boolean?) {
            // A null value is ignored, so the dialog keeps its current state.
            if (isLoading == null) return

            // Ensure progress dialog is initialized correctly
            if (progress == null) {
                progress = CustomProgressDialogue(activity)
            }

            // The isShowing checks make repeated true or false values harmless, so the dialog is
            // never shown twice or dismissed twice.
            if (isLoading) {
                progress?.apply {
                    if (!isShowing) {
                        show()
                    }
                }
            } else {
                progress?.apply {
                    if (isShowing) {
                        dismiss()
                    }
                }
            }
        }
    }

    private fun initViews(view: View) {
        tvForgotPass = view.findViewById(R.id.tvForgotPass)
        tvRegister = view.findViewById(R.id.tvRegister)
        btnLogin = view.findViewById(R.id.btnLogin)
        etPassword = view.findViewById(R.id.et_password)
        etEmail = view.findViewById(R.id.et_email)
        viewShowPassword = view.findViewById(R.id.viewShowPassword)
        // After the toggle the cursor moves to the end. For example, a password "abc" gets
        // selection 3. The !! throws if the field or its text is null.
        viewShowPassword?.setOnClickListener {
            passwordShowHide(etPassword)
            etPassword?.setSelection(etPassword?.text?.length!!)
        }
    }

    fun passwordShowHide(et: EditText?) {
        // The check compares against the shared singleton. A field using any other method, or
        // none, is switched to masking, and a masked field is switched to plain text.
        if (et?.transformationMethod == PasswordTransformationMethod.getInstance()) et?.transformationMethod =
            HideReturnsTransformationMethod.getInstance()
        else et?.transformationMethod = PasswordTransformationMethod.getInstance()
    }

    private fun callApi() {
        try {
            viewModel?.loadingStatus?.observe(viewLifecycleOwner, LoadingObserver())
            val requestBodyMap: HashMap<String, String> = HashMap()
            requestBodyMap["email"] = etEmail?.text.toString().trim { it <= ' ' }
            requestBodyMap["password"] = etPassword?.text.toString()
            requestBodyMap["device_token"] = Settings.Secure.getString(
                context?.contentResolver, Settings.Secure.ANDROID_ID);
            // Concatenating with "" turns a null token into the text "null".
            requestBodyMap["device_protocol"] = ""+ ConfigurationPref(requireActivity()).fCMToken
            requestBodyMap["device_type"] = "android"

            // The request starts before the observer below is attached. LiveData hands its current
            // value to a newly attached active observer, so a reply that is already stored is
            // still delivered.
            viewModel?.loadLoginData(requestBodyMap)

            // The observer of an earlier tap is removed so that each reply is handled once.
            viewModel?.loginModelData?.removeObservers(viewLifecycleOwner)
            viewModel?.loginModelData?.observe(viewLifecycleOwner, { model ->
                try {
                    LoggerSSGC.printObjectLog("getHomeMainData==", model?.message)
                    // Success needs both error equal to "no" in any case and code 200. Any other
                    // reply falls through to the error dialog with the server's message.
                    if (model?.error.equals("no", ignoreCase = true)){
                        if (model != null) {
                            if (model.code == 200){
                                ConfigurationPref(requireActivity()).user = model.encryptedData
                                // A null image path is stored as the text "null".
                                ConfigurationPref(requireActivity()).profilePic = "" + model.data?.profileImagePath
                                var isAvailable = false
                                // Every primary account overwrites the stored number, so the last
                                // one wins. For example, with isPrimary values 1, 0, 1, the third
                                // account's number is kept. If data or accounts is null, !! throws
                                // into the empty catch below, and no dialog is shown.
                                for (data in model.data?.accounts!!){
                                    if (data.isPrimary != null && data.isPrimary == 1){
                                        ConfigurationPref(requireActivity()).selectedCustomerNumber = data.customerNumber
                                        isAvailable = true
                                    } else
                                        Log.e("not primary","")
                                }
                                // With no primary account, the top-level customer number is used
                                // instead.
                                if (!isAvailable)
                                    ConfigurationPref(requireActivity()).selectedCustomerNumber = model.data?.customerNumber
                                next()
                                // Returning here skips the error dialog that follows.
                                return@observe
                            }
                        }
                    }
                    ErrorDialog.showErrorDialog(requireActivity(), model?.message)
                } catch (e: java.lang.Exception) {
                }
            })
        } catch (e: java.lang.Exception) {
            // This catch only covers the setup steps. Exceptions inside the observer happen later
            // and are caught by the inner handler.
            ErrorDialog.showErrorDialog(requireActivity(), "Invalid Credentials,please try again!")
            LoggerSSGC.printErrorLog(TAG, "" + e)
        }
    }

    fun next() {
        val intent = Intent(activity, MenuActivity::class.java)
        // The login activity is finished after starting MenuActivity, so Back does not return to
        // this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        if (activity != null) {
            activity?.finish()
        }
    }
}
