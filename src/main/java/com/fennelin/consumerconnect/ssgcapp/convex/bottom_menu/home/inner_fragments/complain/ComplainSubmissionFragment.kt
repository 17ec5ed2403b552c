/*
 * This screen lets a user lodge a complaint. It asks ComplainViewModel for complaint types and
 * telecom networks and fills two spinners, each with a blank entry at position 0. Choosing a type
 * loads its sub-types into a third spinner, or into two image-backed radio options when the type
 * is named "Gas leakage". The chosen type and sub-type are kept in fields, and the Next handler
 * reads them after checking the form in a fixed order, then sends one HashMap to
 * loadComplainSubmission. The submit, loading, type and telco results all come back through
 * LiveData observers that are registered in onViewCreated against viewLifecycleOwner.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.complain

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.Spinner

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.SuccessMessageFragment
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.base_classes.BaseFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.MenuActivity
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.complain.models.ComplainTypeModel
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.complain.view_model.ComplainViewModel
import com.fennelin.consumerconnect.ssgcapp.convex.helper.ComplainDialog
import com.fennelin.consumerconnect.ssgcapp.convex.helper.CustomProgressDialogue
import com.fennelin.consumerconnect.ssgcapp.convex.helper.ErrorDialog
import com.fennelin.consumerconnect.ssgcapp.convex.helper.FrontEngine
import com.fennelin.consumerconnect.ssgcapp.convex.helper.GenericViewModelFactory
import com.fennelin.consumerconnect.ssgcapp.convex.helper.ImageLoadUtil
import com.fennelin.consumerconnect.ssgcapp.convex.helper.LoggerSSGC
import com.fennelin.consumerconnect.ssgcapp.convex.helper.MyUtils

/**
 * Its views and ViewModel link together only in onViewCreated, so each listener and observer works
 * only while the view exists.
 */
class ComplainSubmissionFragment : BaseFragment<ComplainViewModel>() {

    /**
     * Complaint types in server order; the type spinner has a blank entry first, so spinner
     * position p maps to data[p - 1].
     */
    var data : MutableList<ComplainTypeModel.Data> ? =null
    /**
     * Sub-types from the latest sub-type result, offset the same way as data by the blank entry at
     * position 0.
     */
    var data1:  MutableList<ComplainTypeModel.Data>?=null
    /**
     * Network names with "" inserted at index 0; autoSelectTelecomNetWork finds positions by name
     * in this list, and the Next handler reads the selected string from it.
     */
    var telecomdata :MutableList<String>?= null
    /**
     * The type chosen in the type spinner; the sub-type observer compares its name, ignoring case,
     * with "Gas leakage" to choose the radio layout.
     */
    private var item: ComplainTypeModel.Data?=null
    private val orange = Color.rgb(255, 165, 0)
    /**
     * The first two sub-types from the gas leakage result; their ids are sent to
     * loadComplainSubTypes when the matching image or radio is picked.
     */
    private var radioOneData: ComplainTypeModel.Data?=null
    private var radioTwoData: ComplainTypeModel.Data?=null
    /**
     * One instance of each drawable serves both image containers: gd1 draws the orange border of
     * the picked option, and gd2 draws the white border of the other. Changing a stroke changes
     * every view that uses that drawable.
     */
    private val gd1 = GradientDrawable()
    private val gd2 = GradientDrawable()
    /**
     * The Next handler reads these two fields to pick the id it sends; the spinner listeners set
     * them.
     */
    private var currentlySelectedComplainType: ComplainTypeModel.Data?=null
    private var currentlySelectedComplainSubType: ComplainTypeModel.Data?=null
    /**
     * Becomes true after a radio option is picked, so the next sub-type result goes into the
     * spinner and does not overwrite the radio labels; each type selection resets it to false.
     */
    private var radioButtonClicked = false
    /**
     * Set in onCreateView so the click handler, the observers and autoSelectTelecomNetWork can
     * reach the spinners without looking them up again.
     */
    var spComplainTypes: Spinner? = null
    var spTeleNetworks: Spinner? = null

