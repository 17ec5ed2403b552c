/*
 * Drives an e-bill registration form: after the view is created it asks EbillViewModel for the
 * form's option lists and fills the spinners and radio group from them, each list with an empty
 * placeholder at index 0. The user asks for an OTP by email, and on submit the fields are
 * validated and the OTP is checked by verifyOtp. The verifyebillOtp observer calls submitform only
 * when the server accepts the OTP, and the submitebillForm observer resets the form on success.
 * Front and back CNIC images come from the camera or a file chooser, and the
 * frontCNICClick/backCNICClick flags decide which slot onActivityResult fills.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.ebill

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.SuccessMessageFragment
import com.fennelin.consumerconnect.ssgcapp.convex.base_classes.BaseFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.ebill.view_model.EbillViewModel
import com.fennelin.consumerconnect.ssgcapp.convex.helper.CustomProgressDialogue
import com.fennelin.consumerconnect.ssgcapp.convex.helper.ErrorDialog
import com.fennelin.consumerconnect.ssgcapp.convex.helper.FileHelperNew
import com.fennelin.consumerconnect.ssgcapp.convex.helper.GenericViewModelFactory
import com.fennelin.consumerconnect.ssgcapp.convex.helper.ImageUtil
import com.fennelin.consumerconnect.ssgcapp.convex.helper.LoggerSSGC

import java.io.File

/**
 * Every view is found with requireView() at the moment of use, so each method must run while the
 * fragment's view exists; the observers are tied to viewLifecycleOwner for the same reason.
 */
class EbillFragment : BaseFragment<EbillViewModel>() {
    /**
     * Picks which CNIC slot the next activity result writes to. The tap handlers set one to true
     * and the other to false. Unchecking cbUploadCNIC, resetForm and showUploadView clear them.
     */
    var frontCNICClick: Boolean = false
    var backCNICClick: Boolean = false
    /**
     * A null path means no image is attached to that slot; validation rejects a null or empty path
     * while cbUploadCNIC is checked, and both paths are passed as they are to submitEbillForm.
     */
    var frontCNICPath: String? = null
    var backCNICPath: String? = null
    /**
     * The text shown on the upload view once an image is attached. Camera results get the current
     * milliseconds plus ".png", for example "1234567890123.png"; chooser results get the URI's
     * file name plus the resolved file's extension.
     */
    var frontCNICName: String? = null
    var backCNICName: String? = null
    /**
     * Guards the submit button: set on a tap and cleared 1500 ms later, so a second tap inside
     * that window does not run validation or start another OTP check.
     */
    var isViewClicked: Boolean = false
    /**
     * Set only by the verifyebillOtp observer, and read by submitform, which sends it as 1 or 0.
     */
    var isOTPVerify: Boolean = false
    /**
     * Mirrors cbAcknowledge through its change listener; the acknowledgement checks accept either
     * this flag or the box's current state.
     */
    var isAcknowledge: Boolean = false

    companion object {
        /**
         * Plain factory with no arguments; nothing is put into a Bundle, so the fragment carries
         * no arguments.
         */
        fun newInstance(): EbillFragment {
            return EbillFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    /**
     * The provider is scoped to this fragment, and GenericViewModelFactory is handed an
     * EbillViewModel built with the host activity.
     */
    override fun createViewModel(): EbillViewModel {

        return ViewModelProvider(this, GenericViewModelFactory(EbillViewModel(requireActivity())))[EbillViewModel::class.java]
    }



    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflated without attaching to the container; the framework attaches the returned view,
        // and onViewCreated then wires it up.
        return inflater.inflate(R.layout.ebill_fragment, null, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initView wires listeners and observers at once, while the form's option lists are
        // requested only after a 1000 ms delay.
        try {
            initView(view)
            // The fragment's view may be destroyed during the delay, so getEbillFormData runs only
            // if a view still exists; otherwise its requireView() calls would throw. Handler()
            // with no arguments posts to the looper of the calling thread, which here is the main
            // thread.
            Handler().postDelayed({
                if (this.view != null) getEbillFormData()
            }, 1000)

        }catch (e:Exception){
            // Any exception thrown while wiring the view is shown to the user as a short toast of
            // its message rather than crashing the fragment.
            Toast.makeText(requireContext(),e.message.toString(),Toast.LENGTH_SHORT).show()
        }


    }

    /**
     * Sets the starting state, attaches every listener and registers the three result observers.
     * It runs once per created view, so a re-created view gets fresh listeners and observers bound
     * to its own lifecycle.
     */
    fun initView(view: View) {




        requireView().findViewById<LinearLayout>(R.id.ivBack).setOnClickListener {
            requireActivity().onBackPressed()
        }


        // Both boxes are unchecked before their listeners are attached below, so these calls do
        // not run the listener code.
        requireView().findViewById<CheckBox>(R.id.cbUploadCNIC).setChecked(false);
        requireView().findViewById<CheckBox>(R.id.cbAcknowledge).setChecked(false);
        frontCNICClick = false
        backCNICClick = false



        // A disabled view does not deliver clicks, so while cbUploadCNIC is unchecked the upload
        // views' click listeners below never open the bottom sheet.
        requireView().findViewById<LinearLayout>(R.id.cnicImgUploadSection).setEnabled(false)
        requireView().findViewById<AppCompatTextView>(R.id.frontCINCuploadImg).setEnabled(false)
        requireView().findViewById<AppCompatTextView>(R.id.backCINCuploadImg).setEnabled(false)


        // Disabled look, matching the disabled state; the checkbox listener swaps in button_upload
        // when the section is enabled.
        requireView().findViewById<AppCompatTextView>(R.id.frontCINCuploadImg).setBackgroundDrawable(resources.getDrawable(R.drawable.button_upload_disable))
        requireView().findViewById<AppCompatTextView>(R.id.backCINCuploadImg).setBackgroundDrawable(resources.getDrawable(R.drawable.button_upload_disable))



        // Clears any attached image and restores the prompt text on both slots, so the form always
        // opens with no CNIC images.
        frontCNICPath = null
        requireView().findViewById<AppCompatTextView>(R.id.frontCINCuploadImg)?.setTextColor(Color.parseColor("#FFFFFF")) //Set Text Color to White
        requireView().findViewById<AppCompatTextView>(R.id.frontCINCuploadImg)?.setText("Please add front CNIC.")

        backCNICPath = null
        requireView().findViewById<AppCompatTextView>(R.id.backCINCuploadImg)?.setTextColor(Color.parseColor("#FFFFFF")) //Set Text Color to White
        requireView().findViewById<AppCompatTextView>(R.id.backCINCuploadImg)?.setText("Please add back CNIC.")



        // Checking the box only enables the two slots. Unchecking also clears both flags and paths
        // and restores the prompt and camera icon, so any image picked earlier is dropped and will
        // not be sent.
        requireView().findViewById<CheckBox>(R.id.cbUploadCNIC)
            .setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {

                    requireView().findViewById<LinearLayout>(R.id.cnicImgUploadSection).setEnabled(true)
                    requireView().findViewById<AppCompatTextView>(R.id.frontCINCuploadImg).setEnabled(true)
                    requireView().findViewById<AppCompatTextView>(R.id.backCINCuploadImg).setEnabled(true)




                    requireView().findViewById<AppCompatTextView>(R.id.frontCINCuploadImg).setBackgroundDrawable(resources.getDrawable(R.drawable.button_upload))
                    requireView().findViewById<AppCompatTextView>(R.id.backCINCuploadImg).setBackgroundDrawable(resources.getDrawable(R.drawable.button_upload))









                } else {
                    frontCNICClick = false
                    backCNICClick = false

                    requireView().findViewById<LinearLayout>(R.id.cnicImgUploadSection).setEnabled(false)
                    requireView().findViewById<AppCompatTextView>(R.id.frontCINCuploadImg).setEnabled(false)
                    requireView().findViewById<AppCompatTextView>(R.id.backCINCuploadImg).setEnabled(false)
                    requireView().findViewById<AppCompatTextView>(R.id.frontCINCuploadImg).setBackgroundDrawable(resources.getDrawable(R.drawable.button_upload_disable))
                    requireView().findViewById<AppCompatTextView>(R.id.backCINCuploadImg).setBackgroundDrawable(resources.getDrawable(R.drawable.button_upload_disable))




                    // The camera icon is restored here because removeUpload replaced it with the
                    // cross icon when an image was attached.
                    frontCNICPath = null
                    requireView().findViewById<AppCompatTextView>(R.id.frontCINCuploadImg)?.setTextColor(Color.parseColor("#FFFFFF")) //Set Text Color to White
                    requireView().findViewById<AppCompatTextView>(R.id.frontCINCuploadImg)?.setText("Please add front CNIC.")
                    requireView().findViewById<AppCompatTextView>(R.id.frontCINCuploadImg)?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_camera, 0);

                    backCNICPath = null
                    requireView().findViewById<AppCompatTextView>(R.id.backCINCuploadImg)?.setTextColor(Color.parseColor("#FFFFFF")) //Set Text Color to White
                    requireView().findViewById<AppCompatTextView>(R.id.backCINCuploadImg)?.setText("Please add back CNIC.")
                    requireView().findViewById<AppCompatTextView>(R.id.backCINCuploadImg)?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_camera, 0)




                }
            }

