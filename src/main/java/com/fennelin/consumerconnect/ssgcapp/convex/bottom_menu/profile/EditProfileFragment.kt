/*
 * Lets the signed-in user edit their profile: it fills the form from the stored user, validates it
 * on save and sends it through ProfileViewModel, with an optional camera photo. Data flows one
 * way. The stored user from FrontEngine fills the fields, the save click sends the field values to
 * loadProfileUpdateSubmission, and the observer on getProfileUpdate stores the response and moves
 * on. LiveData from the view model drives the telco spinner and the progress dialog. The
 * isEmailUpdated and imageAddress fields carry state between setup, photo capture and the response
 * handler.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.profile

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.login.LoginActivity
import com.fennelin.consumerconnect.ssgcapp.convex.base_classes.BaseFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.profile.view_model.ProfileViewModel
import com.fennelin.consumerconnect.ssgcapp.convex.helper.CustomProgressDialogue
import com.fennelin.consumerconnect.ssgcapp.convex.helper.ErrorDialog
import com.fennelin.consumerconnect.ssgcapp.convex.helper.FrontEngine
import com.fennelin.consumerconnect.ssgcapp.convex.helper.GenericViewModelFactory
import com.fennelin.consumerconnect.ssgcapp.convex.helper.ImageLoadUtil
import com.fennelin.consumerconnect.ssgcapp.convex.helper.ImageUtil
import com.fennelin.consumerconnect.ssgcapp.convex.helper.MyUtils

class EditProfileFragment : BaseFragment<ProfileViewModel>() {

    var ivBack: ImageView? = null
    var profile_image: ImageView? = null
    var tvFirstName: EditText? = null
    var tvLastName: EditText? = null
    var spNetworks: Spinner? = null
    var tvPhoneNumber: EditText? = null
    var tvCustomerAddress: EditText? = null
    var tvEmailAddress: EditText? = null
    var tvSave: AppCompatTextView? = null
    var ivCloseFirstName: ImageView? = null
    var ivCloseLastName: ImageView? = null
    var ivClosePhoneNumber: ImageView? = null
    var ivCloseEmailAddress: ImageView? = null
    var ivCloseCustomerAddress: ImageView? = null
    /**
     * Camera thumbnail from the last successful capture; it is null until onActivityResult gets
     * RESULT_OK.
     */
    var imageForUpload: Bitmap? = null
    /**
     * File path of the saved capture, sent as the last argument of the update call. It stays null
     * when no photo was taken.
     */
    var imageAddress: String? = null
    /**
     * Set once in onViewCreated. When true, the email field is editable and its clear button
     * works, and a successful save sends the user to LoginActivity rather than restarting the
     * current activity.
     */
    var isEmailUpdated: Boolean = false

    companion object {
        fun newInstance() = EditProfileFragment()
    }

    /**
     * Builds ProfileViewModel with the host activity and scopes it to this fragment through
     * GenericViewModelFactory, so requireActivity throws if the fragment is detached.
     */
    override fun createViewModel() = requireActivity().let {
        ViewModelProvider(
            this,
            GenericViewModelFactory(ProfileViewModel(it))
        ).get(ProfileViewModel::class.java)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.menu_edit_profile_fragment, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews(view)

        profile_image = view.findViewById(R.id.profile_image)
        // The cached picture path lives in ConfigurationPref. The response handler rewrites it
        // after a successful save, so the next open shows the new image.
        val imageUrl = ConfigurationPref(requireActivity()).profilePic
        if (imageUrl != null) {
            ImageLoadUtil.loadProfile(imageUrl, profile_image!!)
        }


        // loadTelcos must run for the telcos LiveData below to emit. The observer is tied to
        // viewLifecycleOwner, so it stops when the view is destroyed.
        viewModel?.loadTelcos()

        viewModel?.telcos?.observe(viewLifecycleOwner, Observer { teleOperators ->
            try {
                val data = teleOperators.data
                // An empty or null list leaves the spinner without an adapter. Any exception while
                // filling it is swallowed.
                if (data != null && data.isNotEmpty()) {

                    spNetworks?.adapter = ArrayAdapter(
                        requireActivity(),
                        R.layout.simple_list_item_light,
                        data
                    )
                    // Preselects the user's stored telco by a case-insensitive match. If several
                    // entries match, the last match wins, because each match calls setSelection
                    // again.
                    data.forEachIndexed { index, s ->
                        if (s.equals(FrontEngine.getInstance()?.getUser(activity)?.data?.telco, true)) {
                            spNetworks?.setSelection(index)
                        }
                    }

                    setSpNetworks()
                }
            } catch (e: Exception) {
            }
        })

        // The stored user is read anew from FrontEngine for each field, so all five fields reflect
        // the same stored record.
        tvFirstName?.setText(MyUtils.printAsString(FrontEngine.getInstance()?.getUser(activity)?.data?.firstName))
        tvLastName?.setText(MyUtils.printAsString(FrontEngine.getInstance()?.getUser(activity)?.data?.lastName))
        tvPhoneNumber?.setText(MyUtils.printAsString(FrontEngine.getInstance()?.getUser(activity)?.data?.mobileNumber))
        tvCustomerAddress?.setText(MyUtils.printAsString(FrontEngine.getInstance()?.getUser(activity)?.data?.address))
        tvEmailAddress?.setText(MyUtils.printAsString(FrontEngine.getInstance()?.getUser(activity)?.data?.email))


        // The email field is only editable when no email is on file
        val emailAddress = FrontEngine.getInstance()?.getUser(activity)?.data?.email
        if (emailAddress.isNullOrEmpty()) {
            // Marks the email as one the user may set now, which later routes a successful save
            // through re-login.
            isEmailUpdated = true
            tvEmailAddress?.isEnabled = true
            tvEmailAddress?.setTextColor(resources.getColor(R.color.black))
        } else {
            isEmailUpdated = false
            tvEmailAddress?.isEnabled = false
            tvEmailAddress?.setTextColor(resources.getColor(R.color.quantum_grey))
        }

        ivBack?.setOnClickListener {
            activity?.onBackPressed()
        }

        ivCloseFirstName?.setOnClickListener {
            tvFirstName?.setText("")
        }
        ivCloseLastName?.setOnClickListener {
            tvLastName?.setText("")
        }
        ivClosePhoneNumber?.setOnClickListener {
            tvPhoneNumber?.setText("")
        }
        ivCloseEmailAddress?.setOnClickListener {
            // The clear button does nothing while the email is locked, matching the disabled
            // field.
            if (isEmailUpdated) {
                tvEmailAddress?.setText("")
            }
        }
        ivCloseCustomerAddress?.setOnClickListener {
            tvCustomerAddress?.setText("")
        }

        profile_image?.setOnClickListener {
            // Any status other than PERMISSION_DENIED counts as granted. Without it, the
            // permission is requested and the user must tap the image again once it is granted.
            if (ContextCompat.checkSelfPermission(
                    requireActivity(),
                    Manifest.permission.CAMERA
                ) != PackageManager.PERMISSION_DENIED
            ) {
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // Request code 26 is the value onActivityResult checks to pick up the photo.
                startActivityForResult(intent, 26)
            } else {
                requestPermissions(
                    arrayOf(Manifest.permission.CAMERA),
                    22
                )
            }
        }

        tvSave?.setOnClickListener {
            // Checks run in order, and only the first failing one shows its message. For example,
            // an empty first name and a malformed email show only "Please insert first name". The
            // phone number is never checked here.
            when {
                MyUtils.isNullOrEmpty(tvFirstName?.text.toString().trim()) -> {
                    ErrorDialog.showErrorDialog(
                        requireActivity(),
                        "Please insert first name"
                    )
                }
                MyUtils.isNullOrEmpty(tvLastName?.text.toString().trim()) -> {
                    ErrorDialog.showErrorDialog(
                        requireActivity(),
                        "Please insert last name"
                    )
                }
                MyUtils.isNullOrEmpty(tvCustomerAddress?.text.toString().trim()) -> {
                    ErrorDialog.showErrorDialog(
                        requireActivity(),
                        "Please insert address"
                    )
                }
                MyUtils.isNullOrEmpty(tvEmailAddress?.text.toString().trim()) -> {
                    ErrorDialog.showErrorDialog(
                        requireActivity(),
                        "Please enter email address"
                    )
                }
                !Patterns.EMAIL_ADDRESS.matcher(tvEmailAddress?.text.toString()).matches() -> {
                    ErrorDialog.showErrorDialog(
                        requireActivity(),
                        "Please enter a valid email address"
                    )
                }
                else -> {
                    try {
                        // A field holding "N/A" in any case, such as "n/a", is sent as an empty
                        // string. Other fields go through as typed, and the network is the
                        // spinner's current item as text.
                        viewModel?.loadProfileUpdateSubmission(
                            if (tvFirstName?.text.toString().equals("N/A", true)) "" else tvFirstName?.text.toString(),
                            if (tvLastName?.text.toString().equals("N/A", true)) "" else tvLastName?.text.toString(),
                            if (tvPhoneNumber?.text.toString().equals("N/A", true)) "" else tvPhoneNumber?.text.toString(),
                            spNetworks?.selectedItem.toString(),
                            if (tvEmailAddress?.text.toString().equals("N/A", true)) "" else "",
                            if (tvCustomerAddress?.text.toString().equals("N/A", true)) "" else tvCustomerAddress?.text.toString(),
                            "${FrontEngine.getInstance()?.getUser(activity)?.data?.customerId}",
                            imageAddress
                        )
                    } catch (e: Exception) {
                        // A failure while building the request is logged with no detail, and the
                        // user sees nothing.
                        Log.d("--", "--")
                    }
                }
            }
        }

        viewModel?.loadingStatus?.observe(viewLifecycleOwner, LoadingObserver())

        // A response counts as success only when error equals "no" ignoring case and code is 200.
        // Any other combination shows the server message.
        viewModel?.getProfileUpdate()?.observe(viewLifecycleOwner, Observer { loginModel ->
            try {
                if (loginModel?.error.equals("no", true)) {
                    if (loginModel != null && loginModel.code == 200) {
                        // Stores the encrypted user blob and the new picture path, so later reads
                        // of the user and the profile image see the update.
                        ConfigurationPref(requireActivity()).user = loginModel.encryptedData
                        ConfigurationPref(requireActivity()).profilePic = loginModel.data?.profileImagePath
                        if (isEmailUpdated) {
                            // The mobile number lookup uses !!, so a null number throws here. The
                            // catch below then ends the handler without navigating.
                            val intent = Intent(requireActivity(), LoginActivity::class.java)
                            intent.putExtra("email", tvEmailAddress?.text.toString())
                            intent.putExtra("mobile_number", FrontEngine.getInstance()?.getUser(activity)?.data?.mobileNumber!!)
                            intent.putExtra("from", "Edit_Profile")
                            startActivity(intent)
                        } else {
                            // Reuses the host activity's own intent, tagged "switchAccount", to
                            // relaunch it. finish is called before startActivity, so the old
                            // instance is closed as the new one starts.
                            val intent = activity?.intent
                            intent?.putExtra("from","switchAccount")
                            activity?.finish()
                            startActivity(intent)
                        }
                    } else {
                        ErrorDialog.showErrorDialog(requireActivity(), loginModel?.message)
                    }
                } else {
                    ErrorDialog.showErrorDialog(requireActivity(), loginModel?.message)
                }
            } catch (e: Exception) {
                Log.d("--", "--")
            }

        })

    }

    /**
     * Attaches a listener whose callbacks are empty, so changing the selection triggers nothing.
     * The chosen value is read only at save time.
     */
    private fun setSpNetworks() {
        spNetworks?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
    }

    /**
     * Must run before any listener is set, since every view field starts null and the safe calls
     * would otherwise skip silently.
     */
    private fun initViews(view: View) {
        ivBack = view.findViewById(R.id.include_edit_profile)
        profile_image = view.findViewById(R.id.profile_image)
        tvFirstName = view.findViewById(R.id.tvFirstName)
        tvLastName = view.findViewById(R.id.tvLastName)
        spNetworks = view.findViewById(R.id.spNetworks)
        tvPhoneNumber = view.findViewById(R.id.tvPhoneNumber)
        tvCustomerAddress = view.findViewById(R.id.tvCustomerAddress)
        tvEmailAddress = view.findViewById(R.id.tvEmailAddress)
        tvSave = view.findViewById(R.id.tvSave)
        ivCloseFirstName = view.findViewById(R.id.ivCloseFirstName)
        ivCloseLastName = view.findViewById(R.id.ivCloseLastName)
        ivClosePhoneNumber = view.findViewById(R.id.ivClosePhoneNumber)
        ivCloseEmailAddress = view.findViewById(R.id.ivCloseEmailAddress)
        ivCloseCustomerAddress = view.findViewById(R.id.ivCloseCustomerAddress)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the capture started with code 26 and confirmed with RESULT_OK is handled; cancelled
        // or other results are ignored.
        if (requestCode == 26 && resultCode == Activity.RESULT_OK) {
            // The camera intent has no output URI, so the result is the small thumbnail in the
            // "data" extra. The upload path is the value returned by saveToInternalStorage, turned
            // into text, with "/fileName.png" appended.
            imageForUpload = data?.extras?.get("data") as Bitmap?
            imageAddress =
                imageForUpload?.let { ImageUtil.saveToInternalStorage(activity, "fileName.png", it) }
                    .toString() + "/fileName.png"
            // Shows the captured bitmap at once, before any upload, in place of the picture loaded
            // from ConfigurationPref.
            profile_image?.setImageBitmap(imageForUpload)
        }
    }

    /**
     * Mirrors the view model's loading flag onto a single progress dialog. A null value is
     * ignored.
     */
    private inner class LoadingObserver : Observer<Boolean> {
        override fun onChanged(isLoading: Boolean?) {
            if (isLoading == null) return

            // Creates the dialog lazily on the first update and reuses it for every later show and
            // dismiss.
            if (progress == null) {
                progress = CustomProgressDialogue(activity)
            }

            // The isShowing checks keep repeated true or false values from showing the dialog
            // twice or dismissing a closed one.
            if (isLoading) {
                if (!progress!!.isShowing) progress?.show()
            } else {
                if (progress!!.isShowing) progress?.dismiss()
            }
        }
    }

    /**
     * Only forwards to super. A grant for request 22 does not open the camera by itself; the next
     * tap on the profile image does.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