   /**
    * ViewModelProvider calls the factory only when no ComplainViewModel is stored for this
    * fragment yet; otherwise it returns the stored one, and the model built here goes unused.
    */
   override fun createViewModel(): ComplainViewModel {
       val model = ComplainViewModel(requireActivity())
       val factory = GenericViewModelFactory(model)
       return ViewModelProvider(this, factory).get(ComplainViewModel::class.java)
   }

   override fun onCreate(savedInstanceState: Bundle?) {
       super.onCreate(savedInstanceState)

   }

   override fun onCreateView(
       inflater: LayoutInflater, container: ViewGroup?,
       savedInstanceState: Bundle?
   ): View? {

       val view = inflater.inflate(R.layout.menu_home_complaint_submission, container, false)
        spComplainTypes = view.findViewById(R.id.spComplainTypes)
        spTeleNetworks = view.findViewById(R.id.spTeleNetworks)
       return  view
   }

   override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
       super.onViewCreated(view, savedInstanceState)
        // Both borders are 2 pixels wide; gd1 is orange for the picked option and gd2 is white for
        // the other.
        gd1.setStroke(2, orange)
        gd2.setStroke(2, Color.WHITE)
       val tvComplainHistory = requireView().findViewById<AppCompatTextView>(R.id.tvComplainHistory)
       // Opens the history screen through MenuActivity.addFragment with an empty Bundle; the cast
       // needs the host activity to be a MenuActivity.
       tvComplainHistory!!.setOnClickListener {
           (this.activity as MenuActivity).addFragment(ComplainHistoryFragment.newInstance(), Bundle())

       }

       // The checks run in order: type, landmark, network, phone, description. Only the first one
       // that fails shows its error and stops the submit, and position 0 in either spinner means
       // the blank entry.
       requireView().findViewById<AppCompatButton>(R.id.btnNext)!!.setOnClickListener {
           // Check if the "Complain Type" spinner is selected
           if (spComplainTypes!!.selectedItemPosition == 0) {
               // Show an error dialog if the spinner is not selected
               ErrorDialog.showErrorDialog(requireActivity(), "Please select complain type")
               return@setOnClickListener
           }
           val etLandMark = requireView().findViewById<EditText>(R.id.etLandMark)
           if (MyUtils.isNullOrEmpty(etLandMark.text.toString())) {
               // Show an error dialog if the land mark is empty
               ErrorDialog.showErrorDialog(requireActivity(), "Please insert land mark")
               return@setOnClickListener
           }
           if (spTeleNetworks!!.selectedItemPosition == 0) {
               // Show an error dialog if the spinner is not selected
               ErrorDialog.showErrorDialog(requireActivity(), "Please select network")
               return@setOnClickListener
           }

           // The phone text must be exactly 10 characters: "3001234567" passes, but "03001234567"
           // has 11 and fails.
           if (MyUtils.isNullOrEmpty(requireView().findViewById<EditText>(R.id.etPhone).text.toString()) || requireView().findViewById<EditText>(
                   R.id.etPhone
               ).text.length != 10
           ) {
               // Show an error dialog if the phone number is null, empty, or not 10 digits long
               ErrorDialog.showErrorDialog(requireActivity(), "Please insert valid phone number")
               return@setOnClickListener
           }
           val etDesc = requireView().findViewById<EditText>(R.id.etDesc)
           if (MyUtils.isNullOrEmpty(etDesc.text.toString())) {
               // Show an error dialog if the description is empty
               ErrorDialog.showErrorDialog(requireActivity(), "Please insert description")
               return@setOnClickListener
           }
           val hasMap = HashMap<String, String>()
                    // A sub-type chosen under the current type is sent. Otherwise (no sub-types,
                    // or the blank entry) the type id is sent.
                    if (currentlySelectedComplainSubType != null) {
                hasMap["id"] = "" + currentlySelectedComplainSubType?.id

           } else {
               hasMap["id"] = "" + currentlySelectedComplainType?.id
           }

           // customer_number is added only when the stored preference is non-null; every other key
           // is always present.
           val customerNumber = ConfigurationPref(requireActivity()).selectedCustomerNumber
           if (customerNumber!=null){
               hasMap["customer_number"] = customerNumber
           }
           hasMap["landmark"] = requireView().findViewById<EditText>(R.id.etLandMark).text.toString()
           // selectedItem is a String because the network adapter is backed by telecomdata.
           hasMap["telco"] = spTeleNetworks!!.selectedItem as String
           hasMap["c_code"] = "+92"
           hasMap["mobile_number"] = requireView().findViewById<EditText>(R.id.etPhone).text.toString()
           hasMap["description"] = requireView().findViewById<EditText>(R.id.etDesc).text.toString()
           // Adding a null to "" in Kotlin gives the text "null", so if any link in this chain is
           // null, that text is what gets sent.
           hasMap["customer_id"] = ""+ FrontEngine.getInstance()?.getUser(activity)?.data?.customerId

           // Submitting returns nothing here; the result arrives through the getComplainSubmitData
           // observer below.
           viewModel?.loadComplainSubmission(hasMap)

       }


