/*
 * Collects a theft report for a location passed in through the fragment arguments. The report
 * holds a network, a phone number, a description, an optional landmark and an optional picture,
 * and is submitted through ReportTheftViewModel. The view model supplies the network list, a
 * loading flag and the submission result as observed values, which drive the spinner, a progress
 * dialog and the success or error feedback. A bottom sheet lets the user take a picture or pick
 * one, each behind a permission check. onActivityResult stores the image location in imageAddress,
 * imgName and isfromCam, which the Next button then sends with the form fields. The upload label
 * switches between an add state and a remove state to match whether an image is held.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.reporttheft

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.SuccessMessageFragment
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.base_classes.BaseFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.reporttheft.view_model.ReportTheftViewModel
import com.fennelin.consumerconnect.ssgcapp.convex.helper.AppUtils
import com.fennelin.consumerconnect.ssgcapp.convex.helper.CustomProgressDialogue
import com.fennelin.consumerconnect.ssgcapp.convex.helper.ErrorDialog
import com.fennelin.consumerconnect.ssgcapp.convex.helper.FileHelperNew
import com.fennelin.consumerconnect.ssgcapp.convex.helper.FileUtils
import com.fennelin.consumerconnect.ssgcapp.convex.helper.FrontEngine
import com.fennelin.consumerconnect.ssgcapp.convex.helper.GenericViewModelFactory
import com.fennelin.consumerconnect.ssgcapp.convex.helper.MyUtils

import java.io.File
import java.io.IOException

/**
 * The view model comes from createViewModel through the BaseFragment type parameter. lat, lng and
 * address must be in the arguments bundle before onCreate runs, or they keep their defaults.
 */
class ReportTheftDetailFragment() : BaseFragment<ReportTheftViewModel>() {

    companion object
    {
        // Returns a fragment with no arguments, so lat and lng stay 0.0 and address stays null
        // unless the caller sets arguments before the fragment is attached.
        fun newInstance(): ReportTheftDetailFragment {
            return ReportTheftDetailFragment()
        }
    }

    /**
     * Read once in onCreate. address is shown in tvAddress and sent with the report, and lat and
     * lng are sent as their toString text.
     */
    var address: String? = null
    var lat: Double = 0.0
    var lng: Double = 0.0
    /**
     * These view references stay null until initViews runs in onViewCreated, so every use goes
     * through a safe call.
     */
    var ivBack: ImageView? = null
    var tvAddress: TextView? = null
    var uploadImg: AppCompatTextView? = null

    var spNetworks: Spinner? = null
    var etPhone: EditText? = null
    var etDesc: EditText? = null
    var tvSpNetTitle: TextView? = null
    var etLandMark: EditText? = null
    var btnNext: AppCompatButton? = null
    override fun createViewModel(): ReportTheftViewModel {

        // The provider is scoped to this fragment, and the view model is built with the hosting
        // activity passed in.
        return ViewModelProvider(this, GenericViewModelFactory(ReportTheftViewModel(requireActivity()))).get(ReportTheftViewModel::class.java)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bundle.getDouble returns 0.0 and getString returns null for a missing key, so absent
        // arguments fall back to the field defaults.
        arguments?.let {

            lat = it.getDouble("lat");
            lng = it.getDouble("lng");
            address = it.getString("address")

        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.menu_home_reporttheftdetail, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before the listeners and observers below, because they reach the views only
        // through the fields it fills.
        initViews(view)
        etPhone?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            // Keeps the field only while it looks like a number that starts with "0" and has "3"
            // as its second character, and clears it otherwise. For example, typing "5" empties
            // the field, "0" is kept, "04" is cleared, and "03" is kept. Together with the exact
            // length-10 check on submit, an accepted number is "03" followed by eight more
            // characters.
            override fun afterTextChanged(p0: Editable?) {

                if (!p0!!.startsWith("0")) {
                    p0!!.replace(0, p0!!.length, "")
                }
                else{



                    if(p0!!.length >= 2)
                    {
                        if (!"3".equals(p0!![1].toString()))
                            p0!!.delete(0, p0!!.length)
                    }


                }


            }


        })

