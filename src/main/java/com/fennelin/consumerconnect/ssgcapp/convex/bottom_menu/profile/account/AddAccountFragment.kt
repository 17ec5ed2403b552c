/*
 * Lets the user add a customer account: the form needs a customer number of exactly 10 characters,
 * a customer name and a photo of the bill, and then calls the view model's addAccount with a
 * primary flag. The bill image comes either from the camera, which writes to a temp file shared
 * through FileProvider, or from a system file chooser; onActivityResult turns the result into a
 * filesystem path in imageAddress and switches the upload label into a removable state.
 * imageAddress is the shared state: the activity results set it, showUploadView clears it, and
 * submit refuses to send while it is empty. The view model's loadingStatus drives a progress
 * dialog, and its account LiveData handles the server reply, which may store the new user data and
 * then relaunch the host activity.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.profile.account

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.login.models.LoginModel
import com.fennelin.consumerconnect.ssgcapp.convex.base_classes.BaseFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.profile.account.view_model.AccountViewModel
import com.fennelin.consumerconnect.ssgcapp.convex.helper.CustomProgressDialogue
import com.fennelin.consumerconnect.ssgcapp.convex.helper.ErrorDialog
import com.fennelin.consumerconnect.ssgcapp.convex.helper.FileHelperNew
import com.fennelin.consumerconnect.ssgcapp.convex.helper.FrontEngine
import com.fennelin.consumerconnect.ssgcapp.convex.helper.GenericViewModelFactory
import com.fennelin.consumerconnect.ssgcapp.convex.helper.ImageUtil
import com.fennelin.consumerconnect.ssgcapp.convex.helper.LoggerSSGC
import com.fennelin.consumerconnect.ssgcapp.convex.helper.MyUtils

import java.io.File
import java.io.IOException

class AddAccountFragment : BaseFragment<AccountViewModel>() {
    companion object {
        fun newInstance(): AddAccountFragment{
            return AddAccountFragment()
        }
    }

    /**
     * These view references are filled by initViews in onViewCreated; the listeners dereference
     * them with !!, so they must not run before the view exists.
     */
    var ivBack : ImageView  ? = null
    var swIsPrimary : Switch? = null
    var etCustomerNumber: EditText ? = null
    var etCustomerName: EditText ? = null
    var uploadImg : AppCompatTextView ? = null
    var btnSubmit : AppCompatButton  ? = null
    var profile_image : ImageView ? = null
    /**
     * Filesystem path of the attached bill image. Null means nothing is attached, and in that case
     * submit shows "Please attach image of the bill".
     */
    var imageAddress: String ? = null
    /**
     * Content URI handed to the camera as EXTRA_OUTPUT. It is read back in onActivityResult only
     * when the camera returns no bitmap.
     */
    private var capturedImageUri: Uri? = null
    /**
     * Label text shown on the upload control once an image is attached. It is reassigned on every
     * activity result.
     */
    var imgName: String ? = null
    /**
     * Passed to requestPermissions. onRequestPermissionsResult only forwards to super, so after a
     * grant the user has to tap the option again.
     */
    private val MY_CAMERA_PERMISSION_CODE = 100
    private val CAMERA_REQUEST = 23
    private val SELECT_PICTURE = 24

    /**
     * The provider is scoped to this fragment, so it reuses the AccountViewModel already stored
     * for it; otherwise it asks the factory, which is given an instance built with the activity.
     */
    override fun createViewModel(): AccountViewModel {
        val currentViewModel : AccountViewModel = AccountViewModel(requireActivity())
        val factory = GenericViewModelFactory(currentViewModel!!)
        return ViewModelProvider(this@AddAccountFragment, factory)[AccountViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.menu_menu_add_account, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        ivBack!!.setOnClickListener { requireActivity().onBackPressed() }
        viewModel?.loadingStatus?.observe(viewLifecycleOwner, LoadingObserver())
        // The reply is handled in this order. A reply with error "yes" is ignored. A status of
        // true may persist data when code is 200, then shows a toast and relaunches regardless of
        // code. Anything else, including a null status, shows the first server error. Any
        // exception is swallowed.
        viewModel?.account?.observe(viewLifecycleOwner) { loginModel: LoginModel? ->
            try {
                LoggerSSGC.printObjectLog("----", loginModel)
                // Kotlin's nullable equals returns false for a null error, so a reply without an
                // error field goes on to the status check.
                if (loginModel?.error.equals("yes", ignoreCase = true)) return@observe
                if (loginModel?.status == true) {
                    if (loginModel?.code == 200){

                        // The encrypted user payload from the reply replaces the stored user.
                        ConfigurationPref(requireActivity()).user = loginModel?.encryptedData
                        // If data or accounts is null, the !! throws into the empty catch, so no
                        // toast or relaunch happens.
                        for (i in loginModel?.data?.accounts!!) {
                            // The match ignores case. If several accounts match, the last one
                            // wins; if none match, the stored selected number stays unchanged.
                            if (i.customerNumber.equals(etCustomerNumber!!.text.toString(), ignoreCase = true)){
                                ConfigurationPref(requireActivity()).selectedCustomerNumber = i.customerNumber
                            }
                        }
                    }
                    Toast.makeText(activity, "" + loginModel?.message, Toast.LENGTH_SHORT).show()
                    // The intent is read before finish() so the same activity can be started again
                    // with it, reloading screens from the updated preferences.
                    val intent = requireActivity().intent
                    requireActivity().finish()
                    startActivity(intent)
                } else {
                    // A null errorsList shows the text "null". An empty list throws on get(0) and
                    // the catch hides it, so no dialog appears.
                    ErrorDialog.showErrorDialog(requireActivity(), ""
                            + loginModel?.data?.errorsList?.get(0))
                }
            } catch (e: Exception) {
            }
        }
        // The checks run in order and only the first failure is reported. For example, "12345"
        // with a name filled in fails the length check. length() counts characters, so any 10
        // characters pass.
        btnSubmit!!.setOnClickListener {
            if (MyUtils.isNullOrEmpty(etCustomerNumber!!.text.toString())) {
                ErrorDialog.showErrorDialog(requireActivity(), "Please insert Customer number")
            } else if (MyUtils.isNullOrEmpty(etCustomerName!!.text.toString())) {
                ErrorDialog.showErrorDialog(requireActivity(), "Please insert customer name")
            } else if(!MyUtils.isNullOrEmpty(etCustomerNumber!!.text.toString()) && etCustomerNumber!!.length() != 10){
                ErrorDialog.showErrorDialog(requireActivity(), "Customer number should be 10 digit!")
            } else if(MyUtils.isNullOrEmpty(imageAddress)){
                ErrorDialog.showErrorDialog(requireActivity(), "Please attach image of the bill")
            } else {
                // The API receives the primary flag as the string "1" or "0".
                var isPrimary = ""
                if(swIsPrimary!!.isChecked){
                    isPrimary = "1"
                }else{
                    isPrimary = "0"
                }
                // If FrontEngine has no user or customerId, the concatenation sends the string
                // "null" as the id.
                viewModel!!.addAccount("" + FrontEngine.getInstance()?.getUser(activity)?.data?.customerId, etCustomerNumber!!.text.toString(), etCustomerName!!.text.toString(), isPrimary, imageAddress)
            }
        }

        // Each tap inflates a fresh bottom sheet and registers new option listeners.
        uploadImg!!.setOnClickListener{
            val view = layoutInflater.inflate(R.layout.upload_options_bottom_sheet, null)
            val btnTakePic = view.findViewById<View>(R.id.rlTakePic) as RelativeLayout
            val btnUploadPic = view.findViewById<View>(R.id.rlUploadPic) as RelativeLayout
            val dialog = BottomSheetDialog(requireActivity(), R.style.BottomSheetDialog)
            dialog.setContentView(view)
            dialog.show()

            // On API 33 and above this needs CAMERA plus READ_MEDIA_IMAGES; below that it needs
            // CAMERA plus read and write external storage. If any is missing, the whole set is
            // requested and no camera is launched.
            btnTakePic.setOnClickListener {
                if (Build.VERSION.SDK_INT >= 33) {
                    if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                            requireActivity(), Manifest.permission.READ_MEDIA_IMAGES)
                        == PackageManager.PERMISSION_GRANTED) {
                        createImageFile()


                        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        // When no app can handle ACTION_IMAGE_CAPTURE, resolveActivity is null and
                        // the tap does nothing beyond closing the sheet.
                        if (cameraIntent.resolveActivity(requireContext().packageManager) != null) {

                            val imageFile = createImageFile()


                            // createImageFile returns null on IOException, and then the camera is
                            // not started.
                            imageFile?.also {
                                // The authority string must match the provider declared for the
                                // app, or getUriForFile throws.
                                capturedImageUri = FileProvider.getUriForFile(
                                    requireContext(),
                                    "com.fennelin.consumerconnect.ssgcapp.provider",
                                    it
                                )

                                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageUri)
                                startActivityForResult(cameraIntent, CAMERA_REQUEST)
                            }
                        }

                    } else {
                        ActivityCompat.requestPermissions(
                            requireActivity(), arrayOf<String>(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES),
                            MY_CAMERA_PERMISSION_CODE
                        )
                    }
                } else {
                    if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                            requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                            requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                        createImageFile()


                        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        if (cameraIntent.resolveActivity(requireContext().packageManager) != null) {

                            val imageFile = createImageFile()


                            imageFile?.also {
                                capturedImageUri = FileProvider.getUriForFile(
                                    requireContext(),
                                    "com.fennelin.consumerconnect.ssgcapp.provider",
                                    it
                                )

                                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageUri)
                                startActivityForResult(cameraIntent, CAMERA_REQUEST)
                            }
                        }

                    } else {
                        ActivityCompat.requestPermissions(
                            requireActivity(), arrayOf<String>(Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            MY_CAMERA_PERMISSION_CODE
                        )
                    }
                }

                // The sheet closes whether the camera started or permissions were requested.
                dialog.dismiss()

            }

            // Picking from storage checks the same permission sets as the camera option, CAMERA
            // included.
            btnUploadPic.setOnClickListener {
                if (Build.VERSION.SDK_INT >= 33) {
                    if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                            requireActivity(), Manifest.permission.READ_MEDIA_IMAGES)
                        == PackageManager.PERMISSION_GRANTED) {
                        showFileChooser(SELECT_PICTURE)
                    } else {
                        ActivityCompat.requestPermissions(
                            requireActivity(), arrayOf<String>(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES),
                            MY_CAMERA_PERMISSION_CODE
                        )
                    }
                } else {
                    if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                            requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                            requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                        showFileChooser(SELECT_PICTURE)
                    } else {
                        ActivityCompat.requestPermissions(
                            requireActivity(), arrayOf<String>(Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            MY_CAMERA_PERMISSION_CODE
                        )
                    }
                }

                dialog.dismiss()
            }

            val tvCancelUpload = view.findViewById<View>(R.id.tvCancelUpload) as AppCompatTextView
            tvCancelUpload.setOnClickListener {
                dialog.dismiss()
            }
        }
    }

    private fun initViews(view: View) {
        ivBack = view.findViewById(R.id.ivBack)
        swIsPrimary = view.findViewById(R.id.swIsPrimary)
        profile_image = view.findViewById(R.id.profile_image)
        etCustomerNumber = view.findViewById(R.id.etCustomerNumber)
        etCustomerName = view.findViewById(R.id.etCustomerName)
        uploadImg = view.findViewById(R.id.uploadImg)
        btnSubmit = view.findViewById(R.id.btnSubmit)
    }

    /**
     * imgName is set to the current epoch milliseconds plus ".png" before the request code is
     * checked, so even a cancelled result changes it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        imgName = System.currentTimeMillis().toString() + ".png"
        if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
            // The "data" extra, when present, holds the camera's bitmap; without it the picture is
            // the file the camera wrote to capturedImageUri.
            val photo = data?.extras?.get("data") as Bitmap?
            // process the captured image
            imageAddress = photo?.let { "${ImageUtil.saveToInternalStorage(activity, imgName, it)}/$imgName" } ?: capturedImageUri?.let { FileHelperNew.getPath(requireActivity(), it) }
            // The label switches to the attached state even if both sources gave a null path.
            // Submit still blocks in that case, because imageAddress is empty.
            removeUpload(uploadImg)
        }
        // A SELECT_PICTURE result that is not RESULT_OK leaves the current attachment as it was.
        if (requestCode == SELECT_PICTURE) {
            if (resultCode == Activity.RESULT_OK) {
                val selectedImageUri = data!!.data
                try {
                    // Get path from URI
                    imageAddress = selectedImageUri?.let { FileHelperNew.getPath(requireActivity(), it) }
                    val file = File(selectedImageUri?.path.toString())
                    // The name is the URI's last path segment plus the extension from the resolved
                    // path. For example, segment "image:42" with path ".../a.jpg" gives
                    // "image:42.jpg". A path without a dot makes substring(-1) throw into the
                    // catch, leaving imageAddress set but the label unchanged.
                    imgName = "${file.name}${imageAddress?.let { it.substring(it.lastIndexOf(".")) }}"
                    removeUpload(uploadImg)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * The file is a uniquely named .jpg in the app's external cache. externalCacheDir is
     * dereferenced with !!, so unavailable storage throws instead of returning null.
     */
    private fun createImageFile(): File? {
        val storageDir: File = requireContext().externalCacheDir!!
        var tempFile: File? = null

        try {
            tempFile = File.createTempFile(
                "JPEG_SSGC_theft_report",
                ".jpg",
                storageDir
            )
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return tempFile
    }

    private fun showFileChooser(requestCode: Int) {
        var intent: Intent? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val mimeTypes = arrayOf("image/*")
            intent = Intent()
                .putExtra(Intent.EXTRA_LOCAL_ONLY, true)
                .putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
                .setType("file/*")
                .setAction(Intent.ACTION_GET_CONTENT)
            startActivityForResult(
                Intent.createChooser(intent, "Select a text file"),
                requestCode
            )
        } else {
            // This pre-KITKAT branch also allows CSV and PDF, and the result is still stored as
            // the bill image path.
            val mimeTypes = arrayOf("text/csv", "text/comma-separated-values", "application/pdf", "image/*")
            intent = Intent()
                .putExtra(Intent.EXTRA_LOCAL_ONLY, true)
                .putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
                .setType("file/*")
                .setAction(Intent.ACTION_GET_CONTENT)
            startActivityForResult(
                Intent.createChooser(intent, "Select file"),
                requestCode
            )
        }
    }

    /**
     * This observer shows or hides the shared progress field, creating the dialog lazily on the
     * first non-null value.
     */
    private inner class LoadingObserver :
        androidx.lifecycle.Observer<Boolean?> {
        /**
         * Null is ignored. Show only runs when the dialog is hidden and dismiss only when it is
         * shown, so repeated equal values do nothing.
         */
        override fun onChanged(value: Boolean?) {
            if (value == null) return
            if (progress == null) progress =
                CustomProgressDialogue(activity)
            if (value) {
                if (!progress!!.isShowing) progress!!.show()
            } else {
                if (progress!!.isShowing) progress!!.dismiss()
            }
        }
    }

    /**
     * This puts the label into the attached state: imgName as text, grey colour and a cross icon
     * at the end.
     */
    private fun removeUpload(editText: AppCompatTextView?) {
        editText!!.background = requireActivity().resources.getDrawable(R.drawable.button_upload_remove)
        editText.setTextColor(Color.parseColor("#666666"))
        editText.text = imgName
        editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_cross, 0)
        // On ACTION_UP, a release whose rawX is at or beyond right minus the end icon's width
        // counts as a tap on the cross. For example, right 600 and an icon 48 wide means rawX of
        // 552 or more. That tap is consumed, so the sheet does not open. Other touches return
        // false and fall through to the click listener.
        editText.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                if (event.rawX >= editText!!.right - editText.compoundDrawables[2].bounds.width()) {
                    showUploadView(editText!!)
                    return@setOnTouchListener true
                }
            }
            false
        }
    }

    /**
     * Clearing imageAddress makes submit require a new attachment. imgName is kept, and the touch
     * listener stays installed on the label.
     */
    private fun showUploadView(editText: AppCompatTextView?) {
        imageAddress = null
        editText!!.background = requireActivity().resources.getDrawable(R.drawable.button_upload)
        editText.setTextColor(Color.parseColor("#FFFFFF"))
        editText.text = "Upload attachment"
        editText?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_camera, 0)
    }

}
