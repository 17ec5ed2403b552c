/*
 * Shows a contact form and sends it through ContactUsViewModel. onViewCreated looks up the views,
 * then the button checks the fields in order and, only if all pass, apiCall builds a string map
 * with the customer id and stored language and submits it. The view model's loadingStatus drives a
 * progress dialog through LoadingObserver, and its contactUsForm reply opens a success screen or
 * shows a toast.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.menu.contact_us

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.SuccessMessageFragment
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.base_classes.BaseFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.menu.contact_us.view_model.ContactUsViewModel
import com.fennelin.consumerconnect.ssgcapp.convex.helper.CustomProgressDialogue
import com.fennelin.consumerconnect.ssgcapp.convex.helper.ErrorDialog
import com.fennelin.consumerconnect.ssgcapp.convex.helper.FrontEngine
import com.fennelin.consumerconnect.ssgcapp.convex.helper.GenericViewModelFactory
import com.fennelin.consumerconnect.ssgcapp.convex.helper.LoggerSSGC
import com.fennelin.consumerconnect.ssgcapp.convex.helper.MyUtils

class ContactUsFragment : BaseFragment<ContactUsViewModel>() {
    companion object {
        fun newInstance(): ContactUsFragment =
            ContactUsFragment()

        private const val TAG = "Help-->"
    }

    /**
     * ViewModelProvider returns any instance already stored for this fragment, so the
     * ContactUsViewModel built here for the factory is only used the first time.
     */
    override fun createViewModel(): ContactUsViewModel {
        val viewModelFactory = GenericViewModelFactory(
            ContactUsViewModel(requireActivity())
        )
        return ViewModelProvider(this, viewModelFactory)[ContactUsViewModel::class.java]
    }

    var ivBack: ImageView? = null
    var etName: EditText? = null
    var etEmail: EditText? = null
    var etDesc: EditText? = null
    var btnNext: AppCompatButton? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.menu_menu_contactus, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        ivBack?.setOnClickListener {
            requireActivity().onBackPressed()
        }
        btnNext?.setOnClickListener {
            // Checks run name, email, message; the first to fail shows its dialog and returns, so
            // one tap shows at most one dialog and apiCall runs only when all three pass.
            if (MyUtils.isNullOrEmpty(etName?.text.toString())) {
                ErrorDialog.showErrorDialog(requireActivity(), "Please insert name")
                return@setOnClickListener
            }
            if (!isValidEmail(etEmail?.text.toString())) {
                ErrorDialog.showErrorDialog(
                    requireActivity(),
                    "Please enter valid email address"
                )
                return@setOnClickListener
            }
            if (MyUtils.isNullOrEmpty(etDesc?.text.toString())) {
                ErrorDialog.showErrorDialog(requireActivity(), "Please insert message")
                return@setOnClickListener
            }
            apiCall()
        }
    }

    private fun initViews(view: View) {
        ivBack = view.findViewById(R.id.arrowBackIv)
        etName = view.findViewById(R.id.etName)
        etEmail = view.findViewById(R.id.etEmail)
        etDesc = view.findViewById(R.id.etDesc)
        btnNext = view.findViewById(R.id.btnNext)
    }

    /**
     * Maps the loading flag to one progress dialog held in progress, created on the first non-null
     * value; the isShowing checks mean repeated true or false values neither reopen nor re-dismiss
     * it.
     */
    private inner class LoadingObserver : Observer<Boolean?> {
        override fun onChanged(value: Boolean?) {
            if (value == null) {
                return
            }
            if (progress == null) {
                progress = CustomProgressDialogue(requireActivity())
            }
            if (value) {
                if (progress != null && !progress!!.isShowing) {
                    progress!!.show()
                }
            } else {
                if (progress != null && progress!!.isShowing) {
                    progress!!.dismiss()
                }
            }
        }
    }

    fun apiCall() {
        try {
            if (viewModel != null) {
                // Each send registers another LoadingObserver; all of them act on the same
                // progress field, so they still drive one dialog. It is registered before the
                // submit so the true set there is seen.
                viewModel!!.loadingStatus?.observe(viewLifecycleOwner, LoadingObserver())
            }
            // With a null field, toString and the "" + prefix both give "null"; an empty field
            // gives an empty string.
            val hashMap = HashMap<String, String>()
            hashMap["name"] = etName?.text.toString()
            hashMap["email"] = "" + etEmail?.text
            hashMap["message"] = "" + etDesc?.text

            // If the user, its data or customerId is absent, id is null and the template sends the
            // text "null".
            var id = FrontEngine.getInstance()?.getUser(requireActivity())?.data?.customerId
            hashMap["customer_id"] = "$id"
            hashMap["language"] = "" + ConfigurationPref(requireActivity()).language
            // The reply is posted later from the network callback, so the observer added just
            // below, in the same main-thread pass, still receives it.
            viewModel?.submitContactUsForm(hashMap)
            // The observer of an earlier send is removed, so each reply is shown once.
            viewModel?.contactUsForm?.removeObservers(viewLifecycleOwner)
            viewModel?.contactUsForm?.observe(viewLifecycleOwner) {
                try {
                    // A reply with status true opens the success screen with the server message;
                    // anything else, including a null reply, shows that message as a toast, which
                    // reads "null" when it is missing.
                    if (it != null && it.status == true) {
                        SuccessMessageFragment.showSuccessMenu(
                            requireActivity(),
                            R.drawable.ic_comlain_success,
                            "Contact us",
                            "Thank you", it.message
                        )
                    } else {
                        Toast.makeText(
                            requireActivity(),
                            "" + it?.message,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } catch (e: Exception) {
                }
            }

        } catch (e: Exception) {
            LoggerSSGC.printErrorLog(TAG, "" + e)
        }
    }
}