        tvAddress?.setText(address)
        ivBack?.setOnClickListener {
            activity?.onBackPressed()
        }




        // LoadingObserver shows or hides the progress dialog as the view model's loading flag
        // changes.
        viewModel?.loadingStatus?.observe(viewLifecycleOwner, LoadingObserver());

        viewModel?.loadTelcos()

        viewModel?.telcos?.observe(viewLifecycleOwner){

            try {
                // The response data is cast to a mutable list, and a blank entry is inserted at
                // index 0 so that spinner position 0 means no network chosen; the Next button
                // rejects position 0. If the cast fails, the exception is swallowed and the
                // spinner keeps no adapter.
                val networks = it.data as MutableList<String>

                networks.add(0,"")

                if(networks.size > 0) {
                    spNetworks?.adapter = ArrayAdapter(requireActivity(), R.layout.simple_list_item_light, networks)

                    // The selection listener is attached only after the adapter is set, so it
                    // reacts to the list that was just loaded.
                    setSpNetworks()
                }
                else
                    tvSpNetTitle?.visibility = View.VISIBLE

            }
            catch (ex:java.lang.Exception)
            {

            }
        }


        // A true status opens the success screen with the server message. Any other result,
        // including null, shows that message in a short toast. Exceptions in either path are
        // swallowed.
        viewModel?.theftReport?.observe(viewLifecycleOwner){

            try {
                if(it?.status == true)
                {
                    SuccessMessageFragment.showSuccessMenu(requireActivity(),R.drawable.ic_comlain_success,activity?.resources?.getString(R.string.report_theft_success_heading),activity?.resources?.getString(R.string.report_theft_success_heading),it!!.message);
                }
                else{

                    Toast.makeText(activity,it?.message,Toast.LENGTH_SHORT).show();
                }
            }
            catch (ex:java.lang.Exception)
            {

            }
        }

