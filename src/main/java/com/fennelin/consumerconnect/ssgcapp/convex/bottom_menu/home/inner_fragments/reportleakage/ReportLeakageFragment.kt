/*
 * Shows a report form for location, landmark, network, phone, description and an optional picture,
 * and hands the filled form to ReportLeakageViewModel for submission. onCreate reads lat and lng
 * from the arguments. onViewCreated binds the views, asks the view model for the network list and
 * observes its loading, network and submission LiveData, then wires the submit button and the
 * picture picker. Picking a picture first checks permissions, then launches either a camera intent
 * that writes into a FileProvider temp file or a content chooser. onActivityResult checks the size
 * and fills imageAddress, imgName and isfromCam, which the submit click later passes to the view
 * model.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.reportleakage

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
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
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.reportleakage.view_model.ReportLeakageViewModel
import com.fennelin.consumerconnect.ssgcapp.convex.helper.AppUtils
import com.fennelin.consumerconnect.ssgcapp.convex.helper.CustomProgressDialogue
import com.fennelin.consumerconnect.ssgcapp.convex.helper.ErrorDialog
import com.fennelin.consumerconnect.ssgcapp.convex.helper.FileHelperNew
import com.fennelin.consumerconnect.ssgcapp.convex.helper.FileUtils
import com.fennelin.consumerconnect.ssgcapp.convex.helper.FrontEngine
import com.fennelin.consumerconnect.ssgcapp.convex.helper.GenericViewModelFactory
import com.fennelin.consumerconnect.ssgcapp.convex.helper.MyUtils

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class ReportLeakageFragment : BaseFragment<ReportLeakageViewModel>() {
    /**
     * Filled by the telcos observer with a blank entry at index 0, which the submit validation
     * treats as "no network chosen".
     */
    var spNetworks: Spinner? = null
    /**
     * Shown while the blank entry at position 0 is selected and hidden once a real network is
     * picked.
     */
    var tvSpNetTitle: TextView? = null
    /**
     * Bound to R.id.btnSubmit in initViews; its click validates the form and triggers the
     * submission.
     */
    var btnNext: AppCompatButton? = null
    var etAddress: EditText? = null
    var etPhone: EditText? = null
    var etDesc: EditText? = null
    /**
     * Doubles as the picker button and, after a pick, as the label showing imgName with a cross
     * icon for clearing it.
     */
    var uploadImg: AppCompatTextView? = null
    var ivBack: ImageView? = null
    var tvLandMark: EditText? = null
    /**
     * Used for every permission request in this class. onRequestPermissionsResult only forwards to
     * super, so after granting, the user has to tap the option again to continue.
     */
    private val MY_CAMERA_PERMISSION_CODE = 100
    /**
     * Matched in onActivityResult to tell a camera capture apart from a chooser pick
     * (SELECT_PICTURE).
     */
    private val CAMERA_REQUEST = 23
    private val SELECT_PICTURE = 24
    /**
     * Null while no picture is chosen. After a camera shot it holds the FileProvider content URI
     * as a string; after a chooser pick it holds the path from FileHelperNew. It is sent unchanged
     * on submit.
     */
    var imageAddress: String? = null
    /**
     * Display name of the chosen picture, written into uploadImg by removeUpload.
     */
    var imgName: String? = null
    /**
     * Set just before the camera starts, because the camera result carries no data Intent and this
     * is the only reference to the photo's file.
     */
    private var capturedImageUri: Uri? = null
    /**
     * Records whether the current imageAddress came from the camera (true) or the chooser (false),
     * and is passed next to it on submit.
     */
    var isfromCam: Boolean = false
    /**
     * Stays 0.0 unless the arguments carry values; both coordinates are sent to the view model as
     * strings.
     */
    var lat: Double = 0.0
    var lng: Double = 0.0

    companion object {
        /**
         * Creates the fragment without arguments, so lat and lng remain 0.0 unless the caller sets
         * arguments afterwards.
         */
        fun newInstance() = ReportLeakageFragment()
    }

    /**
     * The ViewModelProvider is scoped to this fragment, and its factory is given an instance built
     * with the hosting activity.
     */
    override fun createViewModel(): ReportLeakageViewModel {
        return ViewModelProvider(
            this,
            GenericViewModelFactory(ReportLeakageViewModel(this.requireActivity())),
        ).get(ReportLeakageViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // Bundle.getDouble returns 0.0 for a missing key, so a bundle without "lat" or "lng"
            // gives the position 0.0, 0.0 instead of failing.
            lat = arguments?.getDouble("lat")!!
            lng = arguments?.getDouble("lng")!!
        }
    }


    @SuppressLint("FragmentLiveDataObserve")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.menu_home_reportleakage, container, false)
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before the listeners below. The view fields are null until then, and every ?.
        // call on them would be silently skipped.
        initViews(view)


        // The back arrow uses the activity's normal back handling, so the fragment is popped like
        // a hardware back press.
        ivBack?.setOnClickListener {
            activity?.let {
                it.onBackPressed()
            }
        }

        // loading observer
        viewModel?.loadingStatus?.observe(viewLifecycleOwner, LoadingObserver())


        // networks (telcos) list
        viewModel?.loadTelcos()
        // The observer is registered after loadTelcos is called. LiveData still delivers its
        // latest value on registration, so a result that arrives early is not lost.
        viewModel?.telcos?.observe(viewLifecycleOwner) {
            try {
                // A payload that is not a MutableList<String> makes the cast throw. The empty
                // catch swallows that, and the spinner keeps no adapter.
                val list = it.data as MutableList<String>
                // Prepends a blank so nothing is preselected. For example, ["A", "B"] becomes ["",
                // "A", "B"], and submitting while position 0 is chosen shows "Please select
                // network".
                list.add(0, "")
                if (list.size > 0) {
                    spNetworks?.adapter = ArrayAdapter(
                        requireActivity(), R.layout.simple_list_item_light,
                        list
                    )
                    // The selection listener is attached only after the adapter is set, so it
                    // reacts to positions in the list that now includes the blank.
                    setSpNetworks()
                } else {
                    tvSpNetTitle?.visibility = View.VISIBLE
                }
            } catch (ex: Exception) {
            }
        }

        // submit result
        viewModel?.leackageReport?.observe(viewLifecycleOwner) {
            try {
                // A null status is treated as "no result yet" and produces no UI.
                if (it?.status == null) {
                } else {
                    if (it?.status == true) {
                        // On success, the shared success screen is shown with the report heading
                        // and description strings.
                        SuccessMessageFragment.showSuccessMenu(
                            requireActivity(), R.drawable.ic_comlain_success,
                            activity?.resources?.getString(R.string.report_success_heading),
                            activity?.resources?.getString(R.string.report_success_heading),
                            activity?.resources?.getString(R.string.report_success_desc),
                        )
                    } else {
                        // On failure, the message returned with the result is shown as a short
                        // toast.
                        Toast.makeText(
                            requireContext(),
                            "${it?.message}",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            } catch (ex: Exception) {
                Log.e("--", "${ex.printStackTrace()}")
                Toast.makeText(
                    requireContext(),
                    "${ex.message}",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }


        // The checks run in order and stop at the first failure, so only one dialog appears. For
        // example, an empty address is reported even when the phone number is also missing.
        btnNext?.setOnClickListener {
            if (MyUtils.isNullOrEmpty(etAddress?.text.toString())
            ) {
                ErrorDialog.showErrorDialog(
                    requireActivity(),
                    "Please insert location"
                )
            } else if (MyUtils.isNullOrEmpty(tvLandMark?.text.toString())
            ) {
                ErrorDialog.showErrorDialog(
                    requireActivity(),
                    "Please insert land mark"
                )
            } else if (spNetworks?.selectedItemPosition == 0) {
                ErrorDialog.showErrorDialog(
                    requireActivity(),
                    "Please select network"
                )
            } else if (MyUtils.isNullOrEmpty(etPhone?.text.toString()) || etPhone?.text?.length != 10
            ) {
                ErrorDialog.showErrorDialog(
                    requireActivity(),
                    "Please insert valid phone number"
                )
            } else if (MyUtils.isNullOrEmpty(etDesc?.text.toString())
            ) {
                ErrorDialog.showErrorDialog(
                    requireActivity(),
                    "Please insert description"
                )
            } else {
                // The picture is not validated, so imageAddress may be null here. The "+92" prefix
                // is passed separately from the 10-character number. customerId is interpolated
                // into a string, so a missing user becomes the text "null".
                viewModel?.loadLeackageReportSubmission(
                    requireActivity(),
                    isfromCam,
                    lat.toString(),
                    lng.toString(),
                    etAddress?.text.toString(),
                    tvLandMark?.text.toString(),
                    spNetworks?.selectedItem.toString(),
                    "+92",
                    etPhone?.text.toString(),
                    etDesc?.text.toString(),
                    "${
                        FrontEngine.getInstance()?.getUser(activity)?.data?.customerId
                    }",
                    "${ConfigurationPref(requireActivity()).selectedCustomerNumber}",
                    imageAddress
                )
            }

        }

        // Each tap inflates a new sheet and dialog, so every listener below is bound to that
        // dialog's own views.
        uploadImg?.setOnClickListener(View.OnClickListener {
            // show a BottomSheetDialog with the upload options
            val view: View = layoutInflater.inflate(R.layout.upload_options_bottom_sheet, null)

            val rlTakePic = view.findViewById<RelativeLayout>(R.id.rlTakePic)
            val rlUploadPic = view.findViewById<RelativeLayout>(R.id.rlUploadPic)
            // creating a variable for bottom sheet dialog.
            // passing a theme for bottom sheet dialog
            // as bottom sheet dialog theme.
            val dialog = BottomSheetDialog(
                requireActivity(),
                R.style.BottomSheetDialog
            )
            // passing our custom layout for bottom sheet dialog.
            dialog.setContentView(view)
            // calling show method to make our bottom sheet visible.
            dialog.show()

            // On API 33 and above, each tap requests at most one missing permission: first CAMERA,
            // then READ_MEDIA_IMAGES. The camera starts only once both are granted. Older versions
            // need CAMERA plus read and write external storage, and all three are requested
            // together.
            rlTakePic.setOnClickListener() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (ContextCompat
                            .checkSelfPermission(
                                requireActivity(),
                                Manifest.permission.CAMERA
                            ) !=
                        PackageManager.PERMISSION_GRANTED
                    ) {
                        ActivityCompat.requestPermissions(
                            requireActivity(),
                            arrayOf(Manifest.permission.CAMERA),
                            MY_CAMERA_PERMISSION_CODE
                        )
                    } else if (ContextCompat
                            .checkSelfPermission(
                                requireActivity(),
                                Manifest.permission.READ_MEDIA_IMAGES
                            ) !=
                        PackageManager.PERMISSION_GRANTED
                    ) {

                        ActivityCompat.requestPermissions(
                            requireActivity(),
                            arrayOf(Manifest.permission.READ_MEDIA_IMAGES),
                            MY_CAMERA_PERMISSION_CODE
                        )
                    } else {
                        // A null result from createImageFile fails the check below, so the camera
                        // is simply not launched.
                        val photoFile: File? = createImageFile()
                        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        // resolveActivity returns null when no app handles ACTION_IMAGE_CAPTURE,
                        // and in that case nothing is started.
                        if (takePictureIntent.resolveActivity(requireContext().packageManager) != null && photoFile != null) {
                            // The authority string must match the FileProvider declared for the
                            // app. The resulting content URI is what lets the camera app write
                            // into this app's cache file.
                            capturedImageUri = FileProvider.getUriForFile(
                                requireContext(),
                                "com.fennelin.consumerconnect.ssgcapp.provider",
                                photoFile
                            )

                            takePictureIntent.putExtra(
                                MediaStore.EXTRA_OUTPUT,
                                capturedImageUri
                            )
                            // The result comes back to onActivityResult with CAMERA_REQUEST, where
                            // capturedImageUri is read again.
                            startActivityForResult(
                                takePictureIntent,
                                CAMERA_REQUEST
                            )
                        }
                    }
                } else if (ContextCompat
                        .checkSelfPermission(
                            requireActivity(),
                            Manifest.permission.CAMERA
                        ) ==
                    PackageManager.PERMISSION_GRANTED
                    && ContextCompat
                        .checkSelfPermission(
                            requireActivity(),
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        ) ==
                    PackageManager.PERMISSION_GRANTED
                    && ContextCompat
                        .checkSelfPermission(
                            requireActivity(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ) ==
                    PackageManager.PERMISSION_GRANTED
                ) {
                    // Same capture sequence as the API 33 branch, reached when all three older
                    // permissions are already granted.
                    val photoFile: File? = createImageFile()
                    val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    if (takePictureIntent.resolveActivity(requireContext().packageManager) != null && photoFile != null) {
                        capturedImageUri = FileProvider.getUriForFile(
                            requireContext(),
                            "com.fennelin.consumerconnect.ssgcapp.provider",
                            photoFile
                        )

                        takePictureIntent.putExtra(
                            MediaStore.EXTRA_OUTPUT,
                            capturedImageUri
                        )
                        startActivityForResult(
                            takePictureIntent,
                            CAMERA_REQUEST
                        )
                    }
                } else {
                    // All three permissions are asked for at once. Nothing continues automatically
                    // after the grant, because the result callback does no work.
                    ActivityCompat.requestPermissions(
                        requireActivity(),
                        arrayOf(
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ),
                        MY_CAMERA_PERMISSION_CODE
                    )
                }
                // The sheet closes in every branch, including after only a permission request.
                dialog.dismiss()
            }


            // Picking from the gallery also requires the CAMERA permission, together with the
            // media or storage permission for the running API level.
            rlUploadPic.setOnClickListener() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (ContextCompat
                            .checkSelfPermission(
                                requireActivity(),
                                Manifest.permission.CAMERA
                            ) ==
                        PackageManager.PERMISSION_GRANTED
                        && ContextCompat
                            .checkSelfPermission(
                                requireActivity(),
                                Manifest.permission.READ_MEDIA_IMAGES
                            ) ==
                        PackageManager.PERMISSION_GRANTED
                    ) {
                        // The chooser's result returns with SELECT_PICTURE and is handled in
                        // onActivityResult.
                        showFileChooser(SELECT_PICTURE)
                    } else {
                        ActivityCompat.requestPermissions(
                            requireActivity(),
                            arrayOf(
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_MEDIA_IMAGES
                            ),
                            MY_CAMERA_PERMISSION_CODE
                        )
                    }
                } else if (ContextCompat
                        .checkSelfPermission(
                            requireActivity(),
                            Manifest.permission.CAMERA
                        ) ==
                    PackageManager.PERMISSION_GRANTED
                    && ContextCompat
                        .checkSelfPermission(
                            requireActivity(),
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        ) ==
                    PackageManager.PERMISSION_GRANTED
                    && ContextCompat
                        .checkSelfPermission(
                            requireActivity(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ) ==
                    PackageManager.PERMISSION_GRANTED
                ) {
                    showFileChooser(SELECT_PICTURE)
                } else {
                    ActivityCompat.requestPermissions(
                        requireActivity(),
                        arrayOf(
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ),
                        MY_CAMERA_PERMISSION_CODE
                    )
                }

                dialog.dismiss()
            }

            // Cancel only closes the sheet and leaves any earlier picture choice unchanged.
            val cancel = view.findViewById<View>(R.id.tvCancelUpload) as AppCompatTextView

            cancel.setOnClickListener {
                dialog.dismiss()
            }
        })

    }

    /**
     * Creates a uniquely named .jpg in externalCacheDir. This is the same directory
     * onActivityResult uses to rebuild the File from the URI's display name. On IOException it
     * writes an empty marker file under external storage and returns null, so the caller skips the
     * camera.
     */
    private fun createImageFile(): File? {
        val storageDir: File = requireContext().externalCacheDir!!
        return try {
            // createTempFile inserts a generated part between the prefix and ".jpg", so repeated
            // captures never overwrite each other.
            File.createTempFile(
                "JPEG_SSGC_leakage_report",
                ".jpg",
                storageDir
            )
        } catch (ex: IOException) {
            ex.printStackTrace()
            try {
                // The fallback folder is built under the shared external storage root instead of
                // the app cache.
                val root: String = Environment.getExternalStorageDirectory().absolutePath + "/MyFolder/"
                var myDir = File(root)
                // create the directory if it is missing
                if (!myDir.exists()) {
                    myDir.mkdirs()
                }
                // recreate an empty mttext.txt in that directory
                var file = File(root + "mttext.txt")
                // Any existing marker file is deleted first, so the file is recreated empty on
                // each failure.
                if (file.exists()) {
                    file.delete()
                }
                file.createNewFile()
                var fout = FileOutputStream(file)
                fout.flush()
                fout.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Every failure path ends here with null, whether or not the marker file was written.
            null

        }


    }
    @SuppressLint("CheckResult")
    private fun setSpNetworks() {

        // Only toggles the placeholder title. The selected value itself is read directly from the
        // spinner at submit time.
        spNetworks!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                p0: AdapterView<*>?,
                p1: View?,
                position: Int,
                p3: Long
            ) {
                // Position 0 is the blank entry inserted by the telcos observer.
                if (position == 0) {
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
     * Binds the view fields from the inflated layout. Note that btnNext maps to R.id.btnSubmit.
     */
    private fun initViews(view: View) {
        ivBack = view.findViewById(R.id.ivBack)
        etAddress = view.findViewById(R.id.etAddress)
        uploadImg = view.findViewById(R.id.uploadImg)
        spNetworks = view.findViewById(R.id.spNetworks)
        etPhone = view.findViewById(R.id.etPhone)
        etDesc = view.findViewById(R.id.etDesc)
        tvSpNetTitle = view.findViewById(R.id.tvSpNetTitle)
        btnNext = view.findViewById(R.id.btnSubmit)
        tvLandMark = view.findViewById(R.id.tvLandMark)
    }


    /**
     * For a content URI, the name comes from the DISPLAY_NAME column of the first row. For any
     * other URI, or when no row is returned, it falls back to the last path segment.
     */
    fun getFileName(uri: Uri): String? {
        var result: String? = null
        if (uri.getScheme().equals("content")) {
            val cursor = requireContext().contentResolver.query(uri, null, null, null, null)
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    // For a FileProvider URI, this column gives the temp file's own name, which
                    // lets the camera branch rebuild the file in the cache directory.
                    val columnIndex: Int = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)
                    result = cursor.getString(columnIndex)
                }
            } finally {
                cursor!!.close()
            }
        }
        if (result == null) {
            result = uri.getPath()
            // For example, "/a/b/pic.jpg" becomes "pic.jpg". A path without '/' gives -1 and is
            // kept whole.
            val cut: Int = result!!.lastIndexOf('/')
            if (cut != -1) {
                result = result.substring(cut + 1)
            }
        }
        return result
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            // The camera returns no data Intent because EXTRA_OUTPUT was set, so the stored
            // capturedImageUri is the only link to the photo. A cancelled camera leaves that file
            // empty and is skipped.
            if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
                val filepath = capturedImageUri
                filepath?.let {
                    try {
                        // Marks the camera as the source before the size check runs.
                        isfromCam = true
                        val uri =
                            Uri.parse("$filepath")
                        val fileName = getFileName(uri)
                        // Points at the cache file createImageFile made, using the name from
                        // getFileName, so the size check reads the bytes the camera actually
                        // wrote.
                        val file = File(
                            requireContext().externalCacheDir,
                            "$fileName"
                        )
                        // When the size check fails, imageAddress, imgName and the upload label
                        // keep their previous values.
                        if (AppUtils.isImageSizeValid(requireContext(), file)) {
                            // For camera shots the URI string itself, not a file path, is stored
                            // for submission.
                            imageAddress = "$capturedImageUri"
                            imgName = getFileName(capturedImageUri!!)
                            removeUpload(uploadImg)
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                        Toast.makeText(
                            requireContext(),
                            "${e.message}",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

            }
            // Handled separately from the camera branch. A cancelled chooser returns a result code
            // other than RESULT_OK and changes nothing.
            if (requestCode == SELECT_PICTURE) {
                if (resultCode == Activity.RESULT_OK) {
                    val filepath = data?.data
                    try {
                        isfromCam = false
                        // A missing data URI makes the !! throw, which the catch below prints and
                        // ignores.
                        val path = FileUtils(requireContext()).getPath((filepath)!!)
                        val file = File(path)
                        //call this method for image size validation
                        if (AppUtils.isImageSizeValid(requireContext(), file)) {
                            // The stored address comes from FileHelperNew, while the size check
                            // used the path from FileUtils.
                            imageAddress = FileHelperNew.getPath(requireActivity(), filepath)
                            // Appends the extension taken from imageAddress to the file name. For
                            // example, name "img_7" and an address ending in ".png" give
                            // "img_7.png". An address without a dot makes substring(-1) throw, and
                            // the catch handles it.
                            imgName = "${(file.name)}${imageAddress?.substring(imageAddress!!.lastIndexOf("."))}"
                            removeUpload(uploadImg)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("picker", "onActivityResult: $e")
        }
    }


    /**
     * Only forwards to super. No request code is inspected, and no camera or chooser is started
     * from here.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }


    /**
     * Uses ACTION_GET_CONTENT with EXTRA_LOCAL_ONLY, so only on-device content is offered. On
     * KitKat and later, EXTRA_MIME_TYPES limits the choice to images. Below KitKat, CSV and PDF
     * types are also listed.
     */
    private fun showFileChooser(code: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val mimeTypes =
                arrayOf(
                    "image/*"
                )
            val intent = Intent().putExtra(
                Intent.EXTRA_LOCAL_ONLY,
                true
            ).putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
                .setType("file/*").setAction(Intent.ACTION_GET_CONTENT)
            // The picked item's URI returns in data.data with the given request code.
            startActivityForResult(
                Intent.createChooser(intent, "Select a text file"),
                code
            )
        } else {
            val mimeTypes =
                arrayOf(
                    "text/csv",
                    "text/comma-separated-values",
                    "application/pdf",
                    "image/*"
                )
            val intent = Intent().putExtra(
                Intent.EXTRA_LOCAL_ONLY,
                true
            ).putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
                .setType("file/*").setAction(Intent.ACTION_GET_CONTENT)
            startActivityForResult(
                Intent.createChooser(intent, "Select file"),
                code
            )
        }
    }

    /**
     * Switches the upload control to its "picture chosen" look: the grey text shows imgName, with
     * a cross icon on the right.
     */
    private fun removeUpload(editText: AppCompatTextView?) {
        editText?.background = activity?.resources?.getDrawable(R.drawable.button_upload_remove)
        editText?.setTextColor(Color.parseColor("#666666"))
        editText?.text = imgName
        editText?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_cross, 0)
        // tapping the right-hand cross drawable clears the selected picture
        editText?.setOnTouchListener { v, event ->
            val DRAWABLE_RIGHT = 2
            if (event.action == MotionEvent.ACTION_UP) {
                // A release counts as a tap on the cross when its x lies within the icon's width
                // of the control's right edge. For example, with right at 600 and an icon 48 wide,
                // rawX must be 552 or more.
                if (event.rawX >= editText.right - editText.compoundDrawables[DRAWABLE_RIGHT].bounds.width()) {
                    showUploadView(editText)
                    // Only a tap on the cross is consumed. Other touches return false, so a normal
                    // tap still reaches the click listener that opens the bottom sheet.
                    return@setOnTouchListener true
                }
            }
            false
        }
    }

    /**
     * Restores the empty upload look. Clearing imageAddress means the next submit sends no
     * picture, while imgName and isfromCam keep their old values.
     */
    private fun showUploadView(editText: AppCompatTextView?) {
        imageAddress = null
        editText?.background = activity?.resources?.getDrawable(R.drawable.button_upload)
        editText?.setTextColor(Color.parseColor("#FFFFFF"))
        editText?.text = "Please add leakage picture."
        editText?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_camera, 0)
    }

    /**
     * Drives the shared progress dialog from the view model's loading flag.
     */
    private inner class LoadingObserver : Observer<Boolean> {
        override fun onChanged(isLoading: Boolean?) {

            // A null value is ignored and leaves the dialog as it is.
            if (isLoading == null) {
                return
            }

            // The dialog is created lazily on the first non-null value and reused afterwards.
            if (progress == null) {
                progress = CustomProgressDialogue(activity)
            }

            if (isLoading) {
                // The isShowing checks keep repeated true values from showing the dialog again,
                // and repeated false values from dismissing it twice.
                if (progress != null && !progress!!.isShowing) {
                    progress!!.show()
                }
            } else {
                if (progress != null && progress!!.isShowing) {
                    progress!!.dismiss()
                }
            }
        }
    }
}