        // Keeps isAcknowledge in step with the box; submit and validation test both it and the
        // box.
        requireView().findViewById<CheckBox>(R.id.cbAcknowledge)
            .setOnCheckedChangeListener { _, isChecked ->
                isAcknowledge = isChecked
            }


        // Marks the front slot as the target before any picker opens, so a result arriving later
        // in onActivityResult is stored as the front image. The bottom sheet offers take, upload
        // or cancel.
        requireView().findViewById<AppCompatTextView>(R.id.frontCINCuploadImg).setOnClickListener {
            frontCNICClick = true
            backCNICClick = false
            val bottomSheetBinding: View =
                layoutInflater.inflate(R.layout.upload_options_bottom_sheet, null)
            val tvTakePic: RelativeLayout = bottomSheetBinding.findViewById(R.id.rlTakePic)
            val tvUploadPic: RelativeLayout = bottomSheetBinding.findViewById(R.id.rlUploadPic)
            val bottomSheetDialog = BottomSheetDialog(requireActivity(),R.style.BottomSheetDialog)
            bottomSheetDialog.setContentView(bottomSheetBinding)
            bottomSheetDialog.show()
            // From API 33 only CAMERA is checked, and the request goes through the activity with
            // code 23. Below 33 the fragment also needs READ_EXTERNAL_STORAGE and asks for both
            // with code 22. Once granted, ACTION_IMAGE_CAPTURE is started with no output URI, so
            // the result carries a small bitmap under the "data" extra, read in onActivityResult
            // for code 23.
            tvTakePic.setOnClickListener {
                if (Build.VERSION.SDK_INT >= 33) {
                    if (ContextCompat.checkSelfPermission(
                            requireActivity(),
                            Manifest.permission.CAMERA
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        ActivityCompat.requestPermissions(
                            requireActivity(),
                            arrayOf(Manifest.permission.CAMERA), 23
                        )
                    } else {
                        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        startActivityForResult(cameraIntent, 23)
                    }
                } else {
                    if ((ContextCompat.checkSelfPermission(
                            requireActivity(),
                            Manifest.permission.CAMERA
                        )
                                == PackageManager.PERMISSION_DENIED)
                        || (ContextCompat.checkSelfPermission(
                            requireActivity(),
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        )
                                == PackageManager.PERMISSION_DENIED)
                    ) {
                        requestPermissions(
                            arrayOf(
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                            ), 22
                        )

                    } else {
                        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        startActivityForResult(cameraIntent, 23)
                    }
                }
                // The sheet closes whether the camera opened or a permission prompt was shown;
                // after a grant the user taps the option again.
                bottomSheetDialog.dismiss()
            }
            // Comparing with != PERMISSION_DENIED means granted. From API 33 the media permission
            // READ_MEDIA_IMAGES is checked, below it READ_EXTERNAL_STORAGE. When granted, the
            // chooser opens and its result comes back under code 24; otherwise the permission is
            // requested with code 26.
            tvUploadPic.setOnClickListener {
                if (Build.VERSION.SDK_INT >= 33) {
                    if (ContextCompat.checkSelfPermission(
                            requireActivity(),
                            android.Manifest.permission.READ_MEDIA_IMAGES
                        )
                        != PackageManager.PERMISSION_DENIED
                    ) {
                        showFileChooser(24)
                    } else {
                        requestPermissions(
                            arrayOf(android.Manifest.permission.READ_MEDIA_IMAGES),
                            26
                        )
                    }
                } else {
                    if (ContextCompat.checkSelfPermission(
                            requireActivity(),
                            android.Manifest.permission.READ_EXTERNAL_STORAGE
                        )
                        != PackageManager.PERMISSION_DENIED
                    ) {
                        showFileChooser(24)
                    } else {
                        requestPermissions(
                            arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE),
                            26
                        )
                    }

                }
                bottomSheetDialog.dismiss()
            }
            // Cancelling only closes the sheet; frontCNICClick stays true until another slot is
            // tapped or the state is reset.
            val tvCancelUpload: AppCompatTextView = bottomSheetBinding.findViewById(R.id.tvCancelUpload)
            tvCancelUpload.setOnClickListener { bottomSheetDialog.dismiss() }

        }


