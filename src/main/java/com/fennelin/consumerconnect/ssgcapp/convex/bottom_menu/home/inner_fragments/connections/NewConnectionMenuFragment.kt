/*
 * Shows the new-connection menu, filled from section data passed as a JSON string under "DATA" in
 * the arguments. onCreate parses those sections, and initViews copies the matching ones into the
 * new-gas card and the status card. The status button checks the typed customer number, builds a
 * request map with the stored language and asks the view model to load the connection status. The
 * fragment observes the view model's loading flag to show or hide a progress dialog, and its
 * status data to show either a success screen or a toast. Order matters: onCreate must set section
 * before onViewCreated calls initViews, which dereferences it with !!.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.connections

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.SuccessMessageFragment
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.base_classes.BaseFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.MenuActivity
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.connections.view_models.DomesticConnectionViewModel
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.models.HomeMainModel
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.profile.account.SwitchAccountFragment
import com.fennelin.consumerconnect.ssgcapp.convex.helper.CustomProgressDialogue
import com.fennelin.consumerconnect.ssgcapp.convex.helper.ErrorDialog
import com.fennelin.consumerconnect.ssgcapp.convex.helper.GenericViewModelFactory
import com.fennelin.consumerconnect.ssgcapp.convex.helper.MyUtils
import java.util.HashMap

class NewConnectionMenuFragment
    : BaseFragment<DomesticConnectionViewModel>() {
    var ivBack: ImageView? = null
    var newGassTitle: AppCompatTextView? = null
    var newGassDesc: AppCompatTextView? = null
    var tvNewConnStatusTitle: AppCompatTextView? = null
    var etNewConnStatus: EditText? = null
    var btnCardViewConn: AppCompatButton? = null
    var btnCardNewGass: AppCompatButton? = null
    var btnCardStatus: AppCompatButton? = null

    // The provider is scoped to this fragment, so the view model is held in the fragment's
    // ViewModelStore and not shared with the activity's other fragments.
    override fun createViewModel(): DomesticConnectionViewModel {
        return ViewModelProvider(
            this,
            GenericViewModelFactory(DomesticConnectionViewModel(requireActivity())),
        ).get(DomesticConnectionViewModel::class.java)
    }

    // Sections parsed from the "DATA" argument; stays null when the fragment was created without
    // arguments.
    var section: List<HomeMainModel.Section>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // Parses the JSON string stored under "DATA" into HomeMainModel.Data and keeps only
            // its sections.
            val data = Gson().fromJson(
                requireArguments().getString("DATA"), HomeMainModel.Data::class.java
            ) as HomeMainModel.Data
            section = data.sections
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        var rootView = inflater.inflate(
            R.layout.menu_home_newconnectionmenu_fragment, container, false

        )
        return rootView
    }

    companion object {
        fun newInstance(): NewConnectionMenuFragment {
            return NewConnectionMenuFragment()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        Log.e("---", Gson().toJson(section))

        // Both observers are bound to viewLifecycleOwner, so they are removed when the view is
        // destroyed, even if the fragment itself lives on.
        viewModel!!.loadingStatus.observe(viewLifecycleOwner, LoadingObserver())


        // Observe Connection Status data LiveData and handle the result
        viewModel!!.connectionStatusData.observe(viewLifecycleOwner) { connectionModel ->
            try {
                // Comparing with true sends a null status to the toast branch, the same as false.
                if (connectionModel.status == true) {
                    SuccessMessageFragment.showSuccessMenu(
                        requireActivity(),
                        R.drawable.ic_comlain_success,
                        "Connection status",
                        "Connection Status",
                        connectionModel.data?.message
                    )
                } else {
                    Toast.makeText(activity, "" + connectionModel.message, Toast.LENGTH_SHORT)
                        .show()
                }
            } catch (e: Exception) {

            }
        }

        ivBack!!.setOnClickListener {
            activity?.onBackPressed()
        }
        btnCardViewConn!!.setOnClickListener {
            (activity as MenuActivity).addFragment(SwitchAccountFragment.newInstance(), Bundle())
        }
        btnCardNewGass!!.setOnClickListener {
            (activity as MenuActivity).addFragment(NewConnectionTypeFragment.newInstance(), Bundle())
        }
        btnCardStatus!!.setOnClickListener {

            // A blank entry stops here with an error dialog, and returning from the lambda means
            // no request is built or sent.
            if (MyUtils.isNullOrEmpty(etNewConnStatus!!.text.toString())) {
                ErrorDialog.showErrorDialog(
                    requireActivity(),
                    "Enter customer number or ID"
                )
                return@setOnClickListener
            }

            // For example, typing 12345 sends customer_number=12345 together with the language
            // read from ConfigurationPref.
            val hasMap = HashMap<String, String>()
            hasMap["customer_number"] = etNewConnStatus?.text.toString()
            hasMap["language"] = "" + ConfigurationPref(requireActivity()).language


            // The result is not returned here; it arrives later through the connectionStatusData
            // observer registered above.
            viewModel!!.loadConnectionStatus(hasMap)
        }


    }

    // Binds the views, then walks the sections. An id of "new-gas-connection" fills the new-gas
    // title, description and button label, and "new-connection-status" fills the status field
    // hint, title and button label. Sections with any other id are ignored, and if an id appears
    // twice the later section overwrites the earlier one. Throws when section is null, which
    // happens when no arguments were supplied.
    private fun initViews(view: View) {
        ivBack = view.findViewById(R.id.ivBack)
        etNewConnStatus = view.findViewById(R.id.etNewConnStatus)
        btnCardViewConn = view.findViewById(R.id.btnCardViewConn)
        btnCardNewGass = view.findViewById(R.id.btnCardNewGass)
        btnCardStatus = view.findViewById(R.id.btnCardStatus)
        newGassTitle = view.findViewById(R.id.newGassTitle)
        newGassDesc = view.findViewById(R.id.newGassDesc)
        etNewConnStatus = view.findViewById(R.id.etNewConnStatus)
        tvNewConnStatusTitle = view.findViewById(R.id.tvNewConnStatusTitle)

        section!!.forEach {

            if (it.id == "new-gas-connection") {
                newGassTitle?.text = it.title
                newGassDesc?.text = it.excerpt
                btnCardNewGass?.text = "" + it.btn1
            }

            if (it.id == "new-connection-status") {
                etNewConnStatus?.hint = it.textField
                tvNewConnStatusTitle?.text = it.title
                btnCardStatus?.text = "" + it.btn1
            }
        }


    }

    // Creates the progress dialog on the first non-null value and reuses it afterwards. It calls
    // show or dismiss only when the dialog's current state differs, so repeated equal values
    // change nothing.
    private inner class LoadingObserver : Observer<Boolean?> {
        override fun onChanged(isLoading: Boolean?) {
            if (isLoading == null) return
            if (progress == null) {
                progress = CustomProgressDialogue(activity as Context)
            }

            if (isLoading) {
                // Show progress bar
                if (!progress!!.isShowing) {
                    progress!!.show()
                }
            } else {
                // Hide progress bar
                if (progress!!.isShowing) {
                    progress!!.dismiss()
                }
            }
        }
    }
}