        // The checks run in order: network, then phone, then description. The first failure shows
        // an error dialog and stops the click. The landmark and the picture are optional, and
        // imageAddress may be null when no picture is attached.
        btnNext?.setOnClickListener {


            if (spNetworks?.selectedItemPosition == 0) {

                ErrorDialog.showErrorDialog(requireActivity(),"Please select network")
                return@setOnClickListener;
            }


            // The phone field must hold exactly 10 characters, for example "0312345678". Nine or
            // eleven characters are both rejected.
            if (MyUtils.isNullOrEmpty(etPhone?.text.toString()) || etPhone?.text?.length != 10)
            {
                ErrorDialog.showErrorDialog(requireActivity(),"Please insert valid phone number")
                return@setOnClickListener;
            }

            if (MyUtils.isNullOrEmpty(etDesc?.text.toString())) {

                ErrorDialog.showErrorDialog(requireActivity(),"Please insert description")
                return@setOnClickListener;
            }



            // The ids are built with string templates, so a null user, data or customerId reaches
            // the view model as the text "null" rather than as null. isfromCam tells the view
            // model whether imageAddress holds a camera Uri string or a resolved file path.
            viewModel?.loadTheftReportSubmission(requireActivity(),isfromCam,lat.toString(),lng.toString(),address,etLandMark?.text.toString(),
                spNetworks?.selectedItem.toString(),"+92",etPhone?.text.toString(),etDesc?.text.toString(),"${FrontEngine.getInstance()?.getUser(activity)?.data?.customerId}","${ConfigurationPref(requireActivity()).selectedCustomerNumber}",imageAddress)



        }
        // choose image source
        uploadImg?.setOnClickListener {
            // Inflates the three-option sheet. Each option dismisses the sheet after it has acted
            // or requested permissions.
            val views = layoutInflater.inflate(R.layout.upload_options_bottom_sheet, null)


            val TakePic = views.findViewById<RelativeLayout>(R.id.rlTakePic)
            val UploadPic = views.findViewById<RelativeLayout>(R.id.rlUploadPic)
            val dialog = BottomSheetDialog(requireActivity(),R.style.BottomSheetDialog)
            dialog.setContentView(views)
            dialog.show()

            TakePic.setOnClickListener(View.OnClickListener { // Capture Image With Camera
                // On API 33 and above, the camera path needs CAMERA and READ_MEDIA_IMAGES. Below
                // 33 it needs CAMERA plus read and write external storage. When a permission is
                // missing, it only requests the permissions, so the user must tap again after
                // granting them.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (ContextCompat.checkSelfPermission(requireActivity(),
                            Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(
                            requireActivity(),
                            Manifest.permission.READ_MEDIA_IMAGES)
                        == PackageManager.PERMISSION_GRANTED
                    ) {
                        createImageFile()
                        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        // resolveActivity is null when no app can handle image capture, and then
                        // nothing is launched.
                        if (takePictureIntent.resolveActivity(requireContext().packageManager) != null) {
                            // The temp file is exposed as a content Uri through FileProvider under
                            // this authority, and EXTRA_OUTPUT makes the camera app write the full
                            // image there. capturedImageUri is kept so that onActivityResult can
                            // find the same file.
                            val photoFile: File? = createImageFile()
                            photoFile?.also {
                                capturedImageUri = FileProvider.getUriForFile(
                                    requireContext(),
                                    "com.fennelin.consumerconnect.ssgcapp.provider",
                                    it
                                )

                                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageUri)
                                startActivityForResult(takePictureIntent, CAMERA_REQUEST)
                            }
                        }

                    } else {
                        ActivityCompat.requestPermissions(
                            requireActivity(), arrayOf(
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_MEDIA_IMAGES
                            ),
                            MY_CAMERA_PERMISSION_CODE
                        )
                    }
                } else {
                    // Pre-API-33 branch. It gates the same capture flow on the older storage
                    // permissions.
                    if (ContextCompat.checkSelfPermission(
                            requireActivity(),
                            Manifest.permission.CAMERA
                        ) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(
                            requireActivity(),
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        ) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(
                            requireActivity(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        createImageFile()
                        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        if (takePictureIntent.resolveActivity(requireContext().packageManager) != null) {
                            val photoFile: File? = createImageFile()
                            photoFile?.also {
                                capturedImageUri = FileProvider.getUriForFile(
                                    requireContext(),
                                    "com.fennelin.consumerconnect.ssgcapp.provider",
                                    it
                                )

                                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageUri)
                                startActivityForResult(takePictureIntent, CAMERA_REQUEST)
                            }
                        }
                    } else {
                        ActivityCompat.requestPermissions(
                            requireActivity(), arrayOf(
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ),
                            MY_CAMERA_PERMISSION_CODE
                        )
                    }
                }
                dialog.dismiss()
            })
            // Picking from storage uses the same permission gating as the camera option and then
            // opens the chooser with SELECT_PICTURE.
            UploadPic.setOnClickListener(View.OnClickListener {
                // Upload Image from Internal Storage
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (ContextCompat.checkSelfPermission(
                            requireActivity(),
                            Manifest.permission.CAMERA
                        ) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(
                            requireActivity(),
                            Manifest.permission.READ_MEDIA_IMAGES
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        showFileChooser(SELECT_PICTURE)
                    } else {
                        ActivityCompat.requestPermissions(
                            requireActivity(), arrayOf(
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_MEDIA_IMAGES
                            ),
                            MY_CAMERA_PERMISSION_CODE
                        )
                    }
                } else {
                    if (ContextCompat.checkSelfPermission(
                            requireActivity(),
                            Manifest.permission.CAMERA
                        ) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(
                            requireActivity(),
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        ) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(
                            requireActivity(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        showFileChooser(SELECT_PICTURE)
                    } else {
                        ActivityCompat.requestPermissions(
                            requireActivity(), arrayOf(
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ),
                            MY_CAMERA_PERMISSION_CODE
                        )
                    }
                }
                dialog.dismiss()
            })
            views.findViewById<AppCompatTextView>(R.id.tvCancelUpload).setOnClickListener {
                dialog.dismiss()
            }
        }
    }

    /**
     * The two request codes must differ, because onActivityResult tells camera results from picker
     * results only by these values.
     */
    private val MY_CAMERA_PERMISSION_CODE = 100
    private val CAMERA_REQUEST = 23
    private val SELECT_PICTURE = 24
    /**
     * Set just before the camera is launched and read back in onActivityResult.
     */
    private var capturedImageUri: Uri? = null
    /**
     * isfromCam records the source of the last result. imageAddress holds a Uri string for camera
     * images or a file path for picked images, and it is null when no image is attached.
     */
    var isfromCam: Boolean = false
    var imageAddress: String? = null
    var imgName: String? = null
    /**
     * createTempFile inserts generated characters between the prefix and the suffix, so each call
     * yields a new empty file in the external cache directory. The method returns null if creation
     * throws an IOException.
     */
    private fun createImageFile(): File? {
        // Create an image file
        val storageDir: File = requireContext().externalCacheDir!!
        var photo: File? = null
        try {
            photo = File.createTempFile(
                "JPEG_SSGC_theft_report",  /* prefix */
                ".jpg",  /* suffix */
                storageDir /* directory */
            )
                    }
        catch (e: IOException) {
            e.printStackTrace()
        }
        return photo
    }

    private fun setSpNetworks()
    {
        // Position 0 is the blank entry inserted by the telcos observer, so it shows tvSpNetTitle
        // as a prompt. Any real network hides the prompt.
        spNetworks!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                if (p2 == 0) {

                    tvSpNetTitle?.visibility = View.VISIBLE
                } else {
                    tvSpNetTitle?.visibility = View.GONE
                }
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {
                TODO("Not yet implemented")
            }

        }

    }
    /**
     * Binds every view field from the inflated layout. The ids must exist in
     * menu_home_reporttheftdetail.
     */
    private fun initViews(view: View) {
        ivBack = view.findViewById(R.id.ivBack)
        tvAddress = view.findViewById(R.id.tvAddress)
        uploadImg = view.findViewById(R.id.uploadImg)
        spNetworks = view.findViewById(R.id.spNetworks)
        etPhone = view.findViewById(R.id.etPhone)
        etDesc = view.findViewById(R.id.etDesc)
        tvSpNetTitle = view.findViewById(R.id.tvSpNetTitle)

        etLandMark = view.findViewById(R.id.etLandMark)
        btnNext = view.findViewById(R.id.btnNext)
    }
    /**
     * For a content Uri, it reads DISPLAY_NAME from the first row of the query. For any other Uri,
     * or when no name is found, it takes the text after the last '/' of the path. For example, a
     * path of "/storage/pics/b.jpg" gives "b.jpg".
     */
    fun getFileName(uri: Uri): String? {
        var result: String? = null
        if (uri.scheme == "content") {
            val cursor: Cursor = requireContext().contentResolver.query(uri, null, null, null, null)!!
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                }
            } finally {
                cursor.close()
            }
        }
        if (result == null) {
            result = uri.path
            val cut = result!!.lastIndexOf('/')
            if (cut != -1) {
                result = result.substring(cut + 1)
            }
        }
        return result
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // imgName first gets a timestamp-based ".png" default. It is replaced only when a result
        // passes the size check.
        val timeStamp: String = System.currentTimeMillis().toString()
        imgName = "$timeStamp.png"
        // FileProvider reports the cached file's own name as DISPLAY_NAME, so this rebuilds the
        // path of the temp file the camera wrote into. The Uri and name are stored only when
        // AppUtils accepts the file size, and the label then switches to its remove state.
        if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
            isfromCam = true
            val myUri = Uri.parse(capturedImageUri.toString())
            val fileToUpload = File(requireContext().externalCacheDir, getFileName(myUri).toString())

            val isSizeValid = AppUtils.isImageSizeValid(requireContext(), fileToUpload)
            if (isSizeValid) {
               imageAddress = capturedImageUri.toString()
               imgName = getFileName(capturedImageUri!!)
                removeUpload(uploadImg)
            }

        }

        // FileUtils resolves the picked Uri to a path only for the size check. imageAddress comes
        // from FileHelperNew. imgName joins the last segment of the Uri path with the extension of
        // imageAddress; for example, a Uri path ending "/42" and an address
        // "/storage/pics/cat.jpg" give "42.jpg". Any exception, including a null Uri, is printed
        // and leaves the label unchanged.
        if (requestCode == SELECT_PICTURE && resultCode == Activity.RESULT_OK) {
            val uri = data?.data
            try {
                isfromCam = false
                val file = FileUtils(requireContext()).getPath(uri!!)
                val fileToUpload = File(file)
                val isSizeValid = AppUtils.isImageSizeValid(requireContext(),fileToUpload)
                if (isSizeValid) {
                    imageAddress = FileHelperNew.getPath(requireActivity(), uri)
                    val f = File(uri.path)
                    imgName = f.name + (imageAddress?.let { it.substring(it.lastIndexOf(".")) })
                    removeUpload(uploadImg)
                }

            }  catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }
    /**
     * Only delegates to super, so granting a permission does not resume the action that asked for
     * it.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
    /**
     * On KitKat and above, EXTRA_MIME_TYPES narrows the chooser to images, and EXTRA_LOCAL_ONLY
     * asks for content that is on the device. The result returns to onActivityResult under the
     * given code.
     */
    private fun showFileChooser(code: Int) {
        val mimeTypes = arrayOf("text/csv", "text/comma-separated-values", "application/pdf", "image/*")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val intent = Intent()
                .putExtra(Intent.EXTRA_LOCAL_ONLY, true)
                .putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*"))
                .setType("file/*")
                .setAction(Intent.ACTION_GET_CONTENT)

            this.startActivityForResult(Intent.createChooser(intent, "Select Image"), code)
        } else {
            val intent = Intent()
                .putExtra(Intent.EXTRA_LOCAL_ONLY, true)
                .putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
                .setType("file/*")
                .setAction(Intent.ACTION_GET_CONTENT)

            this.startActivityForResult(Intent.createChooser(intent, "Select file"), code)
        }
    }

    /**
     * Shows imgName with a cross icon at the right-hand compound drawable slot, index 2.
     */
    private fun removeUpload(editText: AppCompatTextView?) {
        editText?.background = activity?.resources?.getDrawable(R.drawable.button_upload_remove);
        editText?.setTextColor(Color.parseColor("#666666"));
        editText?.text = imgName
        editText?.setCompoundDrawablesWithIntrinsicBounds(
            0,
            0,
            R.drawable.ic_action_cross,
            0
        );
        // tapping the cross icon removes the selected image

        editText?.setOnTouchListener { v, event ->
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // A touch counts as tapping the cross when it is released at or past the right
                // edge minus the icon width. For example, with right 1000 and an icon 48 wide,
                // rawX must be at least 952. A touch there returns true and consumes the event;
                // any other touch returns false, so the normal click that opens the bottom sheet
                // still fires.
                if (event.rawX >= (editText?.getRight()!! - editText?.compoundDrawables!![2]!!.getBounds()
                        .width())
                ) {
                    showUploadView(editText)
                    return@setOnTouchListener true
                }
            }
            false
        }


    }

    /**
     * Clearing imageAddress makes the next submission carry no picture. The label text, colours
     * and camera icon return to the add state, while imgName keeps its last value.
     */
    private fun showUploadView(  editText : AppCompatTextView?) {
        imageAddress = null
        editText?.background = activity?.resources?.getDrawable(R.drawable.button_upload);
        editText?.setTextColor(Color.parseColor("#FFFFFF"));
        editText?.text = "Please add theft picture."
        editText?.setCompoundDrawablesWithIntrinsicBounds(
            0,
            0,
            R.drawable.ic_camera,
            0
        );
    }

    /**
     * A null status is ignored. The progress dialog is created on first use, and show and dismiss
     * run only when the dialog's showing state differs, so repeated true or false values have no
     * further effect.
     */
    private inner class LoadingObserver : Observer<Boolean> {


        override fun onChanged(loadingStatus: Boolean?) {

            if (loadingStatus == null)

                return

            if (progress == null) {

                progress = CustomProgressDialogue(getActivity())

            }

            if (loadingStatus) {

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
