/*
 * Hosts the bottom-navigation screens in one container and keeps the checked menu item matched to
 * the visible screen. It routes launch and notification intents to the right screen, checks for a
 * forced app update each time the activity starts, and fetches the device location into
 * ConfigurationPref. Every screen change goes through addFragment, which records the screen in
 * `fragment`, tags each transaction with the fragment's class name, and returns to an existing
 * back-stack entry with that tag instead of adding a duplicate. onBackPressed reads the
 * container's top fragment back into `fragment` and re-checks the matching menu item. initLocation
 * must run before the `location` getter or the permission callback, because both dereference the
 * client, request and callback that it creates.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.helper.AppUtils
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.login.fragments.LoginFragment
import com.fennelin.consumerconnect.ssgcapp.convex.base_classes.BaseActivity
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.feed.FeedFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.HomeFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.billpayment.BillPaymentEasyPaisaFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.billpayment.BillPaymentFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.billpayment.PaywithCardsWebViewFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.complain.ComplainHistoryFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.notifications.NotificationsFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.menu.MenuFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.profile.ProfileFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.support.SupportFragment
import com.fennelin.consumerconnect.ssgcapp.convex.helper.GenericViewModelFactory
import com.fennelin.consumerconnect.ssgcapp.convex.helper.GpsUtils
import com.fennelin.consumerconnect.ssgcapp.convex.pdfview_download.PDFViewerAndDownloaderFragment

import java.util.Locale

/**
 * Single host activity for the bottom-menu screens; its view model comes from createViewModel.
 */
class MenuActivity : BaseActivity<MenuViewModel>() {
    /**
     * The screen most recently passed to addFragment, or the container's top fragment after a back
     * press; menu taps and back handling compare its type to skip re-adding a screen or to start
     * the exit flow.
     */
    var fragment: Fragment? = null
    var isAppOpenByNofitication = false
    /**
     * Time in milliseconds of the previous back press on Home, compared with TIME_INTERVAL in
     * mFinish; the initial 0 makes the first press only show the toast.
     */
    private var mBackPressed: Long = 0
    /**
     * Latest coordinates from the location callbacks, exposed to Java as plain fields; they stay
     * 0.0 until a fix arrives.
     */
    @JvmField
    var wayLatitude = 0.0
    @JvmField
    var wayLongitude = 0.0
    /**
     * Accumulates coordinate lines, but only in continuous mode (isContinue true).
     */
    private var stringBuilder: StringBuilder? = null
    /**
     * Picks the location mode: false means one last-known lookup, with the callback unregistering
     * after its first fix; true means updates keep flowing.
     */
    private var isContinue = false
    /**
     * Set from the GpsUtils listener and from a successful GPS settings result in
     * onActivityResult.
     */
    private var isGPS = false