        // Same flow as the front slot with the flags swapped, so any result lands in the back
        // slot.
        requireView().findViewById<AppCompatTextView>(R.id.backCINCuploadImg).setOnClickListener {
            frontCNICClick = false
            backCNICClick = true

            val bottomSheetBinding: View =
                layoutInflater.inflate(R.layout.upload_options_bottom_sheet, null)
            val tvTakePic: RelativeLayout = bottomSheetBinding.findViewById(R.id.rlTakePic)
            val tvUploadPic: RelativeLayout = bottomSheetBinding.findViewById(R.id.rlUploadPic)
            val bottomSheetDialog = BottomSheetDialog(requireActivity(),R.style.BottomSheetDialog)
            bottomSheetDialog.setContentView(bottomSheetBinding)
            bottomSheetDialog.show()
            tvTakePic.setOnClickListener {
                if (Build.VERSION.SDK_INT >= 33) {
                    if (ContextCompat.checkSelfPermission(
                            requireActivity(),
                            Manifest.permission.CAMERA
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        ActivityCompat.requestPermissions(
                            requireActivity(),
                            arrayOf(Manifest.permission.CAMERA), 23
                        )
                    } else {
                        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        startActivityForResult(cameraIntent, 23)
                    }
                } else {
                    if ((ContextCompat.checkSelfPermission(
                            requireActivity(),
                            Manifest.permission.CAMERA
                        )
                                == PackageManager.PERMISSION_DENIED)
                        || (ContextCompat.checkSelfPermission(
                            requireActivity(),
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        )
                                == PackageManager.PERMISSION_DENIED)
                    ) {
                        requestPermissions(
                            arrayOf(
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                            ), 22
                        )

                    } else {
                        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        startActivityForResult(cameraIntent, 23)
                    }
                }
                bottomSheetDialog.dismiss()
            }
            tvUploadPic.setOnClickListener {
                if (Build.VERSION.SDK_INT >= 33) {
                    if (ContextCompat.checkSelfPermission(
                            requireActivity(),
                            android.Manifest.permission.READ_MEDIA_IMAGES
                        )
                        != PackageManager.PERMISSION_DENIED
                    ) {
                        showFileChooser(24)
                    } else {
                        requestPermissions(
                            arrayOf(android.Manifest.permission.READ_MEDIA_IMAGES),
                            26
                        )
                    }
                } else {
                    if (ContextCompat.checkSelfPermission(
                            requireActivity(),
                            android.Manifest.permission.READ_EXTERNAL_STORAGE
                        )
                        != PackageManager.PERMISSION_DENIED
                    ) {
                        showFileChooser(24)
                    } else {
                        requestPermissions(
                            arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE),
                            26
                        )
                    }

                }
                bottomSheetDialog.dismiss()
            }
            val tvCancelUpload: AppCompatTextView = bottomSheetBinding.findViewById(R.id.tvCancelUpload)
            tvCancelUpload.setOnClickListener { bottomSheetDialog.dismiss() }

        }


