/*
 * Shows the signed-in user's profile, opens the edit screen, and deactivates the account after a
 * confirmation dialog. The view model comes from createViewModel. onViewCreated binds the views,
 * fills them from the user that FrontEngine returns, and wires the listeners. It also observes two
 * streams: loadingStatus drives the progress dialog, and the getDeactiveAccount LiveData drives
 * the deactivation result. Deactivation runs from deactive() to loadDeactiveAccount(params), and
 * its result comes back through that observer. The profile picture is reloaded from
 * ConfigurationPref in onResume and again whenever the fragment becomes visible.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.profile

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.app_startup.SplashActivity
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.base_classes.BaseFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.MenuActivity
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.profile.view_model.ProfileViewModel
import com.fennelin.consumerconnect.ssgcapp.convex.helper.CustomProgressDialogue
import com.fennelin.consumerconnect.ssgcapp.convex.helper.FrontEngine
import com.fennelin.consumerconnect.ssgcapp.convex.helper.GenericViewModelFactory
import com.fennelin.consumerconnect.ssgcapp.convex.helper.ImageLoadUtil
import com.fennelin.consumerconnect.ssgcapp.convex.helper.LoggerSSGC
import com.fennelin.consumerconnect.ssgcapp.convex.helper.MyUtils
import java.util.HashMap

class ProfileFragment: BaseFragment<ProfileViewModel>() {
    /**
     * These view fields stay null until initViews or onViewCreated assigns them, so every ?. call
     * on them does nothing before the view exists.
     */
    var tvEdit: AppCompatTextView?=null
    var tvDeactiveMyAccount: AppCompatTextView?=null
    var profile_image: ImageView?=null
    var tvFullName: AppCompatTextView?=null
    var tvPhoneNetwork: AppCompatTextView?=null
    var tvPhoneNumber: AppCompatTextView?=null
    var tvCustomerId: AppCompatTextView?=null
    var tvCustomerAddress: AppCompatTextView?=null
    var tvCustomerCNIC: AppCompatTextView?=null
    var tvEmailAddress: AppCompatTextView?=null
    var tvPassword: AppCompatTextView?=null
    var tvEmailVerify: AppCompatTextView?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    companion object {
        fun newInstance(): ProfileFragment {
            return ProfileFragment()
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.menu_profile_fragment, container, false)
    }

    /**
     * A new ProfileViewModel is built on each call. ViewModelProvider only asks the factory when
     * this fragment's store holds no instance, so an already stored instance is returned as is.
     */
    override fun createViewModel(): ProfileViewModel {
        val profileViewModel =  ProfileViewModel(requireActivity())
        val factory =
            GenericViewModelFactory<ProfileViewModel>(profileViewModel)
        return ViewModelProvider(this, factory)[ProfileViewModel::class.java]
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViews has to run before the setText calls below, because they read these fields and
        // would silently skip while the fields are null.
        initViews(view)
        LoggerSSGC.printObjectLog("User",  FrontEngine.getInstance()?.newCheckEncrypt(ConfigurationPref(requireActivity()).user))

        profile_image = view.findViewById(R.id.profile_image)
        // tvEmailVerify is bound only here, not in initViews.
        tvEmailVerify = view.findViewById(R.id.tvEmailVerify)
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, while
        // the fragment itself may live on.
        viewModel?.loadingStatus?.observe(viewLifecycleOwner, LoadingObserver())

        // If the user or its data is null, each side of the concatenation becomes the text "null",
        // so "null null" is passed to printAsString.
        tvFullName?.setText(MyUtils.printAsString(FrontEngine.getInstance()?.getUser(activity)?.data?.firstName+" "+FrontEngine.getInstance()?.getUser(activity)?.data?.lastName))
        tvPhoneNetwork?.setText(MyUtils.printAsString(FrontEngine.getInstance()?.getUser(activity)?.data?.telco))
        tvPhoneNumber?.setText(MyUtils.printAsString(FrontEngine.getInstance()?.getUser(activity)?.data?.mobileNumber))
        tvCustomerId?.setText(MyUtils.printAsString(FrontEngine.getInstance()?.getUser(activity)?.data?.customerNumber))
        tvCustomerAddress?.setText(MyUtils.printAsString(FrontEngine.getInstance()?.getUser(activity)?.data?.address))
        tvCustomerCNIC?.setText(MyUtils.printAsString(FrontEngine.getInstance()?.getUser(activity)?.data?.cnic))
        tvEmailAddress?.setText(MyUtils.printAsString(FrontEngine.getInstance()?.getUser(activity)?.data?.email))
        if(!FrontEngine.getInstance()?.getUser(activity)?.data?.email.isNullOrEmpty()){
            tvEmailVerify?.setText("Verified")
            tvEmailVerify?.setTextColor(resources.getColor(R.color.txt_orange_color))
        }else{
            tvEmailVerify?.setText("Unverified")
            tvEmailVerify?.setTextColor(resources.getColor(R.color.txt_normal_color))
        }
        // A fixed mask is shown and no password is read.
        tvPassword?.setText("******")

        tvEdit?.setOnClickListener( {
            // If activity is null the cast yields null and nothing opens. An activity of any other
            // type makes the cast throw.
            val menuActivity=activity as MenuActivity?
            val bundle= Bundle()
            menuActivity?.addFragment(EditProfileFragment.newInstance(),bundle)
        })
        tvDeactiveMyAccount?.setOnClickListener {
            deactive()
        }
        viewModel?.getDeactiveAccount()?.observe(viewLifecycleOwner, Observer {
            try {
                    // Account deactivated: wipe stored data and restart from the splash screen
                    if(it?.status == true){
                        // Stored preferences are cleared before the restart, so the splash screen
                        // starts with no saved user. The current activity is finished and the
                        // splash is launched with from = "switchAccount".
                        ConfigurationPref(requireActivity()).clear()
                        val mIntent = Intent(getActivity(), SplashActivity::class.java)
                        mIntent.putExtra("from", "switchAccount")
                        getActivity()?.finish()
                        this.startActivity(mIntent)
                    }else{
                        // The ""+ prefix turns a null message into the text "null".
                        Toast.makeText(getActivity(), ""+it?.message, Toast.LENGTH_SHORT).show()
                    }

            }catch (e: Exception){
            }
        })
    }

    private fun initViews(view: View) {
        tvEdit=view.findViewById(R.id.tvEdit)
        tvDeactiveMyAccount=view.findViewById(R.id.tvDeactiveMyAccount)
        profile_image=view.findViewById(R.id.profile_image)
        tvFullName=view.findViewById(R.id.tvFullName)
        tvPhoneNetwork=view.findViewById(R.id.tvPhoneNetwork)
        tvPhoneNumber=view.findViewById(R.id.tvPhoneNumber)
        tvCustomerId=view.findViewById(R.id.tvCustomerId)
        tvCustomerAddress=view.findViewById(R.id.tvCustomerAddress)
        tvCustomerCNIC=view.findViewById(R.id.tvCustomerCNIC)
        tvEmailAddress=view.findViewById(R.id.tvEmailAddress)
        tvPassword=view.findViewById(R.id.tvPassword)
    }

    override fun onResume() {
        super.onResume()
        // The picture is reloaded on every resume so that a change made elsewhere, such as on the
        // edit screen, shows on return. Nothing happens when no picture is stored.
        val profilePic = ConfigurationPref(requireActivity()).profilePic
        if(profilePic != null){
            profile_image?.let { ImageLoadUtil.loadProfile(profilePic, it) }
        }
    }