       // A code of 200 opens the success screen with the server message; any other code, or a null
       // model, shows ComplainDialog with the message instead.
       viewModel?.getComplainSubmitData()?.observe(viewLifecycleOwner,
           androidx.lifecycle.Observer { lodgeComplainModel ->
               try {
                   if (lodgeComplainModel?.code == 200) {
                       SuccessMessageFragment.showSuccessMenu(
                           requireActivity(),
                           R.drawable.ic_comlain_success,
                           "Lodge Complaint",
                           "Complaint Submitted",
                           "" + lodgeComplainModel?.message
                       )
                   } else {
                       ComplainDialog.showErrorDialog(
                           requireActivity(),
                           lodgeComplainModel?.message
                       )
                   }
               } catch (e: Exception) {
               }
           })

        requireView().findViewById<ImageView>(R.id.ivBack)?.setOnClickListener {
            requireActivity().onBackPressed()
        }

       // The load starts before the observer is added; LiveData gives its newest value to an
       // observer once it becomes active, so an early result is still delivered.
       viewModel?.loadTelcos()
       viewModel?.telcos?.observe(viewLifecycleOwner, androidx.lifecycle.Observer { telcosModel ->

           try {

               // Inserting "" at index 0 lines the list up with the spinner's blank entry.
               telecomdata = telcosModel.data as MutableList<String>
               telecomdata!!.add(0,"")
                   if (telecomdata!!.size > 0){
                       spTeleNetworks!!.adapter= ArrayAdapter(requireActivity(), R.layout.simple_list_item_light, telecomdata!!)
                       // The listener is added after the adapter, so the spinner's first selection
                       // event already sees the network list.
                       setSpNetworks()

                       // The stored mobile number fills the phone field, and its first two
                       // characters drive the network pre-selection.
                       var userNumer = FrontEngine.getInstance()?.getUser(activity)?.data?.mobileNumber

                       requireView().findViewById<EditText>(R.id.etPhone).setText(userNumer)
                       autoSelectTelecomNetWork("$userNumer")
                       Log.e("UserNumer"," $userNumer")
                       }
                   else
                   {
                       requireView().findViewById<AppCompatTextView>(R.id.tvSpNetTitle)!!.visibility = View.VISIBLE
                   }
               }
           catch (e :Exception)
           {
           }

       })

