/*
 * Shows the help screen. When the view is created it wires the back button and the list, then asks
 * HelpViewModel to load help entries for the selected customer and language. A progress dialog
 * follows the view model's loading status. Every help value the view model posts replaces the
 * list's adapter with a new HelpAdapter built over that value's data. Both observers are tied to
 * viewLifecycleOwner, so they stop when the view is destroyed.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.menu.help

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.base_classes.BaseFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.menu.help.view_model.HelpViewModel
import com.fennelin.consumerconnect.ssgcapp.convex.helper.CustomProgressDialogue
import com.fennelin.consumerconnect.ssgcapp.convex.helper.FrontEngine
import com.fennelin.consumerconnect.ssgcapp.convex.helper.GenericViewModelFactory
import com.fennelin.consumerconnect.ssgcapp.convex.helper.LoggerSSGC

class HelpFragment : BaseFragment<HelpViewModel>() {
    companion object {
        private const val TAG = "Help-->"

        fun newInstance() = HelpFragment()
    }

    var ivBack: ImageView? = null
    var rvHelp: RecyclerView? = null

    /**
     * The factory is given a fresh HelpViewModel built on the hosting activity, and
     * requireActivity throws if the fragment is not attached.
     */
    override fun createViewModel(): HelpViewModel {
        return ViewModelProvider(this, GenericViewModelFactory(
                HelpViewModel(requireActivity())))[HelpViewModel::class.java]
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.menu_menu_help, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        // initViews must run first, because it assigns ivBack, which is asserted non-null here.
        ivBack!!.setOnClickListener { requireActivity().onBackPressed() }
        apiCall()
    }

    private fun initViews(view: View) {
        ivBack = view.findViewById(R.id.ivBack)
        rvHelp = view.findViewById(R.id.rvHelp)
        rvHelp?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
    }

    private inner class LoadingObserver :
            Observer<Boolean> {
        /**
         * A null value is ignored. The dialog is created once on first use, then shown or
         * dismissed only when its visible state has to change, so repeated true or repeated false
         * values do nothing.
         */
        override fun onChanged(isLoading: Boolean?) {
            if (isLoading == null) {
                return
            }
            if (progress == null) {
                this@HelpFragment.progress = CustomProgressDialogue(
                        activity as Context
                )
            }
            if (isLoading) {
                if (progress!!.isShowing) {
                    return
                }
                progress!!.show()
                return
            }
            if (progress!!.isShowing) {
                progress!!.dismiss()
            }
        }
    }


    fun apiCall() {
        try {
            viewModel!!.loadingStatus.observe(viewLifecycleOwner, LoadingObserver())
            val help: HashMap<String, String> = HashMap()
            help["customer_number"] = ConfigurationPref(requireActivity()).selectedCustomerNumber.toString()
            // String concatenation turns a missing user or customer id into the text null, so the
            // key is still sent.
            help["customer_id"] = "" + FrontEngine.getInstance()?.getUser(activity)?.data?.customerId
            help["language"] = ConfigurationPref(requireActivity()).language.toString()
            if (viewModel != null) viewModel!!.loadHelpModel(help)
            viewModel?.help?.observe(viewLifecycleOwner) {
                try {
                    if (rvHelp != null) {
                        // A new adapter is built for every posted value, including error models
                        // from the view model. When a model's data is null, the list shows no
                        // rows.
                        rvHelp!!.adapter = HelpAdapter(activity, it?.data)

                    }
                } catch (e: Exception) {
                }

            }
        } catch (e: Exception) {
            LoggerSSGC.printErrorLog(TAG, "" + e)
        }
    }


}