        requireView().findViewById<AppCompatTextView>(R.id.tvgetOTP).setOnClickListener {

            if (requireView().findViewById<EditText>(R.id.etEmailAddress).text.toString().length == 0) {
                Toast.makeText(
                    requireActivity(),
                    "Please Enter Email Address",
                    Toast.LENGTH_SHORT
                ).show()
            } else if (!Patterns.EMAIL_ADDRESS.matcher(requireView().findViewById<EditText>(R.id.etEmailAddress).text.toString()).matches()) {
                Toast.makeText(
                    requireActivity(),
                    "Please Enter Valid Email Address",
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                // Disabling the button for 1500 ms keeps repeated taps from sending several OTP
                // requests; the delayed re-enable uses the view passed into initView.
                requireView().findViewById<AppCompatTextView>(R.id.tvgetOTP).setEnabled(false)
                getOTPApiCall()
                Handler().postDelayed({
                    view.findViewById<AppCompatTextView>(R.id.tvgetOTP).setEnabled(true)
                }, 1500)
            }

        }

        // There is no separate verify button: the OTP is checked as part of submit.
        requireView().findViewById<AppCompatTextView>(R.id.tvVerifyOTP).setVisibility(View.GONE)

        // Every tap schedules the 1500 ms re-enable below, including a tap ignored because
        // isViewClicked was already set, so the button always comes back.
        requireView().findViewById<AppCompatButton>(R.id.btnSubmit).setOnClickListener {
            if (!isViewClicked) {
            requireView().findViewById<AppCompatButton>(R.id.btnSubmit).setEnabled(false)
            isViewClicked = true
            // validation() has already rejected an empty OTP, so the next check only catches one
            // to three characters; for example "123" has length 3 and shows "Please enter valid
            // OTP".
            if (validation()) {

                    if (requireView().findViewById<EditText>(R.id.etOTPVerify).text.toString().length < 4) {
                        Toast.makeText(requireActivity(), "Please enter valid OTP", Toast.LENGTH_LONG)
                            .show()
                    } else if (requireView().findViewById<EditText>(R.id.etOTPVerify).text.toString().count() == 0) {
                        Toast.makeText(requireActivity(), "Please enter OTP", Toast.LENGTH_LONG)
                            .show()
                    } else {

                          // The server checks the OTP (verifyOtp); the form is sent once it accepts it.
                          val OTP = requireView().findViewById<EditText>(R.id.etOTPVerify).text.toString()

                          // Needed because validation() returns true from its CNIC-upload branch
                          // without looking at the acknowledgement, so a form with images attached
                          // reaches this point unchecked.
                          if (!isAcknowledge && !requireView().findViewById<CheckBox>(R.id.cbAcknowledge).isChecked) {
                              Toast.makeText(
                                  requireActivity(),
                                  "Please checked out By submitting the above information, you hereby confirm and acknowledge that the above information provided by you is true and correct in all aspects.",
                                  Toast.LENGTH_SHORT
                              ).show()
                          }else {

                              // Starts the server-side check only; submitform runs later, from the
                              // verifyebillOtp observer, and only if the server accepts the code.
                              verifyOtp(OTP)
                          }

                  }

            }
                }


            // Clears the guard and re-enables the button 1500 ms after every tap, whatever
            // validation decided.
            Handler().postDelayed({
                isViewClicked = false
                view.findViewById<AppCompatButton>(R.id.btnSubmit).setEnabled(true)
            }, 1500)

        }

        // Reports the OTP request: status true shows a toast, anything else shows the server
        // message in an error dialog. An exception here is caught and nothing is shown.
        viewModel?.oTP?.observe(viewLifecycleOwner, Observer {

            try {
                if (it.status == true) {
                    Toast.makeText(requireActivity(), "OTP sent successfully!", Toast.LENGTH_LONG).show()
                } else {
                    ErrorDialog.showErrorDialog(requireActivity(), it?.message)
                }
            } catch (e: Exception) {

            }


        })

        // A response counts as verified only when it is non-null, has status true and has code
        // 200. Only then is isOTPVerify set and the form submitted, so submission is chained to
        // this observer rather than to the submit tap.
        viewModel?.verifyebillOtp?.observe(viewLifecycleOwner, Observer {
            try {
                LoggerSSGC.printObjectLog("EbillForm", it)
                if (it != null && it.status == true && it.code == 200) {
                    isOTPVerify = true
                    Log.d("BUTTON_PRESS", "Pressed API")
                    submitform()
                }
                else {
                    // Any other response, including a null one, clears isOTPVerify and shows the
                    // message; with a null response the dialog is given a null message.
                    isOTPVerify = false
                    ErrorDialog.showErrorDialog(requireActivity(),it?.message)
                }


            } catch (e: Exception) {
                LoggerSSGC.printObjectLog("EbillForm", it)
                ErrorDialog.showErrorDialog(requireActivity(),e?.message)
            }
        })

        // On status true the form is cleared before the success screen appears, so returning to it
        // shows an empty form; on failure the server message appears both as a toast and in a
        // dialog.
        viewModel?.submitebillForm?.observe(viewLifecycleOwner, Observer {
            Log.d("BUTTON_PRESS", "Pressed submitebillForm")
            try
            {
                if (it != null && it.status == true) {
                    resetForm()

                    SuccessMessageFragment.showSuccessMenu(
                        requireActivity(),
                        R.drawable.ic_comlain_success,
                        "E-BILL",
                        "E-BILL",
                        it.message
                    )

                    Toast.makeText(requireActivity(), it.message.toString(),Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(requireActivity(), it?.message.toString() ,Toast.LENGTH_SHORT).show()
                    ErrorDialog.showErrorDialog(requireActivity(), it?.message)
                }


            } catch (e: Exception) {
                LoggerSSGC.printObjectLog("EbillForm", it)
                ErrorDialog.showErrorDialog(requireActivity(), e?.message)
            }
        })
    }

    /**
     * Builds the OTP request from the email alone with action "otp"; the phone and telco values
     * read above are not put into the map.
     */
    private fun getOTPApiCall() {
        val etPhone = requireView().findViewById<EditText>(R.id.etPhone).text.toString()
        val spSelectTelco = requireView().findViewById<Spinner>(R.id.spSelectTelco).selectedItem.toString()
        val email_address = requireView().findViewById<EditText>(R.id.etEmailAddress).text.toString()

        val params: HashMap<String, String> = HashMap()
        params["email"] = email_address
        params["action"] = "otp"



        viewModel?.loadGetOtpEbill(
            params
        )
    }


    /**
     * Attaches LoadingObserver so the progress dialog follows the view model's loading flag during
     * verification, then sends the email and the typed OTP.
     */
    private fun verifyOtp(OTP: String){
        Log.d("BUTTON_PRESS", "Pressed  FUNC VERIFY OTP API")

            val email_address = requireView().findViewById<EditText>(R.id.etEmailAddress).text.toString()

                val params: HashMap<String, String> = HashMap()
                params["email"] = email_address
                params["otp"] = OTP


            viewModel?.loadingStatus?.observe(viewLifecycleOwner, LoadingObserver())
            viewModel?.verifyEbillOTP(
             params
            )

    }

    /**
     * The adapter holds the list with its "" placeholder at index 0. While that placeholder is
     * selected, the title label stays visible and acts as a hint; any real choice hides it.
     */
    private fun setSpNetworks(data: MutableList<String>) {
        requireView().findViewById<Spinner>(R.id.spSelectTelco).adapter =
            ArrayAdapter<String>(
                requireActivity(),
                R.layout.simple_list_item_light,
                data
            )
        requireView().findViewById<Spinner>(R.id.spSelectTelco).onItemSelectedListener =
            (object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(adapterView: AdapterView<*>?, p1: View?, i: Int, l: Long) {
                    if (i == 0) {
                        requireView().findViewById<AppCompatTextView>(R.id.tvSpSelectTelcoTitle).setVisibility(View.VISIBLE)
                    } else {
                        requireView().findViewById<AppCompatTextView>(R.id.tvSpSelectTelcoTitle).setVisibility(View.GONE)
                    }
                }

                override fun onNothingSelected(adapterView: AdapterView<*>?) {}
            })
    }


