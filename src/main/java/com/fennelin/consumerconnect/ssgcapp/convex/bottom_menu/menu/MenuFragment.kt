/*
 * Builds the menu tab: a profile header filled from stored user data, a switch that mirrors the
 * stored ads setting, and a set of rows that each trigger one action. onCreateView inflates the
 * layout, then onViewCreated calls initViews to bind the views and listeners before filling them,
 * and onClick dispatches on the tapped view's id. Most rows push another fragment through the
 * host's addFragment, so the host must be a MenuActivity. Language and sign-out write to
 * ConfigurationPref and then finish the host activity and start a new one.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.menu

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Switch

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.login.LoginActivity
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.MenuActivity
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.aboutsscgc.AboutSSGCFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.ebill.EbillFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.notifications.NotificationsFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.menu.contact_us.ContactUsFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.menu.help.HelpFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.profile.account.AccountFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.profile.account.SwitchAccountFragment
import com.fennelin.consumerconnect.ssgcapp.convex.helper.FrontEngine
import com.fennelin.consumerconnect.ssgcapp.convex.helper.ImageLoadUtil
import com.fennelin.consumerconnect.ssgcapp.convex.helper.MyUtils

/**
 * Acts as the single click listener for every row, so all taps arrive at one onClick and are told
 * apart by view id.
 */
class MenuFragment : Fragment(), View.OnClickListener {
    var profile_image: ImageView? = null
    var tvName: AppCompatTextView? = null
    var tvCustomerNumber: AppCompatTextView? = null
    var tvLanguageSelected: AppCompatTextView? = null


    var rlSwitchAcc: RelativeLayout? = null
    var rlNotifications: RelativeLayout? = null
    var rlHelp: RelativeLayout? = null
    var rlTellAFriend: RelativeLayout? = null
    var rlAbout: RelativeLayout? = null
    var rlContact: RelativeLayout? = null
    var rlRateApp: RelativeLayout? = null
    var rlLanguage: RelativeLayout? = null
    var rlSignOut: RelativeLayout? = null
    var ivAccount: ImageView? = null

    /**
     * Bound only when the language sheet is opened, so they stay null until then; each opening
     * replaces them with the views of the newly inflated sheet.
     */
    var rlEng: RelativeLayout? = null
    var rlUR: RelativeLayout? = null
    var arrowEng: ImageView? = null
    var arrowUr: ImageView? = null

    var switchShowAdds: Switch? = null
    var rlEbill: RelativeLayout? = null

