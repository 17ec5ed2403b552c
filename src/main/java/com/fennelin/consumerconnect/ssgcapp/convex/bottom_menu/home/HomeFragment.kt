/*
 * Runs the home screen of the bottom menu. It first loads the user record and then the home
 * content, which fills a four-column menu grid, a horizontal card strip and a list of dynamic
 * sections. The view model's LiveData fields are observed in onViewCreated. Each result is stored
 * in fields of this fragment (homeModel, fb, tw, HelpLineNum) or in newly built adapters. Taps on
 * menu items and section buttons are matched on string ids and open other fragments through
 * MenuActivity.addFragment, or they start a connection-status request whose answer comes back
 * through another observer. Switching or deleting an account writes the selected customer number
 * to ConfigurationPref and restarts the hosting activity with its own intent, so the whole screen
 * loads again.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.SuccessMessageFragment
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.base_classes.BaseFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.CustomDialog
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.MenuActivity
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.aboutsscgc.AboutSSGCFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.billpayment.BillPaymentFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.centers.CentersFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.complain.ComplainSubmissionFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.connections.NewConnectionMenuFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.connections.NewConnectionTypeFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.ebill.EbillFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.media.MediaFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.mybill.MyBillFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.report.ReportFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.reportleakage.ReportLeakageFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.reporttheft.ReportTheftFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.tours.ToursFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.models.HomeMainModel
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.notifications.NotificationsFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.view_models.HomeViewModel
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.profile.account.AddAccountFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.profile.account.SwitchAccountAdapter
import com.fennelin.consumerconnect.ssgcapp.convex.feature_ad.InterstitialAdActivity
import com.fennelin.consumerconnect.ssgcapp.convex.feature_ad.VideoAdActivity
import com.fennelin.consumerconnect.ssgcapp.convex.helper.CustomProgressDialogue
import com.fennelin.consumerconnect.ssgcapp.convex.helper.ErrorDialog
import com.fennelin.consumerconnect.ssgcapp.convex.helper.FrontEngine
import com.fennelin.consumerconnect.ssgcapp.convex.helper.GenericViewModelFactory
import com.fennelin.consumerconnect.ssgcapp.convex.helper.LoggerSSGC
import com.fennelin.consumerconnect.ssgcapp.convex.helper.MyUtils
import com.fennelin.consumerconnect.ssgcapp.convex.pdfview_download.PDFViewerAndDownloaderFragment
import com.fennelin.consumerconnect.ssgcapp.convex.sections.DynamicSectionsAdapter

/**
 * The viewModel and progress fields used throughout come from BaseFragment. Every view reference
 * here is nullable and is set in initViews, which must run before any listener or adapter is
 * attached.
 */
class HomeFragment : BaseFragment<HomeViewModel>() {
    var tvSwitchAccount: AppCompatTextView? = null
    var tvAddAccount: AppCompatTextView? = null
    var tvCallBtn: AppCompatTextView? = null
    private var rvHomeMenu: RecyclerView? = null
    private var rvHomeCards: RecyclerView? = null
    private var rvSections: RecyclerView? = null
    var menuAdapter: HomeMenuAdapter? = null
    var dynamicSectionsAdapter: DynamicSectionsAdapter? = null
    var homeCardAdapter: HomeCardAdapter? = null
    var ivNotifications: ImageView? = null
    var ivFb: ImageView? = null
    var ivTwitter: ImageView? = null
    /**
     * Holds the helpline number from the latest home response. Both call() and
     * onRequestPermissionsResult dial this field, so a number that arrives between the dialog and
     * the permission result is the one that gets dialled.
     */
    var HelpLineNum: String? = null
    override fun createViewModel(): HomeViewModel {
        // The provider is scoped to this fragment, so the view model lives as long as the fragment
        // rather than the activity.
        return ViewModelProvider(
            this,
            GenericViewModelFactory(HomeViewModel(requireActivity()))
        )[HomeViewModel::class.java]
    }

