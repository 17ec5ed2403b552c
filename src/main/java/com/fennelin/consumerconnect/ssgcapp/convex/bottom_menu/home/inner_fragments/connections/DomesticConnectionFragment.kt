/*
 * Builds and validates a request form for a new domestic gas connection, then hands the collected
 * fields and attached documents to DomesticConnectionViewModel. After the view is inflated,
 * initViews binds the widgets and wires the listeners. apiCall then starts loadConnectionFields
 * and observes modelData, and handleAPIData turns that payload into spinners that each open on a
 * blank placeholder. The attachment slots live in imageAddressList, which the RecyclerView
 * adapter, selectImage and onActivityResult share; request codes 1000 + slot (camera) and 2000 +
 * slot (file picker) carry the slot index through the activity result. On Next,
 * readOutstandingSelection runs before submitForm, which checks fields in a fixed order, stops at
 * the first failure with an error dialog, and otherwise posts a parameter map whose result arrives
 * through submitDomesticConnectionForm.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.connections

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.SuccessMessageFragment
import com.fennelin.consumerconnect.ssgcapp.convex.base_classes.BaseFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.connections.Adapters.UploadDocumentAdapter
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.connections.models.DomesticConnectionSubmitModel
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.connections.models.DosmesticConnectionGetModel
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.connections.view_models.DomesticConnectionViewModel
import com.fennelin.consumerconnect.ssgcapp.convex.helper.CustomProgressDialogue
import com.fennelin.consumerconnect.ssgcapp.convex.helper.ErrorDialog
import com.fennelin.consumerconnect.ssgcapp.convex.helper.FileHelperNew
import com.fennelin.consumerconnect.ssgcapp.convex.helper.FrontEngine
import com.fennelin.consumerconnect.ssgcapp.convex.helper.GenericViewModelFactory
import com.fennelin.consumerconnect.ssgcapp.convex.helper.ImageLoadUtil
import com.fennelin.consumerconnect.ssgcapp.convex.helper.ImageUtil
import com.fennelin.consumerconnect.ssgcapp.convex.helper.LoggerSSGC
import com.fennelin.consumerconnect.ssgcapp.convex.helper.MyUtils

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class DomesticConnectionFragment : BaseFragment<DomesticConnectionViewModel>() {

    var tvCancel: AppCompatTextView? = null
    var ivBack: ImageView? = null
    var spZone: Spinner? = null
    var spSonOf: Spinner? = null
    var spNoOfGasMeter: Spinner? = null
    var spNoOfFloor: Spinner? = null
    var spNoOfUnits: Spinner? = null
    var spNoOfGasConnection: Spinner? = null
    var spPremisesType: Spinner? = null
    var spNetworks: Spinner? = null
    var etAmount: EditText? = null
    var etNearestMetrerNo: EditText? = null
    var etNearestCustomerNo: EditText? = null
    var etMobileNo: EditText? = null
    var etAddress: EditText? = null
    var etNameOfApplicant: EditText? = null
    var etFatherName: EditText? = null
    var etEmail: EditText? = null
    var etCNIC: EditText? = null
    private var radioGroup: RadioGroup? = null
    var rvImageUplaod: RecyclerView? = null
    var adapter: UploadDocumentAdapter? = null
    var addUpload: AppCompatTextView? = null
    var btnNext: Button? = null
    private var radioButton: RadioButton? = null
    var imageAddressList: MutableList<String>? = null
    var hAmount: AppCompatTextView? = null
    var tvSpZoneTitle: AppCompatTextView? = null
    var tvSpNoOfGasMeterTitle: AppCompatTextView? = null
    var tvSpNoOfFloorTitle: AppCompatTextView? = null
    var tvSpNoOfUnitsTitle: AppCompatTextView? = null
    var tvSpNoOfConnectionRequired: AppCompatTextView? = null
    var tvSpPremisesTypeTitle: AppCompatTextView? = null
    var tvSpSonOfTitle: AppCompatTextView? = null
    var tvSpNetworksTitle: AppCompatTextView? = null
    /**
     * Text of the checked outstanding radio button, set only by readOutstandingSelection. It stays
     * empty until a button is checked, and it keeps its last value when a later read finds no
     * checked button.
     */
    var outStandingSelected: String = ""
    var TAG: String = "DomesticConnectionFragment"


    override fun createViewModel(): DomesticConnectionViewModel {
        // Create the ViewModel with the necessary dependencies
        return ViewModelProvider(this, GenericViewModelFactory(
            DomesticConnectionViewModel(requireActivity())
        )).get(DomesticConnectionViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.menu_home_connection_domestic_fragment, container, false)
    }

    /**
     * initViews has to run before apiCall, because handleAPIData writes adapters into the spinner
     * fields that initViews assigns. The back arrow and Cancel both only delegate to the
     * activity's back handling.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        apiCall()
        ivBack?.setOnClickListener {
            activity?.onBackPressed()
        }
        tvCancel?.setOnClickListener {
            activity?.onBackPressed()
        }
    }

    private fun initViews(view: View) {
        ivBack = view.findViewById(R.id.ivBack)
        tvCancel = view.findViewById(R.id.tvCancel)
        etAmount = view.findViewById(R.id.etAmount)
        hAmount = view.findViewById(R.id.hAmount)
        etNearestCustomerNo = view.findViewById(R.id.etNearestCustomerNo)
        etNameOfApplicant = view.findViewById(R.id.etNameOfApplicant)
        etFatherName = view.findViewById(R.id.etFatherName)
        etAddress = view.findViewById(R.id.etAddress)
        etEmail = view.findViewById(R.id.etEmail)
        etMobileNo = view.findViewById(R.id.etMobileNo)
        etCNIC = view.findViewById(R.id.etCNIC)
        etNearestMetrerNo = view.findViewById(R.id.etNearestMetrerNo)
        spZone = view.findViewById(R.id.spZone)
        spNoOfGasMeter = view.findViewById(R.id.spNoOfGasMeter)
        spNoOfFloor = view.findViewById(R.id.spNoOfFloor)
        spNoOfUnits = view.findViewById(R.id.spNoOfUnits)
        spNoOfGasConnection = view.findViewById(R.id.spNoOfGasConnection)
        spPremisesType = view.findViewById(R.id.spPremisesType)
        spSonOf = view.findViewById(R.id.spSonOf)
        spNetworks = view.findViewById(R.id.spNetworks)
        tvSpZoneTitle = view.findViewById(R.id.tvSpZoneTitle)
        tvSpNoOfGasMeterTitle = view.findViewById(R.id.tvSpNoOfGasMeterTitle)
        tvSpNoOfFloorTitle = view.findViewById(R.id.tvSpNoOfFloorTitle)
        tvSpNoOfUnitsTitle = view.findViewById(R.id.tvSpNoOfUnitsTitle)
        tvSpPremisesTypeTitle = view.findViewById(R.id.tvSpPremisesTypeTitle)
        tvSpSonOfTitle = view.findViewById(R.id.tvSpSonOfTitle)
        tvSpNetworksTitle = view.findViewById(R.id.tvSpNetworksTitle)
        tvSpNoOfConnectionRequired = view.findViewById(R.id.tvSpNoOfConnectionRequired)
        // Created before the adapter below so that the add button, the adapter and the
        // activity-result code all work on one list.
        imageAddressList = ArrayList()
        radioGroup = view.findViewById<RadioGroup>(R.id.radioGroup1)
        addUpload = view.findViewById<AppCompatTextView>(R.id.addUpload)
        btnNext = view.findViewById<Button>(R.id.btnNext)

        // Handles the submit result. Success needs error equal to "no" (any case) and status true;
        // the success screen appends the server message to a fixed sentence.
        viewModel?.submitDomesticConnectionForm?.observe(viewLifecycleOwner, { model ->
            try {
                // String?.equals is null-safe, so a null model or a null error compares false and
                // goes to the error dialog, whose text is then "null". An error of "no" with
                // status not true shows nothing at all.
                if (model?.error.equals("no", ignoreCase = true)) {
                    if (model?.status == true) {
                        SuccessMessageFragment.showSuccessMenu(
                            requireActivity(),
                            R.drawable.ic_app_submited,
                            "New Gas Connection",
                            "Application Submitted",
                            "Your application for New Domestic Gas Connection has been submitted successfully. " + model?.message
                        )
                    }
                } else {
                    ErrorDialog.showErrorDialog(
                        requireActivity(),
                        model?.message.toString()
                    )
                }
                // Any exception thrown while showing the result is swallowed by the empty catch.
                LoggerSSGC.printObjectLog("----", model?.data)
            } catch (_: Exception) {
            }
        })

        // Checking the button at index 0 hides the amount field and its header, and any other
        // index shows them. The hidden text is still read and sent by submitForm.
        radioGroup?.setOnCheckedChangeListener { group, checkedId ->
            if (group.indexOfChild(group.findViewById<RadioButton>(checkedId)) == 0) {
                etAmount?.visibility = View.GONE
                hAmount?.visibility = View.GONE
            } else {
                etAmount?.visibility = View.VISIBLE
                hAmount?.visibility = View.VISIBLE
            }
        }
        // The radio choice is read at click time so that submitForm validates and sends the
        // current selection.
        btnNext?.setOnClickListener {
            readOutstandingSelection(view)
            submitForm()
        }
        rvImageUplaod = view.findViewById<RecyclerView>(R.id.rv_image_upload)
        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        rvImageUplaod?.layoutManager = layoutManager
        rvImageUplaod?.isNestedScrollingEnabled = false
        // One empty slot exists from the start, so the list shows a single upload row before the
        // user adds more.
        imageAddressList?.add("empty")
        addUpload?.setOnClickListener {
            // Caps the list at 10 entries. This keeps slot indexes at 0..9, so selectImage's
            // request codes stay within the 1000..1009 and 2000..2009 ranges that onActivityResult
            // accepts.
            if (imageAddressList!!.size < 10) {
                imageAddressList?.add("empty")
                adapter?.notifyDataSetChanged()
            } else {
                Toast.makeText(activity, "Limit exceed", Toast.LENGTH_SHORT).show()
            }
        }
        adapter =
            UploadDocumentAdapter(
                activity,
                imageAddressList
            )
        rvImageUplaod?.adapter = adapter
        // Row callbacks receive the adapter position, which doubles as the slot index in
        // imageAddressList.
        adapter?.setOnItemClick1(object : UploadDocumentAdapter.OnItemClick {
            override fun onAddItem(position: Int) {
                selectImage(position)
            }

            override fun onRemoveItem(position: Int) {
                // Removal resets the slot to "empty" instead of deleting it, so the indexes of
                // later slots and any pending request codes still line up.
                imageAddressList?.set(position, "empty")
                adapter?.notifyDataSetChanged()
            }
        })
    }


    /**
     * Registers the loading observer, starts loadConnectionFields, then observes modelData. A null
     * model is ignored. Any exception from handleAPIData, such as a missing list hitting !!, is
     * dropped, and the spinners after that point keep no adapter.
     */
    fun apiCall() {
        try {
            viewModel?.loadingStatus?.observe(viewLifecycleOwner, LoadingObserver())
            viewModel?.loadConnectionFields()
            viewModel?.modelData?.observe(viewLifecycleOwner, { model ->
                if (model != null) {
                    try {
                        handleAPIData(model)
                    } catch (e: Exception) {
                    }
                }
            })
        } catch (e: Exception) {
            LoggerSSGC.printErrorLog(TAG, "$e")
        }
    }

    /**
     * Fills every spinner from the loaded model. The lists come from the model itself and are
     * changed in place by the placeholder inserts.
     */
    fun handleAPIData(model: DosmesticConnectionGetModel) {
        val data = model.data
        // A placeholder with id "-1" and a blank name goes to index 0, so the spinner opens on it
        // and submitForm detects "no zone chosen" by that id.
        val zones: MutableList<DosmesticConnectionGetModel.Zone> = data!!.zones!!
        zones.add(0, DosmesticConnectionGetModel.Zone().apply {
            id = "-1"
            name = ""
        })
        val adapter = ArrayAdapter(
            requireActivity(),
            android.R.layout.simple_spinner_dropdown_item,
            zones
        )
        // The background image comes from data.image. A null value reaches the loader as the text
        // "null".
        ImageLoadUtil.loadImageNotFit(
            data?.image.toString(),
            requireView().findViewById(R.id.ivImageBcg)
        )
        spZone?.adapter = adapter

        // Position 0 is the placeholder, so the title text is visible only while no real zone is
        // chosen.
        spZone?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                if (position == 0) {
                    tvSpZoneTitle?.visibility = View.VISIBLE
                } else {
                    tvSpZoneTitle?.visibility = View.GONE
                }
            }

            override fun onNothingSelected(parentView: AdapterView<*>?) {
            }
        }

        val relations: MutableList<DosmesticConnectionGetModel.Relations> =
            data!!.relations!!
        // Same placeholder scheme as zones: submitForm rejects the relation while its id is "-1".
        relations.add(0, DosmesticConnectionGetModel.Relations().apply {
            id = "-1"
            name = ""
        })
        val relationAdapter = ArrayAdapter(
            requireActivity(),
            android.R.layout.simple_spinner_dropdown_item,
            relations
        )
        spSonOf?.adapter = relationAdapter
        spSonOf?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                if (position == 0) {
                    tvSpSonOfTitle?.visibility = View.VISIBLE
                } else {
                    tvSpSonOfTitle?.visibility = View.GONE
                }
                // A relation named "wife of" (any case) relabels the next field as husband name
                // and changes its hint. Every other choice, the placeholder included, restores the
                // father-name label and hint.
                if (relations.get(position).name.equals("wife of", ignoreCase = true)) {
                    requireView().findViewById<AppCompatTextView>(R.id.labelFatherName).text =
                        activity?.resources?.getString(R.string.husband_name).toString()
                    etFatherName?.hint = "Enter Husband Name"
                } else {
                    etFatherName?.hint = "Enter Father Name"
                    requireView().findViewById<AppCompatTextView>(R.id.labelFatherName).text =
                        activity?.resources?.getString(R.string.father_name).toString()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // The remaining lists are plain strings handed to settingSpinners, which prepends a blank
        // entry to each.
        val numberofmeters: MutableList<String> =
            data!!.numberOfGasMeters!!
        settingSpinners(spNoOfGasMeter, numberofmeters, tvSpNoOfGasMeterTitle)

        val numberOfFloors: MutableList<String> =
            data!!.numberOfFloors!!
        settingSpinners(spNoOfFloor, numberOfFloors, tvSpNoOfFloorTitle)

        val numberOfUnits: MutableList<String> =
            data!!.numberOfUnits!!
        settingSpinners(spNoOfUnits, numberOfUnits, tvSpNoOfUnitsTitle)

        val numberOfGasConnectionsRequired: MutableList<String> =
            data!!.numberOfGasConnectionsRequired!!
        settingSpinners(
            spNoOfGasConnection,
            numberOfGasConnectionsRequired,
            tvSpNoOfConnectionRequired
        )


        val numberOfPremisesTypes: MutableList<String> =
            data!!.premisesTypes!!
        settingSpinners(spPremisesType, numberOfPremisesTypes, tvSpPremisesTypeTitle)

        val telcos: MutableList<String> = data!!.telcos!!
        settingSpinners(spNetworks, telcos, tvSpNetworksTitle)


        // The plot-size spinner and its title have no fields. They are looked up from the root
        // view here and again in submitForm.
        val plotsize: MutableList<String> = data.plotsize!!
        settingSpinners(
            requireView().findViewById<Spinner>(R.id.spPlotSize),
            plotsize,
            requireView().findViewById<AppCompatTextView>(R.id.tvPlotSize)
        )
    }

    /**
     * Prepends "" to the list it is given and changes that list in place, so position 0 is blank
     * and selectedItem.toString() is "" until the user picks. For example, ["1","2"] becomes
     * ["","1","2"]; choosing position 2 yields "2" and hides tv, while position 0 shows it again.
     */
    fun settingSpinners(sp: Spinner?, data: MutableList<String>, tv: AppCompatTextView?) {
        data.add(0, "")
        if (data.size > 0) {
            sp?.adapter = ArrayAdapter(
                requireActivity(),
                com.fennelin.consumerconnect.ssgcapp.R.layout.simple_list_item_light, data
            )
            sp?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    if (position == 0) {
                        tv?.visibility = View.VISIBLE
                    } else {
                        tv?.visibility = View.GONE
                    }
                }

                override fun onNothingSelected(parentView: AdapterView<*>?) {
                }
            }
        } else {
            tv?.visibility = View.VISIBLE
        }
    }

    /**
     * Shows or hides the progress dialog from the view model's loading flag. A null status is
     * ignored.
     */
    private inner class LoadingObserver : Observer<Boolean?> {
        override fun onChanged(status: Boolean?) {
            if (status == null) {
                return
            }
            // The dialog is created on the first non-null status and reused after that. The
            // isShowing checks keep show and dismiss from being called twice.
            if (progress == null) {
                progress = CustomProgressDialogue(activity)
            }
            if (status) {
                if (progress!!.isShowing == false) {
                    progress!!.show()
                }
            } else {
                if (progress!!.isShowing == true) {
                    progress!!.dismiss()
                }
            }
        }
    }

    /**
     * checkedRadioButtonId is -1 when nothing is checked, and findViewById(-1) finds no view. In
     * that case outStandingSelected keeps its previous value, which is empty on first use.
     */
    fun readOutstandingSelection(view: View) {
        radioButton = radioGroup?.let { view.findViewById(it.checkedRadioButtonId) }
        if (radioButton != null) {
            outStandingSelected = radioButton?.text.toString()
        }
    }

    /**
     * Reads every field first, then validates, then builds the request. It returns early without
     * calling the view model on the first failed check.
     */
    fun submitForm() {
        // The casts depend on handleAPIData having installed Zone and Relations adapters. If the
        // model never loaded, selectedItem is null and the cast throws.
        val selectedZone = spZone!!.selectedItem as DosmesticConnectionGetModel.Zone
        // This holds the selected zone's id. It is sent as `zone_id`.
        val zoneId: String = selectedZone.id.toString()
        val zoneName = selectedZone.name.toString()
        LoggerSSGC.printErrorLog("SelecetdItems", "$zoneId $zoneName")
        val selectedRelations = spSonOf!!.selectedItem as DosmesticConnectionGetModel.Relations
        val selectedRelation = selectedRelations.id.toString()
        val selectedRelationName = selectedRelations.name.toString()
        // The relation value sent to the server joins the relation name and the name field. For
        // example, relation "Wife of" with field "X" gives "Wife of X".
        val selectedRelationNameToSend = "${selectedRelations.name.toString()} ${etFatherName?.text}"
        LoggerSSGC.printErrorLog("SelecetdItems", "$selectedRelation $selectedRelationName")
        val Selectedgasmeters = spNoOfGasMeter!!.selectedItem.toString()
        val selectedFloor = spNoOfFloor!!.selectedItem.toString()
        val numberOfUnits = spNoOfUnits!!.selectedItem.toString()
        val Premisestype = spPremisesType!!.selectedItem.toString()
        val numberOfGasConnectionsReq = spNoOfGasConnection!!.selectedItem.toString()
        val spNetworkstype = spNetworks!!.selectedItem.toString()
        val amount = etAmount?.text.toString()
        val nearestmeter = etNearestMetrerNo?.text.toString()
        val nearcustomerno = etNearestCustomerNo?.text.toString()
        val plotsize = requireView().findViewById<Spinner>(R.id.spPlotSize).selectedItem.toString()
        val mobileno = etMobileNo?.text.toString()
        val address = etAddress?.text.toString()
        val applicantName = etNameOfApplicant?.text.toString()
        val email = etEmail?.text.toString()
        val cNic = etCNIC?.text.toString()
        val currentDate = Date()

// Specify the desired format, e.g., "yyyy-MM-dd"
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")

// Format the current date
        val formattedDate = dateFormat.format(currentDate)
        val list = imageAddressList
        var isDocumentEmpty = false
        for (image in list!!) {
            if (image == "empty") {
                isDocumentEmpty = true
            }
        }
        // Checks run in this order, and only the first failing one shows its message. Empty
        // spinner selections are the blank index-0 entries inserted by settingSpinners.
        if (zoneId.equals("-1", true)) {
            ErrorDialog.showErrorDialog(requireActivity(), "Please select zone")
            return
        } else if (selectedRelation.equals("-1", true)) {
            ErrorDialog.showErrorDialog(requireActivity(), "Please select relation")
            return
        } else if (MyUtils.isNullOrEmpty(Selectedgasmeters)) {
            ErrorDialog.showErrorDialog(requireActivity(), "Please select no of gas meter")
            return
        } else if (MyUtils.isNullOrEmpty(selectedFloor)) {
            ErrorDialog.showErrorDialog(requireActivity(), "Please select no of floors")
            return
        } else if (MyUtils.isNullOrEmpty(numberOfUnits)) {
            ErrorDialog.showErrorDialog(requireActivity(), "Please select no of units/kitchens")
            return
        } else if (MyUtils.isNullOrEmpty(numberOfGasConnectionsReq)) {
            ErrorDialog.showErrorDialog(
                requireActivity(),
                "Please select no of gas connection required"
            )
            return
        } else if (MyUtils.isNullOrEmpty(Premisestype)) {
            ErrorDialog.showErrorDialog(requireActivity(), "Please select premises type")
            return
        } else if (MyUtils.isNullOrEmpty(spNetworkstype)) {
            ErrorDialog.showErrorDialog(requireActivity(), "Please select network")
            return
        } else if (MyUtils.isNullOrEmpty(nearcustomerno)) {
            ErrorDialog.showErrorDialog(requireActivity(), "Please enter nearest customer number")
            return
        } else if (MyUtils.isNullOrEmpty(nearestmeter)) {
            ErrorDialog.showErrorDialog(requireActivity(), "Please enter nearest meter number")
            return
        } else if (MyUtils.isNullOrEmpty(plotsize)) {
            ErrorDialog.showErrorDialog(requireActivity(), "Please enter plot size")
            return
        } else if (MyUtils.isNullOrEmpty(applicantName)) {
            ErrorDialog.showErrorDialog(requireActivity(), "Please enter applicant name")
            return
        } else if (MyUtils.isNullOrEmpty(etFatherName?.text.toString())) {
            ErrorDialog.showErrorDialog(requireActivity(), "Please enter relation")
            return
        } else if (MyUtils.isNullOrEmpty(address)) {
            ErrorDialog.showErrorDialog(requireActivity(), "Please enter address")
            return
        } else if (MyUtils.isNullOrEmpty(cNic)) {
            ErrorDialog.showErrorDialog(requireActivity(), "Please enter cnic number")
            return
        } else if (MyUtils.isNullOrEmpty(outStandingSelected)) {
            ErrorDialog.showErrorDialog(requireActivity(), "Please select outstanding yes/no")
            return
        } else if (MyUtils.isNullOrEmpty(amount) && outStandingSelected
                .equals("Yes", ignoreCase = true)
        ) {
            ErrorDialog.showErrorDialog(requireActivity(), "Please enter Amount")
            return
        } else if (!MyUtils.isValidEmail(email.trim())) {
            ErrorDialog.showErrorDialog(requireActivity(), "Please enter email")
            return
        } else if (etCNIC?.text?.length != 13) {
            ErrorDialog.showErrorDialog(
                requireActivity(),
                "CNIC number should not be less than 13 digits!"
            )
            return
        } else if (nearcustomerno.length != 10) {
            ErrorDialog.showErrorDialog(
                requireActivity(),
                "Customer number should not be less than 10 digits!"
            )
            return
        } else if (mobileno.length != 10) {
            ErrorDialog.showErrorDialog(
                requireActivity(),
                "Mobile number should not be less than 10 digits!"
            )
            return
        }
        // Request fields keyed by the names the view model forwards. Spinner values are sent as
        // their displayed text; zone is sent by id.
        val param = HashMap<String, String>()
        // String concatenation turns a missing user, data or customerId into the text "null"
        // instead of failing.
        param["customer_id"] = "" + FrontEngine.getInstance()?.getUser(activity)?.data?.customerId
        param["application_date"] = formattedDate
        param["customer_no"] = nearcustomerno
        param["meter_no"] = nearestmeter
        param["no_of_gas_meters_already_installed"] = Selectedgasmeters
        param["no_of_floors"] = selectedFloor
        param["no_of_units"] = numberOfUnits
        param["no_gas_con_req"] = numberOfGasConnectionsReq
        param["premises_type"] = Premisestype
        param["plot_size"] = plotsize
        param["applicant_name"] = applicantName
        param["relation"] = selectedRelationNameToSend
        param["address"] = address
        param["email"] = email.trim()
        param["telco"] = spNetworkstype
        // A fixed country code is sent beside the 10-character contact number.
        param["c_code"] = "+92"
        param["contact"] = mobileno
        param["cnic_no"] = cNic
        param["outstanding"] = outStandingSelected
        param["upload_type"] = "web"
        param["zone_id"] = zoneId
        // The whole slot list goes along, including any entries still set to "empty".
        viewModel?.addDomesticConnectionNew(param, imageAddressList)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Camera results use code 1000 + slot. For example, 1003 % 1000 = 3 replaces slot 3. All
        // 10 slots are matched, and the photo is the bitmap from the "data" extra, saved under
        // a timestamp name.
        if (requestCode in 1000..1009 && resultCode == Activity.RESULT_OK) {
            val image = System.currentTimeMillis().toString() + ".png"

            val photo = data?.extras?.get("data") as Bitmap?
            val path = if (photo != null) ImageUtil.saveToInternalStorage(activity, image, photo) else null
            val imagePath = path.toString() + "/" + image
            // removeAt followed by add at the same index overwrites the entry in place, leaving
            // the list size and the other slots untouched.
            imageAddressList?.removeAt(requestCode % 1000)
            imageAddressList?.add(requestCode % 1000, "$image;$imagePath")
            adapter?.notifyDataSetChanged()
        }
        // Picker results use 2000 + slot, so 2004 % 2000 = 4 replaces slot 4. The stored name is
        // the last segment of the returned Uri's path plus the extension cut from the resolved
        // path, e.g. ".jpg" from a path ending in "photo.jpg".
        if (requestCode in 2000..2009 && resultCode == Activity.RESULT_OK) {
            val uri = data?.data
            try {
                val path = uri?.let { FileHelperNew.getPath(requireActivity(), it) }
                var filename = File(uri!!.path).name
                // lastIndexOf returns -1 when the resolved path has no dot, or when it is null and
                // prints as "null". substring(-1) then throws, the catch prints the trace, and the
                // slot keeps its old value.
                val ext = path.toString().substring(path.toString().lastIndexOf("."))
                filename += ext
                imageAddressList?.removeAt(requestCode % 2000)
                imageAddressList?.add(requestCode % 2000, "$filename;$path")
                adapter?.notifyDataSetChanged()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Only forwards to super. A grant under request code 22 or 26 does not start the camera or
     * picker by itself, so the user has to choose the option again.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Opens a content picker whose result comes back under the given code, which selectImage sets
     * to 2000 + slot.
     */
    private fun showFileChooser(code: Int) {
        var chooseFile: Intent?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val mimeTypes = arrayOf(
                "image/*"
            )
            chooseFile = Intent()
                .putExtra(Intent.EXTRA_LOCAL_ONLY, true)
                .putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
                .setType("file/*")
                .setAction(Intent.ACTION_GET_CONTENT)
            startActivityForResult(
                Intent.createChooser(chooseFile, "Select a text file"),
                code
            )
        } else {
            val mimeTypes = arrayOf(
                "text/csv",
                "text/comma-separated-values",
                "application/pdf",
                "image/*"
            )
            chooseFile = Intent()
                .putExtra(Intent.EXTRA_LOCAL_ONLY, true)
                .putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
                .setType("file/*")
                .setAction(Intent.ACTION_GET_CONTENT)
            startActivityForResult(
                Intent.createChooser(chooseFile, "Select file"),
                code
            )
        }
    }

    /**
     * Shows a bottom sheet offering camera or file upload for one slot. The slot index is added to
     * 1000 or 2000 to form the request code.
     */
    private fun selectImage(position: Int) {
        val view: View =
            layoutInflater.inflate(R.layout.upload_options_bottom_sheet, null)

        val rlTakePic = view.findViewById<RelativeLayout>(R.id.rlTakePic)
        val rlUploadPic = view.findViewById<RelativeLayout>(R.id.rlUploadPic)

        val dialog = BottomSheetDialog(requireActivity(), R.style.BottomSheetDialog)
        dialog.setContentView(view)
        dialog.show()
        rlTakePic.setOnClickListener {
            // Without CAMERA permission this only requests it; otherwise it launches image
            // capture, whose small bitmap comes back in the "data" extra.
            if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(arrayOf(Manifest.permission.CAMERA), 22)
            } else {
                startActivityForResult(
                    Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE),
                    1000 + position
                )
            }
            dialog.dismiss()
        }
        rlUploadPic.setOnClickListener {
            // The file picker opens only if READ_EXTERNAL_STORAGE is already granted; otherwise
            // this only requests that permission.
            if (ContextCompat.checkSelfPermission(
                    requireActivity(),
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
                == PackageManager.PERMISSION_GRANTED
            ) {
                showFileChooser(2000 + position)
            } else {
                requestPermissions(
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                    26
                )
            }
            // The sheet closes after either outcome, whether a permission was requested or an
            // activity was started.
            dialog.dismiss()
        }
        val tvCancelUpload: AppCompatTextView = view.findViewById(R.id.tvCancelUpload)
        tvCancelUpload.setOnClickListener { dialog.dismiss() }
    }

    companion object {
        /**
         * Takes no arguments, because the fragment loads everything it needs itself in
         * onViewCreated.
         */
        fun newInstance(): DomesticConnectionFragment {
            return DomesticConnectionFragment()
        }
    }
}