       // A tap on either image container checks its radio and unchecks the other, then applies the
       // same highlight and sub-type load that a radio click applies.
       requireView().findViewById<RelativeLayout>(R.id.firstImageRelativeLayout).setOnClickListener {
           requireView().findViewById<RadioButton>(R.id.radio_one).isChecked = true
           requireView().findViewById<RadioButton>(R.id.radio_two).isChecked = false
           firstGasLeakage()
       }
       requireView().findViewById<RelativeLayout>(R.id.secondImageRelativeLayout).setOnClickListener {
           requireView().findViewById<RadioButton>(R.id.radio_one).isChecked = false
           requireView().findViewById<RadioButton>(R.id.radio_two).isChecked = true
           secondGasLeakage()
       }
       // clearCheck reports checkedId -1, which lands in the empty else branch, so resetting the
       // group loads nothing.
       requireView().findViewById<RadioGroup>(R.id.radioGroup).setOnCheckedChangeListener { group, checkedId ->
           when (checkedId) {
               R.id.radio_one -> {
                   if (requireView().findViewById<RadioButton>(R.id.radio_one).isChecked) firstGasLeakage()
               }

               R.id.radio_two -> {
                   if (requireView().findViewById<RadioButton>(R.id.radio_two).isChecked) secondGasLeakage()
               }
               else->{

               }

           }
       }
       // Shows and hides the progress dialog as the ViewModel reports loading.
       viewModel?.loadingStatus?.observe(viewLifecycleOwner, LoadingObserver())
       // Types load with the argument "0"; sub-types load later with a chosen type's id.
       viewModel?.loadComplainTypes("0")
       viewModel?.complainTypeData?.observe(viewLifecycleOwner, androidx.lifecycle.Observer { complainTypeModel ->

           try {
               // The blank first name keeps spinner positions one ahead of the indexes in data.
               data = complainTypeModel?.data as MutableList<ComplainTypeModel.Data>
               val typeNames = ArrayList<String>()
               typeNames.add("")
               if (complainTypeModel?.data?.size!! > 0) {
                   for (datam in complainTypeModel.data!!) {

                       typeNames.add("${datam.name}")

                   }
                   spComplainTypes!!.setAdapter( ArrayAdapter(requireActivity(), R.layout.simple_list_item_light, typeNames) )
                   // The selection listener is added only after the adapter exists, so the
                   // spinner's first selection event finds data already filled.
                   setCategoriesAction()
               } else {
                   requireView().findViewById<AppCompatTextView>(R.id.tvSpComplainTitle)!!.visibility = View.VISIBLE
                   LoggerSSGC.printErrorLog("index","else observer")
               }
           }
           catch (e : Exception)
           {
           }

       })
       viewModel?.complainSubTypeData?.observe(viewLifecycleOwner, androidx.lifecycle.Observer { complainTypeData1 ->

           try {
               // Each result replaces data1, and setSubCategoriesAction maps positions against
               // whatever data1 holds at selection time.
               data1 = complainTypeData1?.data as MutableList<ComplainTypeModel.Data>
               LoggerSSGC.printErrorLog("data","${complainTypeData1?.data}")
               val subTypeNames = ArrayList<String>()
               subTypeNames.add("")
               if (complainTypeData1?.data?.size!! > 0) {
                   requireView().findViewById<RelativeLayout>(R.id.rlComplainSubTypes)!!.visibility = View.VISIBLE
                   for (datam in complainTypeData1.data!!) {

                       subTypeNames.add("${datam.name}")

                   }
                   // With "Gas leakage" chosen and no radio picked yet, the first two sub-types
                   // fill the radio labels and images, and the spinner gets no adapter. After a
                   // radio pick sets radioButtonClicked, the sub-types for that option's id go
                   // into the spinner.
                   if (item?.name?.equals("Gas leakage", true)!! && !radioButtonClicked) {
                       radioOneData = complainTypeData1.data?.get(0)
                       radioTwoData = complainTypeData1.data?.get(1)
                       requireView().findViewById<RadioButton>(R.id.radio_one).text = "" + complainTypeData1.data?.get(0)?.name
                       requireView().findViewById<RadioButton>(R.id.radio_two).text = "" + complainTypeData1.data?.get(1)?.name
                       ImageLoadUtil.loadImageNotFit("${complainTypeData1.data?.get(0)?.image}", requireView().findViewById(R.id.firstIv))
                       ImageLoadUtil.loadImageNotFit("${complainTypeData1.data?.get(1)?.image}", requireView().findViewById(R.id.secondIv))
                   } else {
                       requireView().findViewById<Spinner>(R.id.spComplainSubTypes)!!.adapter =
                           ArrayAdapter(requireActivity(), R.layout.simple_list_item_light, subTypeNames)
                   }
                   setSubCategoriesAction()
               } else {
                   requireView().findViewById<AppCompatTextView>(R.id.tvSpComplainSubtypeTitle)!!.visibility = View.VISIBLE
               }
           }
           catch (e:Exception)
           {
           }
       })

