/*
 * Runs the registration-detail screen. The user fills in the form fields and submit() checks them
 * in a fixed order, then setAPIData() builds a request map and callAPI() passes it to the view
 * model. The modelData observer handles the reply: on code 200 it saves the user data, the profile
 * image path and the primary account's customer number to ConfigurationPref, then opens
 * MenuActivity; on code 400 it shows the server message. The email comes from the fragment
 * arguments in onCreate. The view fields are only set by initViews, so every listener and submit()
 * depends on onViewCreated having run first.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.authentication.registration.fragments

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.login.LoginActivity
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.login.models.LoginModel
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.registration.view_models.RegistrationViewModel
import com.fennelin.consumerconnect.ssgcapp.convex.base_classes.BaseFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.MenuActivity
import com.fennelin.consumerconnect.ssgcapp.convex.helper.CustomProgressDialogue
import com.fennelin.consumerconnect.ssgcapp.convex.helper.ErrorDialog
import com.fennelin.consumerconnect.ssgcapp.convex.helper.GenericViewModelFactory
import com.fennelin.consumerconnect.ssgcapp.convex.helper.MyUtils
import com.fennelin.consumerconnect.ssgcapp.convex.helper.OnClickListener

class RegistrationDetailFragment : BaseFragment<RegistrationViewModel>() {

    companion object {
        private const val TAG = "RegistrationDetailFragment-->"

        @JvmStatic
        fun newInstance() = RegistrationDetailFragment()
    }

    /**
     * These view references stay null until initViews runs, and later code reads them with !!, so
     * using them before onViewCreated throws.
     */
    var ivBack: ImageView? = null
    var llAlready: LinearLayout? = null
    var viewShowPassword: View? = null
    var viewShowConfirmPassword: View? = null
    var btnNext: AppCompatTextView? = null
    var etFullName: EditText? = null
    var spNetworks: Spinner? = null
    var etCustomerNumber: EditText? = null
    var tvSpNetTitle: AppCompatTextView? = null
    var etCustomerAddress: EditText? = null
    var etCNIC: EditText? = null
    var etConfirmPassword: EditText? = null
    var etPassword: EditText? = null
    var et_mobile_no: EditText? = null
    var tvTNC: AppCompatTextView? = null
    var tvPrivacy: AppCompatTextView? = null
    /**
     * Filled from the "email" argument in onCreate and sent unchanged as the request's email
     * field.
     */
    var email: String? = null

    /**
     * The provider is scoped to this fragment, so a view model already in the fragment's store is
     * returned before the factory is asked for one.
     */
    override fun createViewModel(): RegistrationViewModel {
        return ViewModelProvider(
            this,
            GenericViewModelFactory(RegistrationViewModel(requireActivity()))
        ).get(RegistrationViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The arguments are read once here, so changes made to them after creation are not seen.
        arguments?.let {
            email = it.getString("email")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.registeration_detail_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must come before the listeners below, because each listener dereferences a field that
        // initViews assigns.
        initViews(view)

        ivBack!!.setOnClickListener {
            activity?.onBackPressed()
        }

        llAlready!!.setOnClickListener {
            val intent = Intent(activity, LoginActivity::class.java)
            startActivity(intent)
        }

        btnNext!!.setOnClickListener {
            MyUtils.restrictMultiButtonClicks(btnNext!!)
            submit()
        }

        viewShowPassword!!.setOnClickListener {
            passwordShowHide(etPassword)
        }

        viewShowConfirmPassword!!.setOnClickListener {
            passwordShowHide(etConfirmPassword)
        }

        // The link is read from ConfigurationPref on each click, so the current stored value is
        // opened.
        tvTNC!!.setOnClickListener {
            openWebPage(ConfigurationPref(requireActivity()).tNCLink)
        }
        tvPrivacy!!.setOnClickListener {
            openWebPage(ConfigurationPref(requireActivity()).privacyLink)
        }

        // Bound to viewLifecycleOwner, so the observer is removed when the view is destroyed, and
        // any outcome runs on this fragment's live view.
        viewModel?.modelData?.observe(viewLifecycleOwner, Observer<LoginModel> { model ->
            try {
                if (null != model && model.code == 200) {
                    ConfigurationPref(requireActivity()).user = model.encryptedData

                    ConfigurationPref(requireActivity()).user = model.encryptedData
                    // The nested try means a failure reading the profile path is ignored and the
                    // account loop still runs.
                    try {
                        ConfigurationPref(requireActivity()).profilePic = model.data!!.profileImagePath
                    } catch (ex: Exception) {
                    }

                    // Store the customer number of the primary account
                    for (i in model.data?.accounts!!) {
                        // Each account with isPrimary == 1 overwrites the stored number, so if two
                        // are primary the last one wins and if none is, the old value stays. A
                        // null accounts list throws at !! and ends in the outer catch.
                        if (i.isPrimary == 1) {
                            ConfigurationPref(requireActivity()).selectedCustomerNumber = i.customerNumber
                        } else
                            Log.e("not primary", "")
                    }
                    // Called only after all preferences are written, so MenuActivity starts with
                    // them in place.
                    next()

                } else if (null != model && model.code == 400) {
                    // Only code 400 gets a dialog; any other non-200 code leaves the screen
                    // unchanged.
                    ErrorDialog.showErrorDialog(
                        requireActivity(),
                        model.message,
                        object : OnClickListener {
                            override fun onClick() {
                            }
                        })
                }
            } catch (e: Exception) {
                // Any exception in the success path, such as a null data or accounts list, is
                // shown as a dialog with its message instead of crashing.
                ErrorDialog.showErrorDialog(requireActivity(), e.message)
            }
        })
    }

    /**
     * Checks run top to bottom and only the first failing one shows a dialog. The CNIC and
     * customer-number checks need an exact length, so "12345" fails at the CNIC check and a
     * 14-digit CNIC fails too. Mobile number and telco are not checked.
     */
    private fun submit() {
        if (TextUtils.isEmpty(etFullName!!.text.toString())) {
            ErrorDialog.showErrorDialog(requireActivity(), "Please enter full name!")
        } else if (TextUtils.isEmpty(etCustomerNumber!!.text.toString())) {
            ErrorDialog.showErrorDialog(requireActivity(), "Please enter customer number!")
        } else if (TextUtils.isEmpty(etCustomerAddress!!.text.toString())) {
            ErrorDialog.showErrorDialog(requireActivity(), "Please enter customer address!")
        } else if (TextUtils.isEmpty(etCNIC!!.text.toString())) {

            ErrorDialog.showErrorDialog(requireActivity(), "Please enter cnic number!")
        } else if (etCNIC!!.text.length != 13) {

            ErrorDialog.showErrorDialog(requireActivity(), "CNIC number should not be less than 13 digits!")
        } else if (etCustomerNumber!!.text.length != 10) {

            ErrorDialog.showErrorDialog(requireActivity(), "Customer number should not be less than 10 digits!")
        } else if (TextUtils.isEmpty(etPassword!!.text.toString())) {
            ErrorDialog.showErrorDialog(requireActivity(), "Please enter password!")
        } else if (TextUtils.isEmpty(etConfirmPassword!!.text.toString())) {
            ErrorDialog.showErrorDialog(requireActivity(), "Please enter confirm password!")

        } else if (etPassword!!.text.toString() != etConfirmPassword!!.text.toString()) {
            ErrorDialog.showErrorDialog(requireActivity(), "Password & confirm password is not same!")
        } else if (etPassword!!.text.toString() == etConfirmPassword!!.text.toString()) {
            // EditText.length() counts the current characters, so "abcde" (5) shows the dialog and
            // "abcdef" (6) goes on to setAPIData.
            if (etPassword!!.length() < 6) {
                ErrorDialog.showErrorDialog(requireActivity(), "Password must be at least of 6 characters!")

            } else {
                setAPIData()
            }
        } else {
            setAPIData()
        }
    }

    /**
     * Binds every field from the inflated layout and sets up the network spinner.
     */
    private fun initViews(view: View) {
        viewShowPassword = view.findViewById(R.id.viewShowPassword)
        viewShowConfirmPassword = view.findViewById(R.id.viewShowConfirmPassword)
        ivBack = view.findViewById(R.id.ivBack)
        llAlready = view.findViewById(R.id.llAlready)
        btnNext = view.findViewById(R.id.btnNext)
        etFullName = view.findViewById(R.id.etFullName)
        tvSpNetTitle = view.findViewById(R.id.tvSpNetTitle)
        spNetworks = view.findViewById(R.id.spNetworks)
        et_mobile_no = view.findViewById(R.id.et_mobile_no)
        etCustomerNumber = view.findViewById(R.id.etCustomerNumber)
        etCustomerAddress = view.findViewById(R.id.etCustomerAddress)
        etPassword = view.findViewById(R.id.etPassword)
        etConfirmPassword = view.findViewById(R.id.etConfirmPassword)
        etCNIC = view.findViewById(R.id.etCNIC)
        tvTNC = view.findViewById(R.id.tvTNC)
        tvPrivacy = view.findViewById(R.id.tvPrivacy)
        // Position 0 is an empty entry, so a user who never picks a network sends an empty telco
        // value.
        spNetworks?.adapter = ArrayAdapter(
            requireActivity(), R.layout.simple_list_item_light,
            arrayOf("", "Jazz", "Zong", "Ufone", "Telenor", "Warid")
        )
        spNetworks!!.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {}
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, p3: Long) {
                // The title label acts as a hint: it shows while the empty entry is selected and
                // hides once a real network is chosen.
                if (position == 0) {
                    tvSpNetTitle?.visibility = View.VISIBLE
                } else {
                    tvSpNetTitle?.visibility = View.GONE
                }
            }
        })
    }

    /**
     * Builds the form map from the current field values plus device details. Every value is a
     * String, so each source must be non-null.
     */
    private fun setAPIData() {
        val hashMap: HashMap<String, String> = HashMap()
        hashMap["first_name"] = etFullName!!.text.toString()
        hashMap["customer_number"] = etCustomerNumber!!.text.toString()
        hashMap["mobile_number"] = et_mobile_no!!.text!!.toString()
        hashMap["address"] = etCustomerAddress!!.text.toString()
        @SuppressLint("HardwareIds")
        val android_id = Settings.Secure.getString(
            context?.contentResolver,
            Settings.Secure.ANDROID_ID
        )
        // The device token is the platform's ANDROID_ID read through the fragment's context.
        hashMap["device_token"] = android_id
        // String concatenation with a null FCM token gives the text "null" rather than a null
        // value.
        hashMap["device_protocol"] = "" + ConfigurationPref(requireActivity()).fCMToken
        hashMap["cnic"] = etCNIC!!.text.toString()
        hashMap["telco"] = spNetworks!!.selectedItem.toString()
        hashMap["password"] = etPassword!!.text.toString()
        hashMap["password_confirmation"] = etConfirmPassword!!.text.toString()
        hashMap["device_type"] = "android"
        // Throws if the fragment was created without an "email" argument.
        hashMap["email"] = email!!
        callAPI(hashMap)
    }

    private fun callAPI(hashMap: HashMap<String, String>) {
        // A new LoadingObserver is added on each submit. They all share the one progress dialog,
        // so extra observers repeat the same show or dismiss.
        viewModel?.loadingStatus?.observe(viewLifecycleOwner, LoadingObserver())
        viewModel?.loadData(hashMap)
    }


    /**
     * NEW_TASK with CLEAR_TOP, plus finishing the host activity, keeps Back from returning to
     * registration once the menu opens.
     */
    fun next() {
        val intent = Intent(activity, MenuActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent)
        activity?.finish()
    }


    /**
     * Compares against the shared singleton instance. A masked field becomes visible, and any
     * other state, including no transformation at all, becomes masked.
     */
    fun passwordShowHide(et: EditText?) {
        if (et!!.transformationMethod == PasswordTransformationMethod.getInstance()) {
            et.transformationMethod = HideReturnsTransformationMethod.getInstance();
        } else {
            et.transformationMethod = PasswordTransformationMethod.getInstance();
        }
    }


    fun openWebPage(url: String?) {
        val webpage: Uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, webpage)
        // Starts the browser intent only if some activity can handle it; otherwise the click does
        // nothing.
        if (intent.resolveActivity(requireActivity().packageManager) != null) {
            startActivity(intent)
        }


    }

    // ViewModel observer to show/hide ProgressDialog
    private inner class LoadingObserver : Observer<Boolean> {
        /**
         * A null value is ignored. The dialog is created once and reused, and the isShowing checks
         * stop it from being shown twice or dismissed when it is not showing.
         */
        override fun onChanged(isLoading: Boolean?) {
            if (isLoading == null) return
            progress = progress ?: CustomProgressDialogue(activity)
            if (isLoading) {
                if (progress?.isShowing != true) {
                    progress?.show()
                }
            } else {
                if (true == progress?.isShowing) {
                    progress?.dismiss()
                }
            }
        }
    }
}