/**
 * Creates the progress dialog on first use and keeps it in progress. It shows the dialog on true
 * only if it is hidden, hides it on false only if it is showing, and ignores null.
 */
private inner class LoadingObserver : Observer<Boolean> {
    override fun onChanged(isLoading: Boolean?) {
        if (isLoading == null) return
        if(progress==null){
            progress = CustomProgressDialogue(activity)
        }
        if (isLoading) {
            if (!progress!!.isShowing)
                progress!!.show()
        } else {
            if (progress!!.isShowing)
                progress!!.dismiss()
        }
    }
}

    /**
     * Inflates confirm_dialog with a warning icon and yes/no labels. No only dismisses the dialog.
     * Yes sends the request, and its outcome is handled by the getDeactiveAccount observer set in
     * onViewCreated.
     */
    fun deactive(){
        val builder = AlertDialog.Builder(requireActivity())
        val inflater = layoutInflater
        val view: View = inflater.inflate(R.layout.confirm_dialog, null)
        builder.setView(view)
        val icon: ImageView =view.findViewById(R.id.icon)
        val title: AppCompatTextView =view.findViewById(R.id.title)
        val btnNag: AppCompatTextView =view.findViewById(R.id.btnNag)
        val btnPos: AppCompatTextView =view.findViewById(R.id.btnPos)
        icon.setImageResource(R.drawable.ic_warning)
        title.setText(""+resources.getString(R.string.deactive_account))
        btnNag.setText(""+resources.getString(R.string.no))
        btnPos.setText(""+resources.getString(R.string.yes))

        val alertDialog = builder.create()
        // The click listeners are attached after show() to the buttons inside the inflated layout.
        alertDialog.show()
        btnNag.setOnClickListener(View.OnClickListener {
            alertDialog.dismiss()
        })
        btnPos.setOnClickListener(View.OnClickListener {
            val params: HashMap<String,String> = HashMap()
            // If the user or its data is null, customer_id is sent as the text "null", because of
            // the ""+ prefix.
            params.put("customer_id", ""+FrontEngine.getInstance()?.getUser(getActivity())?.data?.customerId)
            params.put("language", ""+ConfigurationPref(requireActivity()).language)
            viewModel?.loadDeactiveAccount(params)
        })
    }

    /**
     * Reloads the profile picture each time the fragment is reported visible, but only when a
     * picture is stored in preferences.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        if (isVisibleToUser) {
            val profilePic = ConfigurationPref(requireActivity()).profilePic
            if(profilePic != null){
                ImageLoadUtil.loadProfile(profilePic,
                    profile_image!!)
            }

        }
    }
}
