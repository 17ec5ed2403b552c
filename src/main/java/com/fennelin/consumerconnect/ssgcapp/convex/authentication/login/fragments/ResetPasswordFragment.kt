/*
 * Collects a new password twice, checks it on the device, and sends it with a customer id read
 * from a JSON argument through the view model's loadLoginData call. onCreate reads the arguments,
 * onViewCreated binds the views and click listeners, and submit() gates setAPIData(), which
 * observes both the loading flag and the reply LiveData. A successful reply is written to
 * ConfigurationPref (encrypted user data, profile picture path, and a primary account number when
 * none is selected yet) before a success screen is shown. Any other reply, or an exception while
 * handling one, shows an error dialog instead.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.authentication.login.fragments

import android.os.Bundle
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.SuccessMessageFragment
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.login.view_models.ResetPasswordViewModel
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.otp.GetOTPModel
import com.fennelin.consumerconnect.ssgcapp.convex.base_classes.BaseFragment
import com.fennelin.consumerconnect.ssgcapp.convex.helper.CustomProgressDialogue
import com.fennelin.consumerconnect.ssgcapp.convex.helper.ErrorDialog
import com.fennelin.consumerconnect.ssgcapp.convex.helper.GenericViewModelFactory
import com.fennelin.consumerconnect.ssgcapp.convex.helper.LoggerSSGC
import com.fennelin.consumerconnect.ssgcapp.convex.helper.MyUtils

class ResetPasswordFragment : BaseFragment<ResetPasswordViewModel>() {
    private var ivBack: ImageView? = null
    private var btnCreatePassword: AppCompatButton? = null
    private var viewShowPassword: View? = null
    private var viewShowConfirmPassword: View? = null
    private var etPassword: EditText? = null
    private var etConfirmPassword: EditText? = null
    /**
     * Starts as "", but becomes null after onCreate if arguments exist without an "email" key.
     */
    private var email: String? = ""
    private var getOTPModel: GetOTPModel?=null

    companion object {
        @JvmStatic
        fun newInstance() = ResetPasswordFragment()
    }

    /**
     * ViewModelProvider returns the instance already held for this fragment when one exists, so
     * the factory's new ResetPasswordViewModel is used only the first time.
     */
    override fun createViewModel(): ResetPasswordViewModel {
        return ViewModelProvider(
            this,
            GenericViewModelFactory(ResetPasswordViewModel(requireActivity()))
        ).get(ResetPasswordViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            email = arguments?.getString("email")
            val str = arguments?.getString("model")
            getOTPModel = Gson().fromJson(str, GetOTPModel::class.java)
        }
    }

    fun getIvBack(): ImageView? {
        return ivBack
    }

    fun setIvBack(ivBack: ImageView?) {
        this.ivBack = ivBack
    }

    fun getBtnCreatePassword(): AppCompatButton? {
        return btnCreatePassword
    }

    fun setBtnCreatePassword(btnCreatePassword: AppCompatButton?) {
        this.btnCreatePassword = btnCreatePassword
    }

    fun getEmail(): String? {
        return email
    }

    fun setEmail(email: String?) {
        this.email = email
    }

    fun getViewShowConfirmPassword(): View? {
        return viewShowConfirmPassword
    }

    fun setViewShowConfirmPassword(viewShowConfirmPassword: View?) {
        this.viewShowConfirmPassword = viewShowConfirmPassword
    }

    fun getViewShowPassword(): View? {
        return viewShowPassword
    }

    fun setViewShowPassword(viewShowPassword: View?) {
        this.viewShowPassword = viewShowPassword
    }

    fun getEtPassword(): EditText? {
        return etPassword
    }

    fun setEtPassword(etPassword: EditText?) {
        this.etPassword = etPassword
    }

    fun getEtConfirmPassword(): EditText? {
        return etConfirmPassword
    }

    fun setEtConfirmPassword(etConfirmPassword: EditText?) {
        this.etConfirmPassword = etConfirmPassword
    }

    fun getGetOTPModel(): GetOTPModel? {
        return getOTPModel
    }

    fun setGetOTPModel(getOTPModel: GetOTPModel?) {
        this.getOTPModel = getOTPModel
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.reset_password_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run first: until initViews assigns the fields they are null, and the ?. calls below
        // would attach no listeners.
        initViews(view)

        ivBack?.setOnClickListener { activity?.onBackPressed() }

        viewShowPassword?.setOnClickListener { passwordShowHide(etPassword) }

        viewShowConfirmPassword?.setOnClickListener {
            passwordShowHide(
                etConfirmPassword
            )
        }

        btnCreatePassword?.setOnClickListener { submit() }
    }

    private fun initViews(view: View) {
        ivBack = view.findViewById(R.id.ivBack)
        btnCreatePassword = view.findViewById(R.id.btnCreatePassword)
        viewShowPassword = view.findViewById(R.id.viewShowPassword)
        viewShowConfirmPassword = view.findViewById(R.id.viewShowConfirmPassword)
        etConfirmPassword = view.findViewById(R.id.etConfirmPassword)
        etPassword = view.findViewById(R.id.etPassword)
    }

    /**
     * Checks run in order and only the first failure is shown. For example, "abc123" typed in both
     * fields passes the empty and match checks, then fails the length check because 6 < 8.
     * Comparison is exact and case-sensitive, with no trimming.
     */
    fun submit(){
        if(TextUtils.isEmpty("${etPassword?.text}")){
            ErrorDialog.showErrorDialog(requireActivity(),"Please enter password!")
        }else  if(TextUtils.isEmpty("${etConfirmPassword?.text}")){
            ErrorDialog.showErrorDialog(requireActivity(),"Please enter confirm password!")
        }else if("${etPassword?.text}" != "${etConfirmPassword?.text}"){
            ErrorDialog.showErrorDialog(requireActivity(),"Password & confirm password is not same!")
        }else if("${etPassword?.text}".length < 8){
            ErrorDialog.showErrorDialog(requireActivity(),"Password should not be less than 8 digits!")
        }
        else{
            setAPIData()
        }
    }

    private fun setAPIData() {
        // The request body has exactly two keys, customer_id and new_password.
        var mData = HashMap<String, String>()
        mData["customer_id"] = "${getOTPModel?.data?.customer?.id}"
        mData["new_password"] = "${etPassword?.text}"
        LoggerSSGC.printObjectLog("getHomeMainData==", "${getOTPModel?.data?.customer?.id}")
        // Drives the progress dialog from the view model's loading flag for as long as the view
        // lifecycle is alive.
        viewModel?.loadingStatus?.observe(viewLifecycleOwner, LoadingObserver())
        viewModel?.loadLoginData(mData)
        // The observer of an earlier submit is removed so that each reply is handled once.
        viewModel?.loginModelData?.removeObservers(viewLifecycleOwner)
        viewModel?.loginModelData?.observe(viewLifecycleOwner, { userData ->
            try {
                LoggerSSGC.printObjectLog("getHomeMainData==", userData.message)
                // Success needs both parts. error "No" with code 200 passes because case is
                // ignored, while "no" with code 201 goes to the error branch.
                if (userData.error.equals("no", ignoreCase = true) && userData.code == 200) {
                    // Each ConfigurationPref(...) call builds a new instance, so the values are
                    // assumed to persist beyond the object that wrote them.
                    ConfigurationPref(requireActivity()).user = userData.encryptedData
                    var pref1 = ConfigurationPref(requireActivity())
                    pref1.profilePic = userData.data?.profileImagePath
                    // Only pick a default account when none has been selected yet
                    if (MyUtils.isNullOrEmpty(ConfigurationPref(requireActivity()).selectedCustomerNumber)) {
                        // Every account is scanned, so if several have isPrimary == 1 the last one
                        // wins. A null accounts list throws at !!, which the catch below turns
                        // into an error dialog.
                        for (i in userData.data?.accounts!!) {
                            if (i.isPrimary == 1) {
                                var pref = ConfigurationPref(requireActivity())
                                pref.selectedCustomerNumber = i.customerNumber
                            }
                        }
                    }
                    next()
                } else {
                    LoggerSSGC.printObjectLog("LoginError==", userData.message)
                    ErrorDialog.showErrorDialog(requireActivity(), userData.message)
                }
            } catch (e: Exception) {
                // toString() shows the exception's class name followed by its message, if it has
                // one.
                ErrorDialog.showErrorDialog(requireActivity(), e.toString())
            }
        })
    }

    fun next() {
        SuccessMessageFragment.showSuccessLogin(
            requireActivity(), R.drawable.ic_comlain_success, "Recover Password",
            "Password Changed",
            "Your password has been changed successfully"
        )
    }

    /**
     * Compares against the shared singleton instance. A field showing the password mask becomes
     * plain text, and any other state, including a field with no transformation, becomes masked.
     */
    fun passwordShowHide(et: EditText?) {
        if (et?.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
            et?.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
        } else {
            et?.setTransformationMethod(PasswordTransformationMethod.getInstance())
        }
    }

    /**
     * Shows or hides the progress dialog that is kept in the progress field between calls.
     */
    private inner class LoadingObserver : Observer<Boolean?> {
        override fun onChanged(b: Boolean?) {
            // A null value carries no state and is ignored.
            if (b==null)
                return
            if (progress == null)
                // Created lazily on the first non-null value, then reused for every later change.
                progress = CustomProgressDialogue(activity)
            if (b){
                // The isShowing checks keep repeated true or false values from showing or
                // dismissing the dialog twice.
                if (progress?.isShowing == false)
                    progress?.show()
            }
            else{
                if (progress?.isShowing == true)
                    progress?.dismiss()
            }
        }
    }
}