    companion object {
        fun newInstance() =
            MenuFragment()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.menu_menu_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run first, because the lines below read the fields it assigns; tvName!! throws if
        // the layout has no tvName.
        initViews(view)
        profile_image?.let { ImageLoadUtil.loadProfile(ConfigurationPref(requireActivity()).profilePic.toString(), it) }
        // The full name is first name, a space, then last name. If the user or its data is
        // missing, Kotlin's nullable plus turns each null into the text "null" before the string
        // reaches printAsString.
        tvName!!.text = MyUtils.printAsString(FrontEngine.getInstance()?.getUser(activity)?.data?.firstName + " "+  FrontEngine.getInstance()?.getUser(activity)?.data?.lastName)
        tvCustomerNumber?.text = FrontEngine.getInstance()?.getUser(activity)?.data?.mobileNumber
        // The !! throws if the stored ads preference comes back null.
        val isShowAdds = ConfigurationPref(requireActivity()).isShowAdds!!
        // The checked state is set before the listener is attached, so loading the initial value
        // does not write it straight back to preferences.
        switchShowAdds?.isChecked = isShowAdds
        switchShowAdds?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // Each toggle is saved at once, through a new ConfigurationPref made for each
                // call.
                ConfigurationPref(requireActivity()).isShowAdds = isChecked
            }
        })
    }

    private fun initViews(view: View) {
        profile_image = view.findViewById(R.id.profile_image)
        tvName = view.findViewById(R.id.tvName)
        tvCustomerNumber = view.findViewById(R.id.tvCustomerNumber)
        tvLanguageSelected = view.findViewById(R.id.tvLanguageSelected)

        rlSwitchAcc = view.findViewById(R.id.rlSwitchAcc)
        rlNotifications = view.findViewById(R.id.rlNotifications)
        rlHelp = view.findViewById(R.id.rlHelp)
        rlTellAFriend = view.findViewById(R.id.rlTellAFriend)
        rlAbout = view.findViewById(R.id.rlAbout)
        rlContact = view.findViewById(R.id.rlContact)
        rlRateApp = view.findViewById(R.id.rlRateApp)
        rlLanguage = view.findViewById(R.id.rlLanguage)
        rlSignOut = view.findViewById(R.id.rlSignOut)
        ivAccount = view.findViewById(R.id.ivAccount)
        switchShowAdds = view.findViewById(R.id.switchShowAdds)
        rlEbill = view.findViewById(R.id.rlEbill)

        // Eleven views share this listener: the ten rows and the account image; the text views and
        // the switch get none.
        rlSwitchAcc?.setOnClickListener(this)
        rlNotifications?.setOnClickListener(this)
        rlHelp?.setOnClickListener(this)
        rlTellAFriend?.setOnClickListener(this)
        rlAbout?.setOnClickListener(this)
        rlContact?.setOnClickListener(this)
        rlRateApp?.setOnClickListener(this)
        rlLanguage?.setOnClickListener(this)
        rlSignOut?.setOnClickListener(this)
        ivAccount?.setOnClickListener(this)
        rlEbill?.setOnClickListener(this)

        // Only the codes "ur" and "en" change the label; any other stored value leaves whatever
        // text the layout sets.
        if (ConfigurationPref(requireActivity()).language == "ur"){
            tvLanguageSelected?.text = "اردو"
        } else if (ConfigurationPref(requireActivity()).language == "en"){
            tvLanguageSelected?.text = "English"
        }
    }

    /**
     * Fragment-pushing branches cast the host to MenuActivity and pass an empty Bundle; a
     * different host makes the cast throw.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.rlSwitchAcc -> {
                (activity as MenuActivity).addFragment(SwitchAccountFragment.newInstance(), Bundle())
            }
            R.id.rlNotifications -> {
                (activity as MenuActivity).addFragment(NotificationsFragment.newInstance(), Bundle())
            }
            R.id.rlHelp -> {
                (activity as MenuActivity).addFragment(HelpFragment.newInstance(), Bundle())
            }
            // Any exception while building or launching the share is caught and ignored, so a
            // failed share leaves the screen unchanged.
            R.id.rlTellAFriend -> try{
                val share = Intent(Intent.ACTION_SEND)
                share.type = "text/plain"
                share.putExtra(Intent.EXTRA_SUBJECT, "SSGC")
                var shareMessage = """
                        ${"\n"}Let me recommend you this application

"""
                // The message ends with the store link for this app's own package name; trimIndent
                // drops the blank first and last lines that the two raw strings add.
                shareMessage = """${shareMessage}https://play.google.com/store/apps/details?id=${context?.packageName}
                        """.trimIndent()
                share.putExtra(Intent.EXTRA_TEXT, shareMessage)
                // The chooser lets the user pick any app that accepts plain text, with "SSGC" as
                // the subject.
                context?.startActivity(Intent.createChooser(share, "choose one"))
            }catch (e:Exception){

            }
            R.id.rlAbout -> {
                (activity as MenuActivity).addFragment(AboutSSGCFragment.newInstance(), Bundle())
            }
            R.id.rlContact -> {
                (activity as MenuActivity).addFragment(ContactUsFragment.newInstance(), Bundle())
            }
            R.id.rlRateApp -> {
                val appPackageName = context?.packageName

                // Tries the store's market scheme first so an installed store app opens the
                // listing directly.
                try {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=$appPackageName")
                        )
                    )
                } catch (anfe: ActivityNotFoundException) {
                    // Reached only when no app handles the market scheme; opens the same listing
                    // over https instead.
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                        )
                    )
                }
            }
            R.id.rlLanguage -> {
                // The sheet is inflated afresh on each tap with no parent, because the dialog
                // becomes its container.
                val view = layoutInflater.inflate(R.layout.language_selection_bottomsheet, null)

                rlEng = view.findViewById(R.id.rlEng)
                rlUR = view.findViewById(R.id.rlUR)
                arrowEng = view.findViewById(R.id.arrowEng)
                arrowUr = view.findViewById(R.id.arrowUr)

                // Here any value other than "en" is treated as Urdu, so the sheet always marks
                // exactly one of the two arrows.
                if (ConfigurationPref(requireActivity()).language == "en") {
                    arrowEng?.visibility = View.VISIBLE
                    arrowUr?.visibility = View.GONE
                    tvLanguageSelected!!.text = "English"
                } else {
                    arrowEng?.visibility = View.GONE
                    arrowUr?.visibility = View.VISIBLE
                    tvLanguageSelected!!.text = "اردو"
                }

                // The listeners below are attached right after show() in the same call, so they
                // are in place before the user can tap either option.
                var dialog = BottomSheetDialog(requireActivity(), R.style.BottomSheetDialog)
                dialog.setContentView(view)
                dialog.show()

                rlEng?.setOnClickListener {
                    ConfigurationPref(requireActivity()).language = "en"
                    arrowEng?.visibility = View.VISIBLE
                    arrowUr?.visibility = View.GONE
                    tvLanguageSelected!!.text = "English"
                    dialog.dismiss()

                    // Finishes the host and starts it again with its own launching Intent, so the
                    // whole screen is rebuilt after the preference write; the arrow and label
                    // updates above only show until then.
                    val intent = requireActivity().intent;
                    requireActivity().finish();
                    startActivity(intent);
                }

                rlUR?.setOnClickListener {
                    // Mirrors the English branch: save the code, move the arrow, update the label,
                    // close the sheet and restart the host.
                    ConfigurationPref(requireActivity()).language = "ur"
                    arrowEng?.visibility = View.GONE
                    arrowUr?.visibility = View.VISIBLE
                    tvLanguageSelected?.text = "اردو"
                    dialog.dismiss()

                    val intent = requireActivity().intent;
                    requireActivity().finish();
                    startActivity(intent);
                }

            }
            R.id.rlSignOut -> {
                signout()
            }
            R.id.ivAccount -> {
                (activity as MenuActivity).addFragment(AccountFragment.newInstance(), Bundle())
            }
            R.id.rlEbill -> {
                (activity as MenuActivity).addFragment(EbillFragment.newInstance(), Bundle())
            }
        }
    }

    /**
     * Builds a confirmation dialog from a custom layout, so Yes and No are plain text views with
     * their own listeners rather than builder buttons.
     */
    fun signout() {
        var builder = AlertDialog.Builder(requireContext())
        val inflater: LayoutInflater = layoutInflater
        var view = inflater.inflate(R.layout.confirm_dialog, null)

        builder.setView(view)
        // The icon, title and button labels come from resources, so they follow the app's current
        // language.
        view.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_warning)
        view.findViewById<AppCompatTextView>(R.id.title).text =
            "" + resources.getString(R.string.signout_warning)
        view.findViewById<AppCompatTextView>(R.id.btnNag).text =
            "" + resources.getString(R.string.no)
        view.findViewById<AppCompatTextView>(R.id.btnPos).text =
            "" + resources.getString(R.string.yes)

        val dialog = builder.create()
        // No closes the dialog and changes nothing.
        view.findViewById<AppCompatTextView>(R.id.btnNag).setOnClickListener {
            dialog.cancel()
            dialog.dismiss()
        }
        view.findViewById<AppCompatTextView>(R.id.btnPos).setOnClickListener {
            dialog.cancel()
            dialog.dismiss()
            // Yes clears the stored user to an empty string before the login screen is opened, so
            // the next launch starts without a user.
            ConfigurationPref(requireActivity()).user = ""

            // The login Intent is created while the activity still exists, then the host is
            // finished and the login screen started.
            val nextScreen = Intent(requireActivity(), LoginActivity::class.java)
            requireActivity().finish()
            startActivity(nextScreen)
        }
        // A freshly created dialog is not yet showing, so this check passes on every call and the
        // dialog is shown once.
        if (!dialog.isShowing) {
            dialog.show()
        }

    }
}