       requireView().findViewById<EditText>(R.id.etPhone).addTextChangedListener(object : TextWatcher {
           override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

           override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

           override fun afterTextChanged(s: Editable?) {}
       })
    }

    /**
     * Builds the progress dialog the first time a value arrives. Then true shows it if it is
     * hidden, false dismisses it if it is showing, and null is ignored.
     */
    inner class LoadingObserver : Observer<Boolean>{
        override fun onChanged(t: Boolean?) {
            if (t==null)return
            if (progress==null)
                progress = CustomProgressDialogue(activity)
           if (t){
               if(!progress!!.isShowing)
                   progress!!.show()
           }else{
               if (progress!!.isShowing)
                   progress!!.dismiss()
           }
        }

    }

    companion object {
        /**
         * Takes no arguments, so the fragment starts with an empty state.
         */
        fun newInstance(): ComplainSubmissionFragment {
            return ComplainSubmissionFragment()
        }
    }
    /**
     * Highlights the first option, greys the second and loads sub-types for radioOneData's id. If
     * that data is not set yet, the request carries the text "null".
     */
    private fun firstGasLeakage() {
        requireView().findViewById<RelativeLayout>(R.id.firstImageRelativeLayout).setBackgroundDrawable(gd1)
        requireView().findViewById<RelativeLayout>(R.id.secondImageRelativeLayout).setBackgroundDrawable(gd2)
        requireView().findViewById<RadioButton>(R.id.radio_one).setTextColor(orange)
        requireView().findViewById<RadioButton>(R.id.radio_two).setTextColor(resources.getColor(R.color.quantum_grey))
        viewModel?.loadComplainSubTypes("" + radioOneData?.id)
        radioButtonClicked=true
    }

    /**
     * The mirror of firstGasLeakage: it highlights the second option, greys the first and loads
     * sub-types for radioTwoData's id.
     */
    private fun secondGasLeakage() {
        requireView().findViewById<RelativeLayout>(R.id.secondImageRelativeLayout).setBackgroundDrawable(gd1)
        requireView().findViewById<RelativeLayout>(R.id.firstImageRelativeLayout).setBackgroundDrawable(gd2)
        requireView().findViewById<RadioButton>(R.id.radio_two).setTextColor(orange)
        requireView().findViewById<RadioButton>(R.id.radio_one).setTextColor(resources.getColor(R.color.quantum_grey))
        viewModel?.loadComplainSubTypes("" + radioTwoData?.id)
        radioButtonClicked=true

    }

    /**
     * Each type selection updates the hint labels and the image and radio visibility, then resets
     * the radio state. For example, p = 3 picks data[2], and the image and radio group appear only
     * when that type's id equals 2.
     */
    private fun setCategoriesAction() {
        spComplainTypes!!.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, p: Int, l: Long) {
                LoggerSSGC.printErrorLog("index","check:$p")
                if (p == 0) {

                    requireView().findViewById<AppCompatTextView>(R.id.tvSpComplainTitle)!!.visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.ivContainner).visibility = View.GONE
                    requireView().findViewById<RadioGroup>(R.id.radioGroup).visibility = View.GONE
                } else {
                    requireView().findViewById<AppCompatTextView>(R.id.tvSpComplainSubtypeTitle)!!.visibility = View.VISIBLE
                    requireView().findViewById<RelativeLayout>(R.id.rlComplainSubTypes)!!.visibility = View.GONE
                    item = data?.get(p - 1)
                    currentlySelectedComplainType=data?.get(p - 1)
                    requireView().findViewById<AppCompatTextView>(R.id.tvSpComplainTitle)!!.visibility = View.GONE
                    if (data?.get(p-1)?.id?.equals(2)!!) {
                        requireView().findViewById<LinearLayout>(R.id.ivContainner).visibility = View.VISIBLE
                        requireView().findViewById<RadioGroup>(R.id.radioGroup).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.ivContainner).visibility = View.GONE
                        requireView().findViewById<RadioGroup>(R.id.radioGroup).visibility = View.GONE
                    }
                    // Dropping the old sub-type adapter and choice leaves no sub-type until new
                    // data arrives. Submitting in that window sends the type id instead of a
                    // sub-type id from the previous type.
                    requireView().findViewById<Spinner>(R.id.spComplainSubTypes).adapter = null
                    currentlySelectedComplainSubType = null
                    viewModel?.loadComplainSubTypes("" + data?.get(p-1)?.id)

                }
                // Both branches reset the radio state, so a new type always starts with no option
                // picked and with grey labels.
                radioButtonClicked=false
                requireView().findViewById<RadioGroup>(R.id.radioGroup).clearCheck()
                requireView().findViewById<RadioButton>(R.id.radio_one).setTextColor(resources.getColor(R.color.quantum_grey))
                requireView().findViewById<RadioButton>(R.id.radio_two).setTextColor(resources.getColor(R.color.quantum_grey))
                // Setting the white stroke again and giving gd2 to both containers removes any
                // orange highlight left from an earlier pick.
                gd2.setStroke(2, Color.WHITE)
                requireView().findViewById<RelativeLayout>(R.id.firstImageRelativeLayout).setBackgroundDrawable(gd2)
                requireView().findViewById<RelativeLayout>(R.id.secondImageRelativeLayout).setBackgroundDrawable(gd2)
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {
                TODO("Not yet implemented")
            }
        }
    }
    /**
     * Position 0 clears the sub-type, which makes the Next handler send the type id; any other
     * position p stores data1[p - 1].
     */
    private fun setSubCategoriesAction() {
        requireView().findViewById<Spinner>(R.id.spComplainSubTypes)!!.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, p: Int, l: Long) {
                if (p == 0) {
                   currentlySelectedComplainSubType = null
                   requireView().findViewById<AppCompatTextView>(R.id.tvSpComplainSubtypeTitle)!!.visibility = View.VISIBLE
                } else {
                    currentlySelectedComplainSubType = data1?.get(p - 1)
                    requireView().findViewById<AppCompatTextView>(R.id.tvSpComplainSubtypeTitle)!!.visibility = View.GONE
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }
    }

    /**
     * The network hint label stays visible only while the blank entry is selected.
     */
    private fun setSpNetworks() {
        spTeleNetworks!!.onItemSelectedListener=object :AdapterView.OnItemSelectedListener
        {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                if (position == 0) {
                    requireView().findViewById<AppCompatTextView>(R.id.tvSpNetTitle)!!.visibility = View.VISIBLE
                }
                else
                {
                    requireView().findViewById<AppCompatTextView>(R.id.tvSpNetTitle)!!.visibility=View.GONE
                }
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {
                TODO("Not yet implemented")

            }
        }

    }

     /**
      * Maps the first two characters of the number to a network name, then selects that name's
      * position in telecomdata. For example, "3451234567" gives "34", which selects "Telenor". A
      * number starting with "0" matches no prefix and leaves the selection as it was.
      */
     fun autoSelectTelecomNetWork(number: String)
    {
        if (number.length>2)
        {
            var networkPrefix = number.substring(0,2)
            if (networkPrefix=="31"){
                spTeleNetworks!!.setSelection(telecomdata!!.indexOf("Zong"))
            }
            if (networkPrefix=="34"){
                spTeleNetworks!!.setSelection(telecomdata!!.indexOf("Telenor"))
            }
            if (networkPrefix=="33"){
                spTeleNetworks!!.setSelection(telecomdata!!.indexOf("Ufone"))
            }
            if (networkPrefix=="32"){
                spTeleNetworks!!.setSelection(telecomdata!!.indexOf("Warid"))
            }
            if (networkPrefix=="30"){
                spTeleNetworks!!.setSelection(telecomdata!!.indexOf("Jazz"))
            }

        }else{
            // Numbers of two characters or fewer select the blank entry.
            spTeleNetworks!!.setSelection(0)
        }
    }
}
