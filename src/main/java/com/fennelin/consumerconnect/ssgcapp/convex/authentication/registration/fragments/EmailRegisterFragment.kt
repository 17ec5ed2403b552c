/*
 * Collects an optional email during registration, adds it to the field map passed in from the
 * previous screen, and submits that map through RegistrationViewModel.loadData; Skip submits the
 * map without an email. The fragment observes the view model's modelData. A code 200 result stores
 * the user's encrypted data, profile image path and primary customer number in ConfigurationPref,
 * then opens MenuActivity. A code 400 result shows the server message and goes back when the
 * dialog is dismissed. Loading state drives a shared progress dialog through LoadingObserver.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.authentication.registration.fragments

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.registration.view_models.RegistrationViewModel
import com.fennelin.consumerconnect.ssgcapp.convex.base_classes.BaseFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.MenuActivity
import com.fennelin.consumerconnect.ssgcapp.convex.helper.CustomProgressDialogue
import com.fennelin.consumerconnect.ssgcapp.convex.helper.ErrorDialog
import com.fennelin.consumerconnect.ssgcapp.convex.helper.GenericViewModelFactory
import com.fennelin.consumerconnect.ssgcapp.convex.helper.MyUtils
import com.fennelin.consumerconnect.ssgcapp.convex.helper.OnClickListener

class EmailRegisterFragment : BaseFragment<RegistrationViewModel>() {

    /**
     * Holds the registration fields received under the "hashmap" argument. It stays empty when
     * that key is absent, and gains an "email" entry before submission.
     */
    var map = HashMap<String,String>()
    var tvSkip: AppCompatTextView? = null
    var btnDone: AppCompatButton? = null
    var ivBack: ImageView? = null
    var etEmail: EditText? = null

    override fun createViewModel(): RegistrationViewModel {
        return ViewModelProvider(this, GenericViewModelFactory(RegistrationViewModel(requireActivity()))).get(
            RegistrationViewModel::class.java)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Arguments are asserted non-null, so the fragment must be given a Bundle before it is
        // created.
        if (arguments!!.getSerializable("hashmap") != null) {
            map = arguments!!.getSerializable("hashmap") as HashMap<String, String>
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.register_email_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews(view)
        ivBack?.setOnClickListener {
            this@EmailRegisterFragment.activity?.onBackPressed()
        }
        tvSkip?.setOnClickListener {
            callAPI(map)
        }
        btnDone?.setOnClickListener {
            MyUtils.restrictMultiButtonClicks(btnDone!!)
            // When MyUtils.isNullOrEmpty rejects the typed text, only an error dialog is shown and
            // no request is sent.
            if(!MyUtils.isNullOrEmpty(etEmail!!.text.toString())){
                map["email"] = etEmail!!.text.toString()
                callAPI(map)
            }else{
                ErrorDialog.showErrorDialog(requireActivity(), "Please enter email address!")
            }
        }

        // The observer is bound to the view lifecycle, so results arriving after the view is
        // destroyed are not delivered here.
        viewModel?.modelData?.observe(viewLifecycleOwner, Observer {
            try {
                if (it != null && it.code==200) {
                    ConfigurationPref(requireActivity()).user = it.encryptedData
                    ConfigurationPref(requireActivity()).user = it.encryptedData
                    try {
                        // A missing data object or image path is swallowed here, so the flow
                        // continues without a stored picture.
                        ConfigurationPref(requireActivity()).profilePic = it.data!!.profileImagePath
                    } catch (e: Exception) {
                    }
                    // The primary account becomes the selected customer number
                    for (i in it.data?.accounts!!) {
                        // If several accounts are primary, the last one wins. If none is,
                        // selectedCustomerNumber keeps its previous value. Null accounts throw and
                        // are reported by the outer catch.
                        if (i.isPrimary != 1) {
                            Log.e("not primary", "")
                        } else {
                            ConfigurationPref(requireActivity()).selectedCustomerNumber =
                                i.customerNumber
                        }

                    }
                    next()

                } else {
                    // Any code other than 200 or 400, or a null result, produces no feedback.
                    if(it?.code==400){
                        ErrorDialog.showErrorDialog(requireActivity(), it.message,object : OnClickListener{
                            override fun onClick() {
                                this@EmailRegisterFragment.activity?.onBackPressed()
                            }

                        })
                    }
                }

            } catch (e: Exception) {
                ErrorDialog.showErrorDialog(requireActivity(), e.message)
            }
        })
    }

    private fun initViews(view: View) {
        ivBack = view.findViewById(R.id.ivBack)
        tvSkip = view.findViewById(R.id.tvSkip)
        btnDone = view.findViewById(R.id.btnDone)
        etEmail = view.findViewById(R.id.etEmail)
    }

    private fun callAPI(map: HashMap<String, String>) {
        // Every submission, whether from Skip or Done, registers another LoadingObserver on the
        // same loadingStatus LiveData before loading starts.
        viewModel?.loadingStatus?.observe(viewLifecycleOwner, LoadingObserver())
        viewModel?.loadData(map)
    }


    companion object {
        private const val TAG: String = "EmailRegisterFragment-->"

        @JvmStatic
        fun newInstance() = EmailRegisterFragment()

    }

    private inner class LoadingObserver : Observer<Boolean?> {

        override fun onChanged(isLoading: Boolean?) {

            // Null states are ignored. The dialog is created once in the inherited progress field
            // and then reused, so show and dismiss are only called when they change its
            // visibility.
            if (isLoading == null) return
            if (progress == null) {
                progress = CustomProgressDialogue(activity)
            }
            if (isLoading) {
                if (progress?.isShowing == false) {
                    progress?.show()
                }
            } else {
                if (progress?.isShowing == true) {
                    progress?.dismiss()
                }
            }

        }
    }
    fun next() {
        val intent = Intent(activity, MenuActivity::class.java)
        // The new task flag starts MenuActivity outside the current stack, and finishing the host
        // activity removes the registration screen beneath it.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        activity?.finish()

    }
}
