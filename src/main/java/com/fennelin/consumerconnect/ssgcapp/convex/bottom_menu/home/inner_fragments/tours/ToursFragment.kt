/*
 * Collects a tour booking form and submits it through TourViewModel.loadTourSubmission. The Submit
 * button reads the six fields in list order and stops at the first empty one, showing its prompt.
 * It then checks the email and adds the user's customer id and selected customer number. The reply
 * arrives through tourSubmitData: error "no" opens the success screen with the server's message,
 * and anything else opens an error dialog.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.tours

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText

import androidx.lifecycle.ViewModelProvider

import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.SuccessMessageFragment
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.base_classes.BaseFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.tours.view_model.TourViewModel
import com.fennelin.consumerconnect.ssgcapp.convex.helper.ErrorDialog
import com.fennelin.consumerconnect.ssgcapp.convex.helper.FrontEngine
import com.fennelin.consumerconnect.ssgcapp.convex.helper.GenericViewModelFactory
import com.fennelin.consumerconnect.ssgcapp.convex.helper.MyUtils

/**
 * Request to book a guided tour: every field is required, the request goes to api/Tour and the
 * reply's message is shown.
 */
class ToursFragment : BaseFragment<TourViewModel>() {

    companion object {
        fun newInstance() = ToursFragment()
    }

    /** Form keys sent to the server, paired with the EditText ids and the prompts shown when empty. */
    private val fields = listOf(
        Triple("name", R.id.etTourName, "Please enter your name"),
        Triple("institution", R.id.etTourInstitution, "Please enter the institution name"),
        Triple("contact", R.id.etTourContact, "Please enter contact number"),
        Triple("email", R.id.etTourEmail, "Please enter email"),
        Triple("no_of_visitors", R.id.etTourVisitors, "Please enter number of visitors"),
        Triple("tour_date", R.id.etTourDate, "Please enter preferred date")
    )

    override fun createViewModel(): TourViewModel =
        ViewModelProvider(this, GenericViewModelFactory(TourViewModel(requireActivity())))
            .get(TourViewModel::class.java)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_tours_form, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.btnTourBack).setOnClickListener { activity?.onBackPressed() }
        // Null or false counts as not loading; the isShowing checks stop a second show or dismiss.
        viewModel.loadingStatus.observe(viewLifecycleOwner) {
            if (it == true && !progress.isShowing) progress.show()
            else if (it != true && progress.isShowing) progress.dismiss()
        }
        viewModel.tourSubmitData.observe(viewLifecycleOwner) {
            // Success rests on error alone, matched without case; a null reply shows the fallback
            // text.
            if (it != null && it.error.equals("no", true)) {
                SuccessMessageFragment.showSuccessMenu(
                    requireActivity(), R.drawable.ic_app_submited, "Book a Tour", "Request Submitted", it.message
                )
            } else {
                ErrorDialog.showErrorDialog(requireActivity(), it?.message ?: "Tour request failed")
            }
        }
        view.findViewById<Button>(R.id.btnTourSubmit).setOnClickListener {
            val params = HashMap<String, String>()
            // Runs in list order and returns at the first empty value. With name filled and
            // institution blank, only "Please enter the institution name" is shown and nothing is
            // sent.
            for ((key, id, prompt) in fields) {
                // Trimmed first, so input made only of spaces reaches the check as an empty
                // string.
                val value = view.findViewById<EditText>(id).text.toString().trim()
                if (MyUtils.isNullOrEmpty(value)) {
                    ErrorDialog.showErrorDialog(requireActivity(), prompt)
                    return@setOnClickListener
                }
                params[key] = value
            }
            // The loop stores every key before this point is reached, so "email" is present.
            if (!MyUtils.isValidEmail(params["email"]!!)) {
                ErrorDialog.showErrorDialog(requireActivity(), "Please enter a valid email")
                return@setOnClickListener
            }
            // Added only after validation; the user does not type these values.
            params["customer_id"] = "" + FrontEngine.getInstance()?.getUser(activity)?.data?.customerId
            params["customer_number"] = "" + ConfigurationPref(requireActivity()).selectedCustomerNumber
            // Sent only when every field and the email check have passed.
            viewModel.loadTourSubmission(params)
        }
    }
}