    /**
     * Holds the latest home response. The new-connection menu item reads it later to pass the
     * whole data block on as JSON.
     */
    var homeModel: HomeMainModel? = null
    /**
     * fb and tw are links read from the home response's social icon list at positions 1 and 2.
     * They stay null until home data arrives, and also when the list is shorter than that.
     */
    var fb: String? = null
    var tw: String? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.menu_home_fragment, container, false)
    }

    /**
     * The order matters. Views are bound first, each observer is registered before or right after
     * its request, and click listeners are attached last.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)

        // Ads depend only on prefs and the activity intent, so this check does not wait for the
        // user or home data.
        showCustomAdds()
        viewModel?.loadingStatus?.observe(viewLifecycleOwner, LoadingObserver())
        // This map is built before the user response can fill an empty selection. If the selected
        // number is null at this point, the first home request carries the text "null" in
        // customer_number, because of the string concatenation.
        var hashMap = HashMap<String, String>()
        hashMap["customer_number"] =
            "" + ConfigurationPref(requireActivity()).selectedCustomerNumber
        hashMap["customer_id"] =
            "" + FrontEngine.getInstance()?.getUser(activity)?.data?.customerId
        hashMap["language"] = "" + ConfigurationPref(requireActivity()).language
        // The user request sends only customer_id. The number read for it at this point is the
        // same one placed in hashMap.
        var map = HashMap<String, String>()
        map["customer_id"] =
            "" + FrontEngine.getInstance()?.getUser(activity)?.data?.customerId
        viewModel?.getUser(map)
        viewModel?.userData?.observe(viewLifecycleOwner) {
            try {
                LoggerSSGC.printObjectLog("----", it)
                // An error flag of "yes" in any letter case drops the response silently. No dialog
                // appears and home data is not requested.
                if (it?.error.equals("yes", true)) {
                    return@observe
                }
                if (it?.status == true) {
                    if (it.code == 200) {
                        // Stores the encrypted user payload returned by the server, replacing the
                        // stored copy.
                        ConfigurationPref(requireActivity()).user = it.encryptedData
                        val selectedCustomerNumber =
                            ConfigurationPref(requireActivity()).selectedCustomerNumber
                        // With no selection stored, every account is written in turn, so the last
                        // one wins. For accounts A, B and C, C ends up selected.
                        if (selectedCustomerNumber.isNullOrEmpty()) {
                            // If accounts is null, the !! throws here. The catch below swallows
                            // it, and loadHomeMainData is then never called.
                            for (data in it?.data?.accounts!!) {
                                ConfigurationPref(requireActivity()).selectedCustomerNumber = data.customerNumber
                            }
                        }
                    }
                    // Home data is requested whenever status is true, even when code is not 200.
                    viewModel?.loadHomeMainData(hashMap)
                } else {
                    // If errorsList is empty, get(0) throws and the catch hides it, so nothing is
                    // shown.
                    ErrorDialog.showErrorDialog(
                        requireActivity(),
                        "" + it?.data?.errorsList?.get(0)
                    )
                }
            } catch (_: Exception) {
            }
        }
        // Each emission rebuilds all three adapters, which drops the earlier adapters and their
        // click listeners.
        viewModel?.homeMainModelData?.observe(viewLifecycleOwner) {
            homeModel = it
            try {
                if (it?.data != null) {
                    try {
                        // If the list is too short, the catch leaves fb and tw as they were. When
                        // only index 2 is missing, fb is updated and tw keeps its old value.
                        fb = it?.data?.socialicons?.get(1)?.url
                        tw = it?.data?.socialicons?.get(2)?.url
                    } catch (_: Exception) {
                    }
                    // A new menu adapter has no listener, which is why onOptionCLick must run
                    // right after it is attached. The same holds for onDynamicSectionClick below.
                    menuAdapter = HomeMenuAdapter(activity, it.data?.menu)
                    rvHomeMenu?.adapter = menuAdapter
                    onOptionCLick()

                    homeCardAdapter = HomeCardAdapter(activity, it.data?.cards)
                    rvHomeCards?.adapter = homeCardAdapter

                    dynamicSectionsAdapter =
                        DynamicSectionsAdapter(requireActivity(), it?.data?.sections)
                    rvSections?.adapter = dynamicSectionsAdapter
                    onDynamicSectionClick()
                    HelpLineNum = it?.helpline
                    // HelpLineNum is assigned only here. call() does nothing while it is null, so
                    // the call button needs home data to have arrived first. A null helpline shows
                    // as "null" in the label.
                    tvCallBtn?.text = resources.getString(R.string.call) + " " + HelpLineNum
                } else {
                    // A null data block leaves the empty adapters from initViews in place.
                    Log.e("Home--", "Home data is null")
                }
            } catch (_: Exception) {
            }
        }
        // Receives answers to loadConnectionStatus, which is only started by the
        // new-connection-status section button.
        viewModel?.connectionStatusData?.observe(viewLifecycleOwner) {
            try {
                if (it.status == true) {
                    SuccessMessageFragment.showSuccessMenu(
                        requireActivity(),
                        R.drawable.ic_comlain_success,
                        "Connection status",
                        "Connection Status",
                        it.message
                    )
                } else {
                    Toast.makeText(activity, "" + it.message, Toast.LENGTH_SHORT).show()
                }
            } catch (_: Exception) {
            }
        }
        // call() returns early until home data has set HelpLineNum, so taps before then do
        // nothing.
        tvCallBtn?.setOnClickListener { call() }
        ivNotifications?.setOnClickListener {
            (activity as MenuActivity?)?.addFragment(NotificationsFragment.newInstance(), Bundle())
        }
        // fb takes precedence; the fixed user name passed here is used only when opening fb fails.
        ivFb?.setOnClickListener {
            openFaceBook("sample.user")

        }
        // tw takes precedence; the fixed user name is used only while tw is null.
        ivTwitter?.setOnClickListener {
            openTwitter("sample.user")

        }

        // The label is set once, at view creation. After a switch it changes only because the
        // activity restarts.
        tvSwitchAccount?.text = "" + ConfigurationPref(requireActivity()).selectedCustomerNumber
        tvSwitchAccount?.setOnClickListener {
            // A new bottom sheet, adapter and listener set are built on every tap. Nothing is
            // reused between taps.
            val view = layoutInflater.inflate(R.layout.switch_account_bottom_sheet, null)
            val rvAccounts = view.findViewById<RecyclerView>(R.id.rvAccounts)
            // This overwrites the field with the button of the newest sheet.
            tvAddAccount = view.findViewById<AppCompatTextView>(R.id.tvAddAccount)
            rvAccounts.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            var adapter = SwitchAccountAdapter(activity)
            rvAccounts.adapter = adapter
            val dialog: BottomSheetDialog = BottomSheetDialog(
                requireActivity(),
                R.style.BottomSheetDialog
            )
            dialog.setContentView(view)
            dialog.show()
            adapter.setOnItemClick1(object : SwitchAccountAdapter.OnItemClick{
                override fun onItemClicked(position: Int, customerNumber: String?) {
                    // A null customer number is stored as the text "null".
                    ConfigurationPref(requireActivity()).selectedCustomerNumber = "" + customerNumber
                    // The relaunch reuses the current intent, tagged with from=switchAccount.
                    // showCustomAdds checks this tag and skips ads on the restarted screen.
                    val intent =  requireActivity().intent
                    intent.putExtra("from", "switchAccount")
                    requireActivity().finish()
                    startActivity(intent)
                    dialog.dismiss()
                }

                // Deleting never happens directly; it always goes through the confirmation dialog
                // in deleteAccount.
                override fun onDeleteClicked(pos: Int, customerNumber: String?,customerId: String?) {
                   deleteAccount(customerNumber,customerId)
                }
            })
            tvAddAccount?.setOnClickListener {
                dialog.dismiss()
                (activity as MenuActivity?)?.addFragment(
                    AddAccountFragment.newInstance(),
                    Bundle()
                )
            }
        }
    }

    /**
     * Sends the installed version code to the version check and shows a dialog only when the
     * server demands a forced update.
     */
    fun apiCallCheckVersion() {
        var versionCode = 0
        try {
            // If the package is not found, versionCode stays 0, and 0 is sent to the server.
            versionCode = requireActivity().packageManager
                .getPackageInfo(requireActivity().packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        Log.d("VERSIONCHECK", versionCode.toString())
        viewModel?.loadCheckVersion("android", versionCode.toString())
        // The observer is bound to the fragment's own lifecycle, and each call to this method
        // registers another one.
        viewModel?.updateModelMutableLiveData?.observe(this) { model ->
            if (model?.error.equals("no") && model != null && model.status != null) {
                if (model.status!!) {
                    // A null data block or forceUpdate value throws here, and this observer has no
                    // catch.
                    if (model.data?.forceUpdate!!) {
                        CustomDialog(
                            requireContext(),
                            true,
                            "" + model.message,
                            false,
                            DialogInterface.OnCancelListener { },
                            DialogInterface.OnClickListener { _, _ ->
                                val packageName = requireActivity().packageName
                                // Tries the store app first and falls back to the store's web page
                                // when no app handles the market scheme.
                                try {
                                    startActivity(
                                        Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=$packageName")
                                        )
                                    )
                                } catch (e: ActivityNotFoundException) {
                                    startActivity(
                                        Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                                        )
                                    )
                                }
                            }
                        ).show()
                    }
                }
            }
        }
    }

    /**
     * Shows at most one full-screen ad, based on two stored flags and the intent that started the
     * activity.
     */
    private fun showCustomAdds() {
        // Both flags are read with !!, so a null pref throws out of onViewCreated.
        val isShowAdds: Boolean = ConfigurationPref(requireActivity()).isShowAdds!!
        val showAddsOneTime: Boolean = ConfigurationPref(requireActivity()).showAddsOneTime!!
        Log.d("ADDSCREENLog", "Is Add Showing " + !isShowAdds)
        // The one-time flag is cleared before the ads request. For example, with isShowAdds false
        // and showAddsOneTime true, the first visit loads an ad and later visits skip it, even if
        // that first request fails.
        if (!isShowAdds && showAddsOneTime) {
            ConfigurationPref(requireActivity()).showAddsOneTime = false
            val from = activity?.intent?.getStringExtra("from")
            if (from != null) {
                Log.d("ADDSCREENLog", "if")
                // A relaunch after an account switch carries this tag. Ads are skipped, and the
                // one-time flag has still been cleared above.
                if (from != "switchAccount") {
                    viewModel?.loadAdsData()
                    viewModel?.adsModelData?.observe(viewLifecycleOwner) {
                        try {
                            if (it.status == true) {
                                if (it.code == 200 && it.data != null) {
                                    val bundle = Bundle()
                                    // Null fields become the text "null" in the bundle, because of
                                    // the string concatenation.
                                    bundle.putString("url", "" + it.data?.fileUrl)
                                    bundle.putString("btn_url", "" + it.data?.btnLink)
                                    bundle.putString("skip_timer", "" + it.data?.skipTimer)
                                    // Only the exact values banner and video open an activity. Any
                                    // other type is logged and nothing is shown.
                                    when (it.data?.fileType) {
                                        "banner" -> {
                                            val intent = Intent(activity, InterstitialAdActivity::class.java)
                                            intent.putExtra("bundle", bundle)
                                            startActivity(intent)
                                        }
                                        "video" -> {
                                            val intent = Intent(activity, VideoAdActivity::class.java)
                                            intent.putExtra("bundle", bundle)
                                            startActivity(intent)
                                        }
                                        else -> Log.e("Ads", "Ads Key Mis Match")
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            Log.e("Exception", "Ads Data Exception: $e")
                        }
                    }
                }
            } else {
                Log.d("ADDSCREENLog", "else")
                // With no from extra, the same ad flow runs as in the branch above.
                viewModel?.loadAdsData()
                viewModel?.adsModelData?.observe(viewLifecycleOwner) {
                    try {
                        if (it.status == true) {
                            if (it.code == 200 && it.data != null) {
                                val bundle = Bundle()
                                bundle.putString("url", "" + it.data?.fileUrl)
                                bundle.putString("btn_url", "" + it.data?.btnLink)
                                bundle.putString("skip_timer", "" + it.data?.skipTimer)
                                when (it.data?.fileType) {
                                    "banner" -> {
                                        val intent = Intent(activity, InterstitialAdActivity::class.java)
                                        intent.putExtra("bundle", bundle)
                                        startActivity(intent)
                                    }
                                    "video" -> {
                                        val intent = Intent(activity, VideoAdActivity::class.java)
                                        intent.putExtra("bundle", bundle)
                                        startActivity(intent)
                                    }
                                    else -> Log.e("Ads", "Ads Key Mis Match")
                                }
                            }
                        }
                    } catch (e: Exception) {
                        Log.d("ADDSCREENLog", "Ads Data Exception: $e")
                        Log.e("Exception", "Ads Data Exception: $e")
                    }
                }
            }
        }
    }

    /**
     * Asks for confirmation, then deletes a linked account. It refuses when the number matches the
     * primary customer number of the logged-in user.
     */
    fun deleteAccount(customerNumber: String?, customerID: String?) {
        val builder = AlertDialog.Builder(requireActivity())
        val inflater = layoutInflater
        val dialogView: View =
            inflater.inflate(R.layout.confirm_dialog, null)
        builder.setView(dialogView)
        val icon: ImageView = dialogView.findViewById<ImageView>(R.id.icon)
        icon.setImageResource(R.drawable.ic_warning)
        val tvTitle: AppCompatTextView =
            dialogView.findViewById<AppCompatTextView>(R.id.title)
        tvTitle.text = "" + resources.getString(R.string.delete_warning)
        val btnNag: AppCompatTextView =
            dialogView.findViewById<AppCompatTextView>(R.id.btnNag)
        btnNag.text = "" + resources.getString(R.string.no)
        val btnPos: AppCompatTextView =
            dialogView.findViewById<AppCompatTextView>(R.id.btnPos)
        btnPos.text = "" + resources.getString(R.string.yes)
        val alertDialog = builder.create()
        alertDialog.show()
        btnNag.setOnClickListener { alertDialog.dismiss() }
        btnPos.setOnClickListener {
            // The primary account of the logged-in user cannot be removed
            if (!customerNumber.equals(
                    FrontEngine.getInstance()?.getUser(requireContext())?.data?.customerNumber,
                    true
                )
            ) {
                val map: HashMap<String, String> = HashMap()
                map["customer_number"] = customerNumber.toString()
                // A null id is sent as the text "null".
                map["customer_id"] = "" + customerID
                viewModel?.deleteAccount(map)
                // The observer of an earlier tap of Yes is replaced by this one.
                viewModel?.loginModel?.removeObservers(viewLifecycleOwner)
                // On success the activity restarts, which recreates this fragment and its
                // observers.
                viewModel?.loginModel?.observe(viewLifecycleOwner) {
                    try {
                        LoggerSSGC.printObjectLog("----", it)
                        if (it?.error.equals("yes", true)) {
                            return@observe
                        }
                        if (it?.status == true) {
                            if (it.code == 200) {
                                // The user payload is replaced with the one returned after the
                                // delete.
                                ConfigurationPref(requireActivity()).user = it.encryptedData
                                // If the deleted account was the selected one, the selection falls
                                // back to the primary customer number read from the stored user.
                                // Otherwise the current selection is kept.
                                if (ConfigurationPref(requireActivity()).selectedCustomerNumber.equals(
                                        customerNumber.toString(),
                                        true
                                    )
                                ) {
                                    ConfigurationPref(requireActivity()).selectedCustomerNumber =
                                        FrontEngine.getInstance()?.getUser(requireActivity())?.data?.customerNumber
                                }
                            }
                            // The toast and restart also happen when status is true but code is
                            // not 200. In that case the stored user and selection are left
                            // unchanged.
                            Toast.makeText(activity, "" + it.message, Toast.LENGTH_SHORT).show()
                            val intent = requireActivity().intent
                            requireActivity().finish()
                            startActivity(intent)
                        } else {
                            // As in the user observer, an empty errorsList throws inside get(0)
                            // and nothing is shown.
                            ErrorDialog.showErrorDialog(
                                requireActivity(),
                                "" + it?.data?.errorsList?.get(0)
                            )
                        }
                    } catch (_: Exception) {
                    }
                }
            } else {
                ErrorDialog.showErrorDialog(requireActivity(), "Primary Account has not deleted")
            }
        }
    }

    /**
     * Binds the views and gives both lists an empty adapter, so they render before home data
     * arrives.
     */
    private fun initViews(view: View) {
        tvSwitchAccount = view.findViewById(R.id.tvSwitchAccount)
        tvCallBtn = view.findViewById(R.id.tvCallBtn)
        rvHomeMenu = view.findViewById(R.id.rvHomeMenu)
        rvHomeCards = view.findViewById(R.id.rvHomeCards)
        rvSections = view.findViewById(R.id.rvSections)
        ivNotifications = view.findViewById(R.id.ivNotifications)
        ivFb = view.findViewById(R.id.ivFb)
        ivTwitter = view.findViewById(R.id.ivTwitter)
        // The menu grid uses four columns.
        val gridLayoutManager = GridLayoutManager(activity, 4)
        rvHomeMenu?.layoutManager = gridLayoutManager
        menuAdapter = HomeMenuAdapter(activity, java.util.ArrayList<HomeMainModel.Menu>())
        rvHomeMenu?.adapter = menuAdapter
        // The !! throws if the layout lacks rvHomeMenu. The same holds for rvHomeCards and
        // rvSections below.
        ViewCompat.setNestedScrollingEnabled(rvHomeMenu!!, false)
        val horizontalLayoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        rvHomeCards?.layoutManager = horizontalLayoutManager
        homeCardAdapter = HomeCardAdapter(activity, ArrayList<HomeMainModel.Card>())
        rvHomeCards?.adapter = homeCardAdapter
        ViewCompat.setNestedScrollingEnabled(rvHomeCards!!, false)

        // Vertical scrolling is turned off so the enclosing layout scrolls the sections together
        // with the rest of the screen.
        val linearLayoutManager: LinearLayoutManager =
            object : LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
        // rvSections gets no adapter here; it stays empty until the home observer sets one.
        ViewCompat.setNestedScrollingEnabled(rvSections!!, false)
        rvSections?.layoutManager = linearLayoutManager

    }

    /**
     * Attaches the menu click handler. It must be called again after every new HomeMenuAdapter.
     */
    private fun onOptionCLick() {
        menuAdapter?.setOnItemClick1(object : HomeMenuAdapter.OnItemClick {
            override fun onItemClicked(position: Int, value: HomeMainModel.Menu, id: String?) {
                // Ids are compared ignoring case. An id that matches none of the branches does
                // nothing.
                if (id.equals("my-bill", true)) {
                    (activity as MenuActivity?)?.addFragment(MyBillFragment.newInstance(), Bundle())
                } else if (id.equals("bill-payment", true)) {
                    (activity as MenuActivity?)?.addFragment(
                        BillPaymentFragment.newInstance(),
                        Bundle()
                    )
                } else if (id.equals("download-bill", true)) {
                    // The PDF viewer reads these Title and Type keys.
                    var bundle = Bundle()
                    bundle.putString("Title", "" + resources.getString(R.string.view_bill))
                    bundle.putString("Type", "Bill")
                    (activity as MenuActivity?)?.addFragment(
                        PDFViewerAndDownloaderFragment.newInstance(),
                        bundle
                    )
                } else if (id.equals("complaint", true)) {
                    (activity as MenuActivity?)?.addFragment(
                        ComplainSubmissionFragment.newInstance(),
                        Bundle()
                    )
                } else if (id.equals("report-theft", true)) {
                    (activity as MenuActivity?)?.addFragment(
                        ReportTheftFragment.newInstance(),
                        Bundle()
                    )
                } else if (id.equals("report-leakage", true)) {
                    (activity as MenuActivity?)?.addFragment(
                        ReportLeakageFragment.newInstance(),
                        Bundle()
                    )
                } else if (id.equals("centers", true)) {
                    // CentersFragment serves both centers and CNG stations; the key value decides
                    // which one is shown.
                    var bundle = Bundle()
                    bundle.putString("key", "centers")
                    (activity as MenuActivity?)?.addFragment(CentersFragment.newInstance(), bundle)
                } else if (id.equals("cng-stations", true)) {
                    var bundle = Bundle()
                    bundle.putString("key", "cng_station")
                    (activity as MenuActivity?)?.addFragment(CentersFragment.newInstance(), bundle)
                } else if (id.equals("new-connection", true)) {
                    var bundle = Bundle()
                    // Gson serializes the whole home data block. When homeModel or its data is
                    // null, the JSON text is "null".
                    bundle.putString("DATA", Gson().toJson(homeModel?.data))
                    (activity as MenuActivity?)?.addFragment(
                        NewConnectionMenuFragment.newInstance(),
                        bundle
                    )
                } else if (id.equals("media", true)) {
                    (activity as MenuActivity?)?.addFragment(MediaFragment.newInstance(), Bundle())
                } else if (id.equals("tour", true)) {
                    (activity as MenuActivity?)?.addFragment(ToursFragment.newInstance(), Bundle())
                } else if (id.equals("about-ssgc", true)) {
                    (activity as MenuActivity?)?.addFragment(
                        AboutSSGCFragment.newInstance(),
                        Bundle()
                    )
                } else if (id.equals("ebill", true)) {
                    (activity as MenuActivity?)?.addFragment(EbillFragment.newInstance(), Bundle())
                }
            }
        })
    }

    /**
     * Attaches the section button handler. Like the menu handler, it must be reattached to each
     * new DynamicSectionsAdapter.
     */
    private fun onDynamicSectionClick() {
        dynamicSectionsAdapter?.setOnButtonClickListener1(object :
            DynamicSectionsAdapter.OnButtonClickListener {
            override fun onButtonCLick(
                position: Int,
                value: HomeMainModel.Section?,
                id: String?,
                num: String?
            ) {
                // The section's own id picks the feature. The id argument only matters for
                // near-by-location, and num only for new-connection-status.
                if (value?.id.equals("leakage-or-theft", true)) {
                    var bundle = Bundle()
                    bundle.putString("Section", Gson().toJson(value))
                    (activity as MenuActivity?)?.addFragment(ReportFragment.newInstance(), bundle)
                } else if (value?.id.equals("near-by-location", true)) {
                    // The button id cng-station maps to the key cng_station that CentersFragment
                    // expects.
                    if (id.equals("cng-station", true)) {
                        var bundle = Bundle()
                        bundle.putString("key", "cng_station")
                        (activity as MenuActivity?)?.addFragment(
                            CentersFragment.newInstance(),
                            bundle
                        )
                    } else if (id.equals("centers", true)) {
                        var bundle = Bundle()
                        bundle.putString("key", "centers")
                        (activity as MenuActivity?)?.addFragment(
                            CentersFragment.newInstance(),
                            bundle
                        )
                    }
                } else if (value?.id.equals("new-gas-connection", true)) {
                    (activity as MenuActivity?)?.addFragment(
                        NewConnectionTypeFragment.newInstance(),
                        Bundle()
                    )
                } else if (value?.id.equals("new-connection-status", true)) {
                    // Rejects a missing number with a dialog before any request is sent.
                    if (MyUtils.isNullOrEmpty(num)) {
                        ErrorDialog.showErrorDialog(
                            requireActivity(),
                            "Enter customer number or ID"
                        )
                        return
                    }
                    val map: HashMap<String, String> = HashMap()
                    map["customer_number"] = "" + num
                    map["language"] = "" + ConfigurationPref(requireActivity()).language
                    // The answer comes back through connectionStatusData, which onViewCreated
                    // observes.
                    viewModel?.loadConnectionStatus(map)
                }
            }
        })
    }

    /**
     * Opens the loaded social link fb, and falls back to a web profile built from the given user
     * name.
     */
    private fun openFaceBook(fbUserName: String) {
        try {
            Log.e("HomeFragment-->", "openFaceBook: " + fb)
            // A null fb turns into the text "null" through toString. Any exception from
            // startActivity leads to the fallback.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(fb.toString())))
        } catch (e: Exception) {
            // The fallback is outside the try, so an exception thrown here propagates to the click
            // handler.
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://www.facebook.com/$fbUserName")
                )
            )
            Log.e(
                "FacebookAppNotFound--",
                e.message ?: "Message is empty"
            )
        }
    }

    /**
     * Unlike openFaceBook, this has no catch, so an exception from startActivity propagates to the
     * click handler.
     */
    private fun openTwitter(twitter_user_name: String) {
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                // Without a loaded link the profile of the given user name is opened.
                Uri.parse(tw ?: "https://twitter.com/$twitter_user_name")
            )
        )
    }

    /**
     * @param num helpline number to dial
     */
    private fun callOnPhone(num: String?) {
        // The trim removes spaces and control characters at both ends. For example, " 0211 \n"
        // becomes "tel:0211". A null num gives "tel:null".
        val phoneNum = "tel:" + num?.trim { it <= ' ' }
        // ACTION_CALL places the call directly and needs CALL_PHONE granted, which call() checks
        // before getting here.
        val callIntent = Intent(Intent.ACTION_CALL)
        callIntent.setData(Uri.parse(phoneNum))
        startActivity(callIntent)
    }

    /**
     * Shows a confirm dialog with the helpline number and dials once the user agrees and
     * CALL_PHONE is granted.
     */
    fun call() {
        // Until home data brings the helpline number there is nothing to call.
        if (HelpLineNum == null) return
        val builder = AlertDialog.Builder(requireActivity())
        val inflater = layoutInflater
        val dialogLayout: View =
            inflater.inflate(R.layout.confirm_dialog, null)
        builder.setView(dialogLayout)
        val icon: ImageView = dialogLayout.findViewById<ImageView>(R.id.icon)
        icon.setImageResource(R.drawable.ic_call)
        val tvTitle: AppCompatTextView =
            dialogLayout.findViewById<AppCompatTextView>(R.id.title)
        // The string resource holds the placeholder helpNum, which is replaced by the number. The
        // earlier null check makes the !! safe to reach.
        tvTitle.text =
            "" + resources.getString(R.string.help_line_warning).replace("helpNum", HelpLineNum!!)
        val btnNag: AppCompatTextView =
            dialogLayout.findViewById<AppCompatTextView>(R.id.btnNag)
        btnNag.text = "" + resources.getString(R.string.no)
        val btnPos: AppCompatTextView =
            dialogLayout.findViewById<AppCompatTextView>(R.id.btnPos)
        btnPos.text = "" + resources.getString(R.string.yes)
        val dialog = builder.create()
        dialog.show()
        btnNag.setOnClickListener { dialog.dismiss() }
        btnPos.setOnClickListener {
            dialog.dismiss()
            // When the permission is missing, it is requested and the dial is left to
            // onRequestPermissionsResult. When it is granted, the call is placed at once.
            if (ActivityCompat.checkSelfPermission(
                    requireActivity(),
                    Manifest.permission.CALL_PHONE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // This is the fragment's own requestPermissions, so the result comes back to this
                // fragment under request code 101.
                requestPermissions(
                    arrayOf(Manifest.permission.CALL_PHONE),
                    101
                )
            } else {
                callOnPhone(HelpLineNum)
            }
        }
    }

    /**
     * Completes a call that was waiting on the CALL_PHONE permission request made in call().
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result array means the request was interrupted, and then no call is made.
        if (requestCode == 101 && grantResults.isNotEmpty()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callOnPhone(HelpLineNum)
            }
        }
    }

    /**
     * Shows or hides the shared progress dialog from the view model's loading flag. A null value
     * is ignored.
     */
    private inner class LoadingObserver : Observer<Boolean?> {
        override fun onChanged(isLoading: Boolean?) {
            if (isLoading == null)
                return
            if (progress == null)
                // The dialog is created lazily on the first non-null value and reused after that.
                progress = CustomProgressDialogue(activity)
            if (isLoading) {
                // Show and dismiss only act on a change of state, so repeated true or false values
                // do nothing.
                if (!progress?.isShowing()!!)
                    progress?.show()
            } else {
                if (progress?.isShowing()!!)
                    progress?.dismiss()
            }
        }
    }

    companion object {
        private const val TAG = "HomeFragment-->"
        @JvmStatic
        fun newInstance(): HomeFragment {
            return HomeFragment()
        }
    }
}