    /**
     * The radio group is what the user sees, but the selection is stored in spApplicantStatus,
     * which validation and submitform read. Each radio button writes its position into that
     * spinner.
     */
    private fun setSpApplicantStatus(data: MutableList<String>) {
        // One state (enabled) mapped to one colour gives every radio button the same tint.
        val colorStateList = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_enabled)
            ),
            intArrayOf(
                resources.getColor(R.color.Orange_middle)
            )
        )

        // Clears the radio buttons from any earlier call, so calling this again does not duplicate
        // them.
        if (requireView().findViewById<RadioGroup>(R.id.rgApplicantStatus).childCount > 0) {
            requireView().findViewById<RadioGroup>(R.id.rgApplicantStatus).removeAllViews()
        }
        // Index 0 is the empty placeholder entry, so no radio button is made for it
        for (i in  1..data.size-1) {
            val radioButton = RadioButton(requireContext())
            radioButton.text = data[i]
            if (Build.VERSION.SDK_INT >= 21) {
                radioButton.buttonTintList = colorStateList
            }
            radioButton.setOnClickListener {

                requireView().findViewById<AppCompatTextView>(R.id.tvApplicantStatus).setVisibility(View.VISIBLE)
                requireView().findViewById<Spinner>(R.id.spApplicantStatus).setSelection(data.indexOf(radioButton.text))

                Log.d("CHECKEDITEM",""+radioButton.text)

                 // The match ignores case, so "Tenant" or "TENANT" both show the owner-details
                 // section that validation then requires.
                 if (radioButton.text.toString().equals("tenant",true))
                 {
                     requireView().findViewById<LinearLayout>(R.id.ly_tenat).visibility = View.VISIBLE
                 }
                 else
                 {
                   requireView().findViewById<LinearLayout>(R.id.ly_tenat).visibility = View.GONE
                 }

            }
            requireView().findViewById<RadioGroup>(R.id.rgApplicantStatus).addView(radioButton)
        }
        // The spinner's container is hidden, so the spinner keeps the selection without being
        // shown.
        requireView().findViewById<RelativeLayout>(R.id.rlApplicantStatus).setVisibility(View.GONE)
        requireView().findViewById<Spinner>(R.id.spApplicantStatus).adapter =
            ArrayAdapter<String>(
                requireActivity(),
                R.layout.simple_list_item_light,
                data
            )
        // Repeats the tenant rule for spinner changes, including the setSelection calls made by
        // the radio buttons and by resetForm; position 0 brings the label back but leaves ly_tenat
        // as it was.
        requireView().findViewById<Spinner>(R.id.spApplicantStatus).onItemSelectedListener =
            (object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(adapterView: AdapterView<*>?, p1: View?, i: Int, l: Long) {
                    if (i == 0) {
                        requireView().findViewById<AppCompatTextView>(R.id.tvApplicantStatus).setVisibility(View.VISIBLE)
                    } else {
                        requireView()
                            .findViewById<AppCompatTextView>(R.id.tvApplicantStatus).setVisibility(View.GONE)
                            if (requireView().findViewById<Spinner>(R.id.spApplicantStatus).selectedItem.toString().equals("tenant",true))
                             {
                                 requireView().findViewById<LinearLayout>(R.id.ly_tenat).visibility = View.VISIBLE
                             }
                             else
                             {
                                 requireView().findViewById<LinearLayout>(R.id.ly_tenat).visibility = View.GONE
                             }
                    }
                }

                override fun onNothingSelected(adapterView: AdapterView<*>?) {}
            })
    }

    /**
     * Unlike the other two spinners, this one uses the simple_spinner_item layout with a separate
     * drop-down layout; position 0 is the placeholder and keeps the label visible.
     */
    private fun setSpUWishToRegister(data: MutableList<String>) {
        requireView().findViewById<Spinner>(R.id.spUWishToRegister).adapter =
            ArrayAdapter<String>(
                requireActivity(),
                R.layout.simple_spinner_item,
                data
            )
        (requireView().findViewById<Spinner>(R.id.spUWishToRegister).adapter as ArrayAdapter<*>?)!!.setDropDownViewResource(
            R.layout.simple_spinner_dropdown_item
        )
        requireView().findViewById<Spinner>(R.id.spUWishToRegister).onItemSelectedListener =
            (object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(adapterView: AdapterView<*>?, p1: View?, i: Int, l: Long) {
                    if (i == 0) {
                        requireView().findViewById<AppCompatTextView>(R.id.tvUWishToRegister).setVisibility(View.VISIBLE)
                    } else {
                        requireView().findViewById<AppCompatTextView>(R.id.tvUWishToRegister).setVisibility(View.GONE)
                    }
                }

                override fun onNothingSelected(adapterView: AdapterView<*>?) {}
            })
    }

    /**
     * Checks run in a fixed order, and the first failure shows one toast and returns false, so the
     * user fixes fields one at a time.
     */
    private fun validation(): Boolean {
        if (requireView().findViewById<EditText>(R.id.etCustomerNumber).text.toString().length== 0) {
            Toast.makeText(requireActivity(), "Please Enter SSGC Customer Number", Toast.LENGTH_SHORT).show()
            return false
        } else if (requireView().findViewById<Spinner>(R.id.spApplicantStatus).selectedItemPosition == 0) {
            Toast.makeText(requireActivity(), "Please Select Application Status", Toast.LENGTH_SHORT).show()
            return false
        } else if (requireView().findViewById<EditText>(R.id.etCustomerNumber).text.toString().length < 10) {
            Toast.makeText(requireActivity(), "Invalid customer number, Customer number must be numeric 10 characters!", Toast.LENGTH_SHORT).show()
            return false
        } else if (requireView().findViewById<EditText>(R.id.etFullName).text.toString().length == 0) {
            Toast.makeText(
                requireActivity(),
                "Please Enter Full Name (As per CNIC)",
                Toast.LENGTH_SHORT
            ).show()
            return false
        } else if (requireView().findViewById<EditText>(R.id.etEmailAddress).text.toString().length == 0) {
            Toast.makeText(requireActivity(), "Please Enter Email Address", Toast.LENGTH_SHORT).show()
            return false
        } else if (!Patterns.EMAIL_ADDRESS.matcher(requireView().findViewById<EditText>(R.id.etEmailAddress).text.toString()).matches()) {
            Toast.makeText(requireActivity(), "Please Enter Valid Email Address", Toast.LENGTH_SHORT).show()
            return false
        } else if (requireView().findViewById<EditText>(R.id.etOTPVerify).text.toString().length == 0) {
            Toast.makeText(
                requireActivity(),
                "Please Enter OTP",
                Toast.LENGTH_SHORT
            ).show()
            return false
        } else if (requireView().findViewById<Spinner>(R.id.spSelectTelco).selectedItemPosition == 0) {
            Toast.makeText(requireActivity(), "Please Select Telco", Toast.LENGTH_SHORT).show()
            return false
        } else if (requireView().findViewById<EditText>(R.id.etPhone).text.toString().length == 0) {
            Toast.makeText(
                requireActivity(),
                "Please Enter Phone number",
                Toast.LENGTH_SHORT
            ).show()
            return false
        } else if (requireView().findViewById<LinearLayout>(R.id.ly_tenat).visibility == View.VISIBLE)
        {
            if (requireView().findViewById<EditText>(R.id.etOwnerEmailAddress).text.toString().length == 0) {
                Toast.makeText(
                    requireActivity(),
                    "Please Enter Email Address Owner",
                    Toast.LENGTH_SHORT
                ).show()
                return false
            } else if (!Patterns.EMAIL_ADDRESS.matcher(requireView().findViewById<EditText>(R.id.etOwnerEmailAddress).text.toString()).matches()) {
                Toast.makeText(
                    requireActivity(),
                    "Please Enter Valid Email Address Owner",
                    Toast.LENGTH_SHORT
                ).show()
                return false
            }
            else if (requireView().findViewById<EditText>(R.id.etPhonetenat).text.toString().length == 0) {
                Toast.makeText(
                    requireActivity(),
                    "Please Enter Phone Number Owner",
                    Toast.LENGTH_SHORT
                ).show()
                return false
            }
        }
        // A tenant whose owner details are filled in still goes through the checks below.
        if (requireView().findViewById<Spinner>(R.id.spUWishToRegister).getSelectedItemPosition() == 0) {
            Toast.makeText(
                requireActivity(),
                "Please Select You wish to Register",
                Toast.LENGTH_SHORT
            ).show()
            return false
        } else if (requireView().findViewById<CheckBox>(R.id.cbUploadCNIC).isChecked) {


            if (requireView().findViewById<EditText>(R.id.etCNIC).text.toString().length == 0) {
                Toast.makeText(requireActivity(), "Please Enter CNIC Number", Toast.LENGTH_SHORT)
                    .show()
                return false
            }
            // equals on a nullable String does not throw on null, so a null path fails the == null
            // test and an empty path fails equals("").
            if (frontCNICPath.equals("") || frontCNICPath == null) {
                Toast.makeText(requireActivity(), "Please upload front CNIC image", Toast.LENGTH_SHORT)
                    .show()
                return false
            }
            // A missing back image shows its toast and then falls through to the return false
            // after this if/else; only a present back image returns true.
            if (backCNICPath.equals("") || backCNICPath == null) {
                Toast.makeText(requireActivity(), "Please upload back CNIC image", Toast.LENGTH_SHORT)
                    .show()

            }
            else {
                return true
            }
            return false
        } else if (!isAcknowledge && !requireView().findViewById<CheckBox>(R.id.cbAcknowledge).isChecked) {
            Toast.makeText(
                requireActivity(),
                "Please checked out By submitting the above information, you hereby confirm and acknowledge that the above information provided by you is true and correct in all aspects.",
                Toast.LENGTH_SHORT
            ).show()
            return false
        } else {
            Log.d("FromSubmited","Submitted")
            return true
        }
    }

    /**
     * Shows the loading dialog, asks the view model for the form data and fills the form when a
     * response with code 200 arrives; any other response shows its message in an error dialog.
     */
    private fun getEbillFormData() {

        viewModel?.loadingStatus?.observe(viewLifecycleOwner,LoadingObserver())
        viewModel?.getEbillformData()
        viewModel?.ebillFormData?.observe(viewLifecycleOwner, Observer {
            if (it != null && it.code ==200) {

                // The heading and the acknowledgement checkbox text come from the server, and both
                // boxes are unchecked again as the lists are rebuilt.
                requireView().findViewById<AppCompatTextView>(R.id.tvHeading).text = it.data?.title
                requireView().findViewById<CheckBox>(R.id.cbAcknowledge).text = it.data?.agreement
                requireView().findViewById<CheckBox>(R.id.cbAcknowledge).setChecked(false)
                requireView().findViewById<CheckBox>(R.id.cbUploadCNIC).setChecked(false)
                // Each list gets "" prepended so index 0 is the placeholder that validation
                // rejects; for telcos ["A", "B"] the spinner gets ["", "A", "B"].
                var telco: ArrayList<String> = ArrayList()
                if (it?.data?.telcos!!.size > 0) {
                    telco.add("")
                    for (i in 0..it?.data?.telcos!!.size - 1) {
                        telco.add(it?.data?.telcos!![i])
                    }
                    setSpNetworks(telco)
                } else {
                    requireView().findViewById<AppCompatTextView>(R.id.tvSpSelectTelcoTitle).setVisibility(View.VISIBLE)
                }

                var application_status: ArrayList<String> = ArrayList()
                if (it?.data?.application_status!!.size > 0) {
                    application_status.add("")
                    for (i in it?.data?.application_status!!.indices) {
                        application_status.add(it?.data?.application_status!![i])
                    }
                    setSpApplicantStatus(application_status)
                } else {
                    requireView().findViewById<AppCompatTextView>(R.id.tvApplicantStatus).visibility =
                        View.VISIBLE
                }

                var you_wish_to_either: ArrayList<String> = ArrayList()
                if (it?.data?.you_wish_to_either!!.size > 0) {
                    you_wish_to_either.add("")
                    for (i in it?.data?.you_wish_to_either!!.indices) {
                        you_wish_to_either.add(it?.data?.you_wish_to_either!![i])
                    }
                    setSpUWishToRegister(you_wish_to_either)
                } else {
                    requireView().findViewById<AppCompatTextView>(R.id.tvUWishToRegister).visibility =
                        View.VISIBLE
                }


            } else {
                ErrorDialog.showErrorDialog(requireActivity(),it?.message)
            }
        })

    }


    /**
     * Gathers every field and hands them to submitEbillForm in a fixed order. Its only caller is
     * the verifyebillOtp observer, which sets isOTPVerify to true first, so the OTP flag sent from
     * here is 1.
     */
    private fun submitform() {
        // Get the state of the checkbox (checked or unchecked)
        val isChecked = requireView().findViewById<CheckBox>(R.id.cbUploadCNIC).isChecked
        // Set the result based on the checkbox state
        val result = if (isChecked) "yes" else "no"

        val AcknowledgeChecked = if (requireView().findViewById<CheckBox>(R.id.cbAcknowledge).isChecked) 1 else 0
        val isOTPVerifyChecked = if (isOTPVerify) 1 else 0

        // Copies the full name into the CNIC-name field before it is read, so the value sent for
        // that field equals etFullName.
        requireView().findViewById<EditText>(R.id.etFullNameCINIC).text = requireView().findViewById<EditText>(R.id.etFullName).text
        // The tenant's owner phone stays "" when empty, otherwise it is prefixed like the main
        // phone; for example "3001234567" becomes "923001234567".
        val etPhonetenat =  if (requireView().findViewById<EditText>(R.id.etPhonetenat).text.length == 0)  "" else "92"+requireView().findViewById<EditText>(R.id.etPhonetenat).text
        // The CNIC number and both image paths are sent even when the upload box is unchecked, in
        // which case the paths are null because unchecking cleared them.
        viewModel?.submitEbillForm(requireView().findViewById<EditText>(R.id.etCustomerNumber).text.toString(),
        requireView().findViewById<EditText>(R.id.etFullName).text.toString(),
        requireView().findViewById<EditText>(R.id.etAddressAsPerSSGC).text.toString(),
        requireView().findViewById<EditText>(R.id.etFullNameCINIC).text.toString(),
        requireView().findViewById<EditText>(R.id.etEmailAddress).text.toString(),
        requireView().findViewById<EditText>(R.id.etEmailAddressConfirm).text.toString(),
            requireView().findViewById<Spinner>(R.id.spSelectTelco).selectedItem.toString(),
            requireView().findViewById<Spinner>(R.id.spApplicantStatus).selectedItem.toString(),
            requireView().findViewById<Spinner>(R.id.spUWishToRegister).selectedItem.toString(),
            result,
            "92"+requireView().findViewById<EditText>(R.id.etPhone).text,
        AcknowledgeChecked,
         isOTPVerifyChecked,
        requireView().findViewById<EditText>(R.id.etOwnerEmailAddress).text.toString(),
        etPhonetenat,
        requireView().findViewById<EditText>(R.id.etCNIC).text.toString(),
            frontCNICPath,
            backCNICPath)
    }

    /**
     * Run after a successful submission. Setting the spinners to 0 fires their listeners, which
     * show the placeholder labels again, and unchecking cbUploadCNIC runs its uncheck branch if it
     * was checked. The owner email, owner phone and CNIC number fields are not cleared here.
     */
    private fun resetForm(){
        requireView().findViewById<EditText>(R.id.etCustomerNumber).text.clear()
        requireView().findViewById<EditText>(R.id.etFullName).text.clear()
        requireView().findViewById<EditText>(R.id.etAddressAsPerSSGC).text.clear()
        requireView().findViewById<EditText>(R.id.etFullNameCINIC).text.clear()
        requireView().findViewById<EditText>(R.id.etEmailAddress).text.clear()
        requireView().findViewById<EditText>(R.id.etEmailAddressConfirm).text.clear()
        requireView().findViewById<EditText>(R.id.etOTPVerify).text.clear()
        requireView().findViewById<Spinner>(R.id.spSelectTelco).setSelection(0)
        requireView().findViewById<Spinner>(R.id.spApplicantStatus).setSelection(0)
        requireView().findViewById<Spinner>(R.id.spUWishToRegister).setSelection(0)
        requireView().findViewById<CheckBox>(R.id.cbUploadCNIC).setChecked(false);
        requireView().findViewById<EditText>(R.id.etPhone).text.clear()
        requireView().findViewById<CheckBox>(R.id.cbAcknowledge).setChecked(false);
        frontCNICClick = false
        backCNICClick = false




        requireView().findViewById<LinearLayout>(R.id.cnicImgUploadSection).setEnabled(false)
        requireView().findViewById<AppCompatTextView>(R.id.frontCINCuploadImg).setEnabled(false)
        requireView().findViewById<AppCompatTextView>(R.id.backCINCuploadImg).setEnabled(false)


        requireView().findViewById<AppCompatTextView>(R.id.frontCINCuploadImg).setBackgroundDrawable(resources.getDrawable(R.drawable.button_upload_disable))
        requireView().findViewById<AppCompatTextView>(R.id.backCINCuploadImg).setBackgroundDrawable(resources.getDrawable(R.drawable.button_upload_disable))







        // Clears both image paths directly, which matters when the upload box was already
        // unchecked and its listener did not run.
        frontCNICPath = null
        requireView().findViewById<AppCompatTextView>(R.id.frontCINCuploadImg)?.setTextColor(Color.parseColor("#FFFFFF")) //Set Text Color to White
        requireView().findViewById<AppCompatTextView>(R.id.frontCINCuploadImg)?.setText("Please add front CNIC.")

        backCNICPath = null
        requireView().findViewById<AppCompatTextView>(R.id.backCINCuploadImg)?.setTextColor(Color.parseColor("#FFFFFF")) //Set Text Color to White
        requireView().findViewById<AppCompatTextView>(R.id.backCINCuploadImg)?.setText("Please add back CNIC.")


    }

    /*Opens the system picker for a local image (or document on older devices)*/
    private fun showFileChooser(code: Int) {
        if (Build.VERSION.SDK_INT >= 19) {
            Intent().also { intent ->
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true)
                val mimeTypes = arrayOf("image/*")
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
                intent.type = "file/*"
                intent.action = Intent.ACTION_GET_CONTENT
                startActivityForResult(
                    Intent.createChooser(intent, "Select Image"),
                    code
                )
            }
        } else {
            Intent().also { intent ->
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true)
                val mimeTypes = arrayOf("text/csv","text/comma-separated-values", "application/pdf" ,"image/*")
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
                intent.type = "file/*"
                intent.action = Intent.ACTION_GET_CONTENT
                startActivityForResult(
                    Intent.createChooser(
                        intent,
                        "Select file"
                    ), code
                )
            }
        }
    }

    /**
     * The slot is chosen by the flags, front first, and the request code picks the source. Results
     * that are not RESULT_OK leave the path unchanged, although the displayed name has already
     * been regenerated.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (frontCNICClick) {
            // Generated before the request code is checked, so every result for this slot
            // overwrites frontCNICName even when no image is stored.
            frontCNICName = System.currentTimeMillis().toString() + ".png"
            if (requestCode == 23 && resultCode == Activity.RESULT_OK) {
                val extras = data?.extras
                // ImageUtil.saveToInternalStorage writes the thumbnail under frontCNICName, and
                // the path is built as what it returns plus "/" plus that name.
                val cnicBitmap: Bitmap? = extras?.get("data") as Bitmap?
                frontCNICPath = "${cnicBitmap?.let { ImageUtil.saveToInternalStorage(activity,
                    frontCNICName, it) }}"+'/'+frontCNICName
                removeUpload(requireView().findViewById<AppCompatTextView>(R.id.frontCINCuploadImg))
            }
            if (requestCode == 24 && resultCode == Activity.RESULT_OK) {
                val fileUri: Uri? = data?.data
                var filePath: String? = null
                try {
                    if (fileUri != null) {
                        // FileHelperNew.getPath turns the content URI into a file-system path,
                        // which becomes the stored front path.
                        filePath = FileHelperNew.getPath(requireActivity(), fileUri)
                    }
                    frontCNICPath = "" + filePath
                    val file= File(fileUri?.path)
                    // The displayed name joins the URI's last path segment with the resolved
                    // path's extension; a URI path ".../image:41" and a resolved ".../photo.jpg"
                    // give "image:41.jpg". A resolved path with no dot makes substring(-1) throw,
                    // which the catch below prints, leaving the path set but the view unchanged.
                    frontCNICName = file.name + frontCNICPath!!.substring(frontCNICPath!!.lastIndexOf("."))
                    removeUpload(requireView().findViewById<AppCompatTextView>(R.id.frontCINCuploadImg))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else if (backCNICClick) {
            // Same handling as the front slot, writing backCNICName and backCNICPath and updating
            // the back upload view.
            backCNICName = System.currentTimeMillis().toString() + ".png"
            if (requestCode == 23 && resultCode == Activity.RESULT_OK) {
                val extras = data?.extras
                val cnicBitmap: Bitmap? = extras?.get("data") as Bitmap?
                backCNICPath = "${cnicBitmap?.let { ImageUtil.saveToInternalStorage(activity,
                    backCNICName, it) }}"+'/'+backCNICName
                removeUpload(requireView().findViewById<AppCompatTextView>(R.id.backCINCuploadImg))
            }
            if (requestCode == 24 && resultCode == Activity.RESULT_OK) {
                val fileUri: Uri? = data?.data
                var filePath: String? = null

                try {
                    if (fileUri != null) {
                        filePath = FileHelperNew.getPath(requireActivity(), fileUri)
                    }
                    backCNICPath = "" + filePath

                    val file= File(fileUri?.path)
                    backCNICName = file.name + backCNICPath!!.substring(backCNICPath!!.lastIndexOf("."))

                    removeUpload(requireView().findViewById<AppCompatTextView>(R.id.backCINCuploadImg))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Only forwards to the superclass; nothing in this class opens the camera or chooser when a
     * permission is granted.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Switches an upload view to its attached look: the file name, the removal background and a
     * cross icon at the end. The flag branches differ only in which name is shown.
     */
    private fun removeUpload(editText: AppCompatTextView?) {
        if (frontCNICClick) {
            editText?.background = activity?.resources?.getDrawable(R.drawable.button_upload_remove)
            editText?.setTextColor(Color.parseColor("#666666"));
            editText?.text = frontCNICName;

            editText?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_cross, 0)
            // Index 2 of compoundDrawables is the end drawable set just above. A release whose raw
            // X falls within the icon's width of the view's right edge removes the image and
            // consumes the event; any other touch returns false, so a normal click still opens the
            // bottom sheet.
            editText?.setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_UP) {
                    if (event.rawX >= editText.right - editText.compoundDrawables[2].bounds.width()) {
                        showUploadView(editText)
                        return@setOnTouchListener true
                    }
                }
                false
            }

        } else if (backCNICClick) {
            editText?.background = activity?.resources?.getDrawable(R.drawable.button_upload_remove)
            editText?.setTextColor(Color.parseColor("#666666"));
            editText?.text = backCNICName
            editText?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_cross, 0);
            editText?.setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_UP) {
                    if (event.rawX >= editText.right - editText.compoundDrawables[2].bounds.width()) {
                        showUploadView(editText)
                        return@setOnTouchListener true
                    }
                }
                false
            }
        }
    }

    /**
     * Chooses the slot by view id rather than by flag, clears that slot's path and flag, and
     * restores the prompt and camera icon. The touch listener stays attached, so tapping the icon
     * area again just repeats this reset.
     */
    private fun showUploadView(editText: AppCompatTextView?) {
        if (editText?.id == R.id.frontCINCuploadImg) {
            frontCNICPath = null
            frontCNICClick = false
            editText?.background = activity?.resources?.getDrawable(R.drawable.button_upload)
            editText?.setTextColor(Color.parseColor("#FFFFFF"));
            editText?.text = "Please add front CNIC."
            editText?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_camera, 0)



        } else if (editText?.id == R.id.backCINCuploadImg) {
            backCNICPath = null
            backCNICClick = false

            editText?.background = activity?.resources?.getDrawable(R.drawable.button_upload)
            editText?.setTextColor(Color.parseColor("#FFFFFF"));
            editText?.text = "Please add back CNIC."
            editText?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_camera, 0)



        }
    }



        /**
         * Creates the progress dialog from the activity on the first value, then shows it on true
         * and dismisses it on false. The isShowing checks avoid showing it twice or dismissing it
         * when hidden, and a null value is ignored.
         */
        private inner class LoadingObserver: Observer<Boolean> {
        override fun onChanged(t: Boolean?) {
            if (t == null) {
                return
            }

            if (progress == null) {
                progress = CustomProgressDialogue(activity)
            }

            if (t) {
                if (!progress!!.isShowing) {
                    progress!!.show()
                }
            } else {
                if (progress!!.isShowing) {
                    progress!!.dismiss()
                }
            }
        }

    }


}
