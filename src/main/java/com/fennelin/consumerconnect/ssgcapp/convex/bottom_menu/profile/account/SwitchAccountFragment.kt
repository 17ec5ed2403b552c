/*
 * Shows the user's linked accounts in a list, opens the add-account screen, reloads the hosting
 * activity when an account is picked, and deletes a non-primary account after a confirmation
 * dialog. initViews binds the views and wires the adapter's click and delete callbacks, and
 * onViewCreated then attaches the back and add listeners. A confirmed delete sends the customer
 * number and id through the HomeViewModel and observes its loginModel LiveData. On success it
 * saves the returned encrypted user data and a selected customer number in ConfigurationPref, then
 * finishes and restarts the activity so the list reloads.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.profile.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.login.models.LoginModel
import com.fennelin.consumerconnect.ssgcapp.convex.base_classes.BaseFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.MenuActivity
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.view_models.HomeViewModel
import com.fennelin.consumerconnect.ssgcapp.convex.helper.ErrorDialog
import com.fennelin.consumerconnect.ssgcapp.convex.helper.FrontEngine
import com.fennelin.consumerconnect.ssgcapp.convex.helper.GenericViewModelFactory
import com.fennelin.consumerconnect.ssgcapp.convex.helper.LoggerSSGC

class SwitchAccountFragment : BaseFragment<HomeViewModel>() {
    /**
     * These view fields stay null until initViews runs, so onViewCreated must call initViews
     * before its non-null asserted listener setup.
     */
    var ivBack: ImageView? = null
    var tvAddAccount: AppCompatTextView? = null
    var rvAccounts: RecyclerView? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.menu_switch_account_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        ivBack!!.setOnClickListener { v: View? -> activity?.onBackPressed() }
        // The host activity is cast to MenuActivity, so this fragment only works inside that
        // activity.
        tvAddAccount!!.setOnClickListener { v: View? ->
            (activity as MenuActivity?)!!.addFragment(
                AddAccountFragment.newInstance(), Bundle()
            )
        }
    }

    private fun initViews(view: View) {
        ivBack = view.findViewById(R.id.ivBack)
        tvAddAccount = view.findViewById(R.id.tvAddAccount)
        rvAccounts = view.findViewById(R.id.rvAccounts)
        val linearLayoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        rvAccounts?.layoutManager = linearLayoutManager
        val accountAdapter = SwitchAccountAdapter(activity)
        rvAccounts?.adapter = accountAdapter
        accountAdapter.setOnItemClick1(object : SwitchAccountAdapter.OnItemClick {
            override fun onItemClicked(pos: Int, customerNumber: String?) {
                // Picking an account finishes the hosting activity and starts the same intent
                // again, which rebuilds the screen from stored preferences.
                val intent = activity!!.intent
                activity!!.finish()
                startActivity(intent)
            }

            override fun onDeleteClicked(pos: Int, customerNumber: String?, customerId: String?) {
                deleteAccount(customerNumber, customerId)
            }
        })
    }

    private fun deleteAccount(customerNumber: String?, customerId: String?) {
        // The dialog uses the custom confirm_dialog layout, so its buttons are plain text views
        // whose listeners are attached after show, not dialog buttons.
        val builder = AlertDialog.Builder(requireActivity())
        val view = layoutInflater.inflate(R.layout.confirm_dialog, null)
        builder.setView(view)
        (view.findViewById<View>(R.id.icon) as ImageView).setImageResource(R.drawable.ic_warning)
        var textView: AppCompatTextView = view.findViewById(R.id.title)
        textView.text = "" + resources.getString(R.string.delete_warning)
        var btnNag: AppCompatTextView = view.findViewById(R.id.btnNag)
        btnNag.text = "" + resources.getString(R.string.no)
        var btnPos: AppCompatTextView = view.findViewById(R.id.btnPos)
        btnPos.text = "" + resources.getString(R.string.yes)
        val alertDialog = builder.create()
        alertDialog.show()
        btnNag.setOnClickListener {
            alertDialog.dismiss()
        }
        btnPos.setOnClickListener {
            // If both this stored number and the tapped customerNumber are null, Kotlin's nullable
            // equals returns true, so that case is also treated as the primary account.
            val customerNumberLocally =
                FrontEngine.getInstance()?.getUser(requireContext())?.data?.customerNumber
            // The account of the logged-in user cannot be deleted
            if (customerNumber.equals(customerNumberLocally, ignoreCase = true)) {
                ErrorDialog.showErrorDialog(
                    requireActivity(),
                    "Primary Account has not deleted"
                )
            } else {
                val hashMap = HashMap<String, String>()
                // A null customerNumber becomes the text "null" here, and a null customerId does
                // the same through the string concatenation below.
                hashMap["customer_number"] = customerNumber.toString()
                hashMap["customer_id"] = "" + customerId
                viewModel?.deleteAccount(hashMap)
                // The result arrives through the loginModel LiveData, tied to the view lifecycle
                // so no callback runs after the view is destroyed.
                viewModel?.loginModel?.observe(
                    viewLifecycleOwner
                ) { loginResponse ->
                    try {
                        LoggerSSGC.printObjectLog("----", loginResponse)
                        // A response whose error field is "yes" stops here without a toast, a
                        // dialog or a restart.
                        if (loginResponse?.error.equals("yes", ignoreCase = true)) {
                            return@observe
                        }
                        if (loginResponse != null && loginResponse.status == true) {
                            // Stored data is only updated when the code is 200. The loop writes
                            // each account in turn, so the last one wins: accounts A then B leave
                            // B selected.
                            if (loginResponse.code != null && loginResponse.code == 200) {
                                ConfigurationPref(requireActivity()).user = (
                                    loginResponse.encryptedData
                                )
                                for (accountResponse in loginResponse.data!!.accounts!!) {
                                    ConfigurationPref(requireActivity()).selectedCustomerNumber =
                                        accountResponse.customerNumber
                                }
                            }
                            // The toast and restart run for any response with status true, even
                            // when the code is not 200 and nothing was saved.
                            Toast.makeText(
                                activity,
                                "" + loginResponse.message,
                                Toast.LENGTH_SHORT
                            ).show()
                            val intent = requireActivity().intent
                            requireActivity().finish()
                            startActivity(intent)
                        } else {
                            // Only the first entry of errorsList is shown; if that list or data is
                            // null, the dialog shows the text "null".
                            ErrorDialog.showErrorDialog(
                                requireActivity(),
                                "" + loginResponse?.data?.errorsList?.get(
                                    0
                                )
                            )
                        }
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }

    /**
     * The factory wraps an instance built up front, but ViewModelProvider returns any
     * HomeViewModel already retained for this fragment, so the new instance may go unused.
     */
    override fun createViewModel(): HomeViewModel {
        val viewModel = HomeViewModel(requireActivity())
        val factory = GenericViewModelFactory(viewModel)
        return ViewModelProvider(
            this,
            factory
        ).get(HomeViewModel::class.java)
    }

    companion object {
        fun newInstance(): SwitchAccountFragment {
            return SwitchAccountFragment()
        }
    }
}