    /**
     * Written into the notification extras in handleNotificationIntent to clear them; it holds
     * null unless something else assigns it.
     */
    var nulldata: String? = null
    private var mFusedLocationClient: FusedLocationProviderClient? = null
    private var locationCallback: LocationCallback? = null
    private var locationRequest: LocationRequest? = null
    var bottomNavigationView: BottomNavigationView? = null
    /**
     * ViewModelProvider keeps one MenuViewModel per activity scope, so the factory's instance is
     * used only when none is stored yet.
     */
    override fun createViewModel(): MenuViewModel {
        return ViewModelProvider(this, GenericViewModelFactory(MenuViewModel(this)))[MenuViewModel::class.java]
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.menu_activity)
        // Location setup runs first and may raise the location permission request before the
        // notification permission request below.
        initLocation()
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Request code AppUtils.NOTIFICATION_REQUEST has no case in onRequestPermissionsResult, so
            // the answer is not acted on here.
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                AppUtils.NOTIFICATION_REQUEST
            )
        }
        // Lets the screen rotate to any sensor orientation, including reverse portrait and
        // landscape.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
        // Must be assigned before menuSelection and the intent branches below, which all
        // dereference it with !!.
        bottomNavigationView = findViewById(R.id.navigationView)

        showAdd()
        menuSelection()
        // Handle Intent
        if (savedInstanceState == null) {
            // Each branch has three outcomes: Edit_Profile opens Home and then Profile, a
            // "notification" source goes through handleNotificationIntent, and anything else opens
            // Home.
            if (intent.extras != null) {
                val bundle = intent.extras
                if (bundle!!.getString("from") == "Edit_Profile") {
                    bottomNavigationView!!.menu.getItem(0).isChecked = true
                    addFragment(HomeFragment.newInstance(), Bundle())
                    // Profile is added 500 ms after Home so Home sits beneath it on the back
                    // stack; back from Profile then reveals Home, and onBackPressed re-checks item
                    // 0.
                    Handler().postDelayed({
                        bottomNavigationView!!.menu.getItem(2).isChecked = true
                        addFragment(ProfileFragment.newInstance(), Bundle())
                    }, 500)
                } else if(intent.getStringExtra("from") != null && intent.getStringExtra("from")!!.equals("notification")) {
                    handleNotificationIntent(intent)
                    Log.d("NOTIFIYSRC","Else IF From "+intent.getStringExtra("from"))
                }
                else {
                    addFragment(HomeFragment.newInstance(), Bundle())
                    Log.d("NOTIFIYSRC","IF From "+intent.getStringExtra("from"))
                }
            } else {
                // With no extras, both the bundle lookup and getStringExtra yield null, so this
                // path ends in the final branch and adds Home.
                val bundle = intent.extras
                if (bundle?.getString("from") == "Edit_Profile") {
                    bottomNavigationView!!.menu.getItem(0).isChecked = true
                    addFragment(HomeFragment.newInstance(), Bundle())
                    Handler().postDelayed({
                        bottomNavigationView!!.menu.getItem(2).isChecked = true
                        addFragment(ProfileFragment.newInstance(), Bundle())
                    }, 500)
                } else if(intent.getStringExtra("from") != null && intent.getStringExtra("from")!!.equals("notification")) {
                    handleNotificationIntent(intent)
                    Log.d("NOTIFIYSRC","Else Else IF From "+intent.getStringExtra("from"))
                }
                else {
                    addFragment(HomeFragment.newInstance(), Bundle())
                    Log.d("NOTIFIYSRC","Else From "+intent.getStringExtra("from"))
                }
            }
        } else {
            // On recreation the fragment manager restores the back stack itself; only an
            // Edit_Profile or notification extra adds screens here.
            val bundle = intent.extras
            if (bundle?.getString("from") == "Edit_Profile") {
                bottomNavigationView!!.menu.getItem(0).isChecked = true
                addFragment(HomeFragment.newInstance(), Bundle())
                Handler().postDelayed({
                    bottomNavigationView!!.menu.getItem(2).isChecked = true
                    addFragment(ProfileFragment.newInstance(), Bundle())
                }, 500)
            } else if (fragment is HomeFragment) {
                addFragment(HomeFragment.newInstance(), Bundle())
            }else if(intent.getStringExtra("from") != null && intent.getStringExtra("from")!!.equals("notification")) {
                handleNotificationIntent(intent)
                Log.d("NOTIFIYSRC","Else Else From "+intent.getStringExtra("from"))
            }

        }


    }
    @SuppressLint("NewApi")
    private fun showAdd() {

    }


    /**
     * Reads this build's versionCode, which stays 0 if the package lookup fails, sends it to the
     * view model and observes the reply. A dialog appears only when error is "no", status is true
     * and data.forceUpdate is true.
     */
    fun apiCallCheckVersion() {
        var versionCodee = 0
        try {
            versionCodee = this.packageManager.getPackageInfo(this.getPackageName(), 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        Log.d("VERSIONCHECK", versionCodee.toString())

        // The platform name and the version are both sent as strings.
        viewModel?.loadCheckVersion("android",versionCodee.toString())
        viewModel?.updateModelMutableLiveData?.observe(this, Observer { updateModel ->
            if (updateModel?.error == "no") {
                if (updateModel != null && updateModel.status != null && updateModel.status!!) {
                   if (updateModel.data?.forceUpdate!!){
                       // The yes action opens this package's listing in the store app, falling
                       // back to the store's web page when no activity handles the market scheme.
                       CustomDialog(
                           this, false, "" + updateModel.message, false,
                           cancelListener = { },
                           yeslListener = { _, _ ->
                               val appPackageName = packageName
                               try {
                                   startActivity(
                                       Intent(
                                           Intent.ACTION_VIEW,
                                           Uri.parse("market://details?id=$appPackageName")
                                       )
                                   )
                               } catch (anfe: ActivityNotFoundException) {
                                   startActivity(
                                       Intent(
                                           Intent.ACTION_VIEW,
                                           Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                                       )
                                   )
                               }
                           }).show()
                   }


                }

            }
        })
    }
    /**
     * Repeats the version check every time the activity becomes visible, not just on first launch.
     */
    override fun onStart() {
        super.onStart()
        Log.e("OnStart", "onStart: ", )
        apiCallCheckVersion()
    }
    /**
     * Shows a non-cancelable dialog with an HTML-rendered body and a single Update button that
     * forwards the dialog to the listener. Any exception while building or showing it is caught
     * and ignored, which leaves no dialog.
     */
    fun showUpdateDialog(context: Context?, bodytext: String?, heading: String?, listener: updateAlertListener?) {
        try {
            val builder = AlertDialog.Builder(this)
            builder.setMessage(Html.fromHtml(bodytext)).setCancelable(false)
                .setPositiveButton("Update") { dialog, id ->
                    listener?.onPositiveClick(dialog)
                }
            val alertDialog = builder.create()
            alertDialog.setTitle("")
            alertDialog.setCancelable(false)
            alertDialog.show()
        } catch (e: Exception) {
        }
    }

    /**
     * Each item adds its screen only when the current `fragment` is of another type; returning
     * true for every id keeps the tapped item checked.
     */
    private fun menuSelection() {
        bottomNavigationView!!.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.item_feed -> {
                    if (fragment !is FeedFragment) {
                        addFragment(FeedFragment.newInstance(), Bundle())
                    }
                    return@setOnItemSelectedListener true
                }
                R.id.item_home -> {
                    if (fragment !is HomeFragment) {
                        addFragment(HomeFragment.newInstance(), Bundle())
                    }
                    return@setOnItemSelectedListener true
                }
                R.id.item_menu -> {
                    if (fragment !is MenuFragment) {
                        addFragment(MenuFragment.newInstance(), Bundle())
                    }
                    return@setOnItemSelectedListener true
                }
                R.id.item_profile -> {
                    if (fragment !is ProfileFragment) {
                        addFragment(ProfileFragment.newInstance(), Bundle())
                    }
                    return@setOnItemSelectedListener true
                }
                R.id.item_support -> {
                    if (fragment !is SupportFragment) {
                        addFragment(SupportFragment.newInstance(), Bundle())
                    }
                    return@setOnItemSelectedListener true
                }
                else -> return@setOnItemSelectedListener true
            }
        }
    }

    /**
     * Hides the keyboard, records the screen, and tags it with its class name, so each screen type
     * has one back-stack name. If an entry with that tag exists, popBackStackImmediate with flags
     * 0 pops everything above it and returns true; the new instance is then dropped. Example: with
     * the stack Home, Notifications, calling addFragment(HomeFragment) pops Notifications and
     * returns early, so the existing Home is shown.
     */
    fun addFragment(selectedFragment: Fragment, bundle: Bundle?) {
        try {
            hideKeyboard(this)
            // `fragment` is updated even on the early return, because in that case the popped-to
            // screen is of the same type.
            fragment = selectedFragment
            val tag = selectedFragment.javaClass.name
            selectedFragment.arguments = bundle
            val isPop = supportFragmentManager.popBackStackImmediate(tag, 0)
            if (selectedFragment.isAdded || isPop) {
                return
            }
            val ft = supportFragmentManager.beginTransaction()
            // LoginFragment gets all four animations (enter, exit, pop enter, pop exit); other
            // screens get only enter and exit.
            if (selectedFragment is LoginFragment) {
                ft.setCustomAnimations(
                    R.anim.slide_in_right_f, R.anim.slide_out_left_f,
                    R.anim.slide_out_left_f, R.anim.slide_out_right_f
                )
            } else {
                ft.setCustomAnimations(
                    R.anim.slide_in_up,
                    R.anim.slide_out_up
                )
            }
            // The card-payment screen replaces whatever the container holds, while other screens
            // are stacked on top so the earlier ones stay alive beneath.
            if (selectedFragment is PaywithCardsWebViewFragment) {
                ft.replace(R.id.container_menu, selectedFragment, tag)
            } else {
                ft.add(R.id.container_menu, selectedFragment, tag)
            }
            // Naming the entry with the tag is what lets a later popBackStackImmediate find it.
            ft.addToBackStack(tag)
            ft.commit()

        } catch (e: IllegalStateException) {
            finish()
        }
    }

    /**
     * On Home, back never pops and goes to the double-press exit. Otherwise the stack pops and the
     * menu item is re-checked by reading the container's top fragment, using the index order given
     * below.
     */
    override fun onBackPressed() {
        hideKeyboard(this)
        if (fragment is HomeFragment) {
            bottomNavigationView!!.menu.getItem(0).isChecked = true
            mFinish()
        } else {
            super.onBackPressed()
            fragment = supportFragmentManager.findFragmentById(R.id.container_menu)
            if(fragment is HomeFragment ){
                bottomNavigationView!!.menu.getItem(0).isChecked = true

            }else  if(fragment is FeedFragment ){
                bottomNavigationView!!.menu.getItem(1).isChecked = true

            }else  if(fragment is ProfileFragment ){
                bottomNavigationView!!.menu.getItem(2).isChecked = true

            }else  if(fragment is SupportFragment ){
                bottomNavigationView!!.menu.getItem(3).isChecked = true

            }else  if(fragment is MenuFragment ){
                bottomNavigationView!!.menu.getItem(4).isChecked = true

            }
            else{
                // Reached when the revealed screen is none of the five menu screens, so the
                // checked item is left as it is.
                Log.e("Hello", "Hello", )
            }
        }
    }
    /**
     * Exits only if the previous press was less than TIME_INTERVAL ago. Example: a press at 10000
     * ms shows the toast and stores 10000; a press at 11500 passes because 12000 > 11500, so the
     * activity finishes. A press at 12500 would instead show the toast again and store 12500.
     */
    fun mFinish(){
        try{
            if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
                finish()
            } else Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show()

            mBackPressed = System.currentTimeMillis()
        }catch (e:Exception){

        }

    }
     /**
      * Asks for confirmation with the confirm_dialog layout; Cancel only dismisses, and the
      * positive button opens the PDF viewer with the bill title and Type "Bill" as arguments.
      */
     fun downloadBill() {
            val builder =
                androidx.appcompat.app.AlertDialog.Builder(
                    this,
                )
            val viewInflated: View =
                this.layoutInflater.inflate(R.layout.confirm_dialog, null)
            builder.setView(viewInflated)

            val negativeButton = viewInflated.findViewById<AppCompatTextView>(R.id.btnNag)
            negativeButton.text = "Cancel"
            val positiveButton = viewInflated.findViewById<AppCompatTextView>(R.id.btnPos)

            val dialog = builder.create()
            dialog.show()
            negativeButton.setOnClickListener {
                dialog.dismiss()

            }

            positiveButton.setOnClickListener {
                val bundle: Bundle = Bundle()
                bundle.putString("Title", ""+resources.getString(R.string.view_bill))
                bundle.putString("Type","Bill")
                addFragment(PDFViewerAndDownloaderFragment.newInstance(), bundle)
                dialog.dismiss()

        }
    }
    /**
     * Callback through which showUpdateDialog reports the Update button press.
     */
    interface updateAlertListener {
        fun onPositiveClick(dialog: DialogInterface?)
    }

    companion object {
        private const val TIME_INTERVAL = 2000 // # milliseconds, desired time passed between two back presses.
        /**
         * Static so that any activity or fragment can call it; addFragment and onBackPressed call
         * it first so the keyboard does not stay open across screen changes.
         */
        @JvmStatic
        fun hideKeyboard(activity: Activity) {
            val imm = activity.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            //Find the currently focused view, so we can grab the correct window token from it.
            var view: View? = activity.currentFocus
            //If no view currently has focus, create a new one, just so we can grab a window token from it
            if (view == null) {
                view = View(activity)
            }
            imm.hideSoftInputFromWindow(
                view.windowToken,
                InputMethodManager.RESULT_UNCHANGED_SHOWN
            )
        }
    }

    /**
     * Offers two payment routes, and each passes bill_id under the "bill_id" key. The card route
     * uses PaywithCardsWebViewFragment, which addFragment installs with replace rather than add.
     */
    fun paymentOptions(bill_id:String?) {
        val builder =
            androidx.appcompat.app.AlertDialog.Builder(
                this,
            )
        val viewInflated: View =
            this.layoutInflater.inflate(R.layout.payment_option_dialog, null)
        builder.setView(viewInflated)

        val rlEasyPaisa = viewInflated.findViewById<RelativeLayout>(R.id.rlEasyPaisa)
        val rlCreditCard = viewInflated.findViewById<RelativeLayout>(R.id.rlCreditCard)

        val dialog = builder.create()
        dialog.show()
        rlEasyPaisa.setOnClickListener {
            var bundle: Bundle = Bundle()
            bundle.putString("bill_id",bill_id)
            addFragment(BillPaymentEasyPaisaFragment.newInstance(), bundle)
            dialog.dismiss()

        }

        rlCreditCard.setOnClickListener {
            var bundle: Bundle = Bundle()
            bundle.putString("bill_id",bill_id)
            addFragment(PaywithCardsWebViewFragment.newInstance(), bundle)
            dialog.dismiss()

        }

    }

    /**
     * When the activity is already running, a new launch intent is routed through the notification
     * handling rather than onCreate.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleNotificationIntent(intent)

    }

    /**
     * Does nothing without a "from" extra. "notification" and "bill-payment" are matched ignoring
     * case, "complaint_status" exactly, and a null or unknown action adds no screen. Home is added
     * first so back from the target lands on Home, for example "Bill-Payment" gives Home and then
     * BillPaymentFragment.
     */
    private fun handleNotificationIntent(intent: Intent) {
        Log.d("NOTIFIYSRC","From "+intent.getStringExtra("from"))
        Log.d("NOTIFIYSRC","action "+intent.getStringExtra("action"))
        val from : String? = intent.getStringExtra("from")
        val action : String? = intent.getStringExtra("action")

        if (from == null){
           return
        }
        if (action.equals("notification",ignoreCase = true)){
            addFragment(HomeFragment.newInstance(), Bundle())
            addFragment(NotificationsFragment.newInstance(),Bundle())

        }
        else if(action.equals("bill-payment",ignoreCase = true)){
            addFragment(HomeFragment.newInstance(), Bundle())
            addFragment(BillPaymentFragment.newInstance(),Bundle())

        }
        else if(action == "complaint_status"){
            Log.d("NOTIFIYSRC","OPEN ComplainHistoryFragment $action")
            addFragment(HomeFragment.newInstance(), Bundle())
            addFragment(ComplainHistoryFragment.newInstance(),Bundle())
            // Clearing the extras after a complaint_status route means a later pass over the same
            // intent, such as on recreation, finds "from" null and does not route again; the other
            // actions keep their extras.
            intent.putExtra("from",nulldata)
            intent.putExtra("action",nulldata)
            intent.putExtra("type",nulldata)
            intent.putExtra("message",nulldata)


        }


    }

    /**
     * Creates the fused client from the application context and a high-accuracy request, prompts
     * through GpsUtils to enable GPS, and builds the callback that stores each non-null fix. It
     * then reads `location` to start the first fetch.
     */
    fun initLocation(){
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(applicationContext)



        locationRequest = LocationRequest.create()
        locationRequest?.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        // Preferred update interval of 10 × 1000 = 10000 ms, with updates never faster than every
        // 5000 ms.
        locationRequest?.setInterval((10 * 1000).toLong())
        locationRequest?.setFastestInterval((5 * 1000).toLong())
        GpsUtils(this).turnGPSOn(object : GpsUtils.onGpsListener {
            override fun gpsStatus(isGPSEnable: Boolean) {
                isGPS = isGPSEnable
            }
        })
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                for (location in locationResult.locations) {
                    if (location != null) {
                        wayLatitude = location.latitude
                        wayLongitude = location.longitude
                        // In one-shot mode each fix is only logged here; unlike the last-location
                        // path, this callback does not write ConfigurationPref.
                        if (!isContinue) {

                            val text = java.lang.String.format(
                                Locale.US,
                                "%s - %s",
                                wayLatitude,
                                wayLongitude
                            )
                            Log.e("Location2", text)

                        } else {
                            stringBuilder!!.append(wayLatitude)
                            stringBuilder!!.append("-")
                            stringBuilder!!.append(wayLongitude)
                            stringBuilder!!.append("\n\n")
                            Log.e("Location3", stringBuilder.toString())
                        }
                        // In one-shot mode the callback unregisters after its first fix, so a
                        // fallback request yields a single update.
                        if (!isContinue && mFusedLocationClient != null) {
                            mFusedLocationClient!!.removeLocationUpdates(locationCallback!!)
                        }
                    }
                }
            }
        }
        // Reading the property runs its getter, which is what requests permission or starts the
        // fetch.
        location
    }

    // Requests location permissions, or starts fetching the current location once they are granted.
    val location: Unit
        get() {
            // Permission is requested only when neither fine nor coarse is granted. Request code
            // AppUtils.LOCATION_REQUEST is answered in onRequestPermissionsResult.
            if (ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
                != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    this, arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ), AppUtils.LOCATION_REQUEST
                )
            } else {
                // Continuous mode registers for repeated updates straight away instead of asking
                // for the last location.
                if (isContinue) {
                    mFusedLocationClient!!.requestLocationUpdates(
                        locationRequest!!,
                        locationCallback!!,
                        null
                    )
                } else {
                    // The last known location can be null when the device has no recent fix; the
                    // else branch then falls back to live updates through the callback.
                    mFusedLocationClient!!.lastLocation.addOnSuccessListener(this) { location ->
                        if (location != null) {
                            wayLatitude = location.latitude
                            wayLongitude = location.longitude
                            // Coordinates are stored as Float, which keeps about seven significant
                            // digits, so 24.8607343 is saved as roughly 24.860735.
                            ConfigurationPref(this!!).latitude = wayLatitude.toFloat()
                            ConfigurationPref(this!!).longitude = wayLongitude.toFloat()
                            val text =
                                java.lang.String.format(Locale.US, "%s - %s", wayLatitude, wayLongitude)
                            Log.e("--New-Location1-->", text)
                        } else {
                            mFusedLocationClient!!.requestLocationUpdates(
                                locationRequest!!,
                                locationCallback!!,
                                null
                            )

                        }
                    }
                }
            }
        }

    /**
     * A successful result for AppUtils.GPS_REQUEST, the GPS settings prompt, marks GPS as enabled;
     * other results leave isGPS unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == AppUtils.GPS_REQUEST) {
            isGPS = true // flag maintain before get location
        }
    }

    /**
     * Only AppUtils.LOCATION_REQUEST is handled. grantResults[0] matches ACCESS_FINE_LOCATION, the
     * first entry in the request array, and an empty array, as from a cancelled request, is
     * treated as denied. A grant repeats the fetch logic of the `location` getter.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            AppUtils.LOCATION_REQUEST -> {
                if (!(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(this@MenuActivity, "Permission denied", Toast.LENGTH_SHORT).show()
                } else {
                    if (isContinue) {
                        // Permission is checked again before registering updates, and the method
                        // returns when neither fine nor coarse access is held.
                        if (ActivityCompat.checkSelfPermission(
                                this,
                                Manifest.permission.ACCESS_FINE_LOCATION
                            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                                this,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                            ) != PackageManager.PERMISSION_GRANTED
                        ) {

                            return
                        }
                        mFusedLocationClient!!.requestLocationUpdates(
                            locationRequest!!,
                            locationCallback!!,
                            null
                        )
                    } else {
                        // Same one-shot path as in the getter: store the last fix in the fields
                        // and preferences, or fall back to live updates when there is none.
                        mFusedLocationClient!!.lastLocation
                            .addOnSuccessListener(this) { location ->
                                if (location != null) {
                                    wayLatitude = location.latitude
                                    wayLongitude = location.longitude

                                    ConfigurationPref(this!!).latitude = wayLatitude.toFloat()
                                    ConfigurationPref(this!!).longitude = wayLongitude.toFloat()

                                    val text = java.lang.String.format(
                                        Locale.US,
                                        "%s - %s",
                                        wayLatitude,
                                        wayLongitude
                                    )
                                    Log.e("--New-Location2-->", text)
                                } else {
                                    mFusedLocationClient!!.requestLocationUpdates(
                                        locationRequest!!,
                                        locationCallback!!,
                                        null
                                    )
                                }
                            }
                    }
                }
            }
        }
    }

}
