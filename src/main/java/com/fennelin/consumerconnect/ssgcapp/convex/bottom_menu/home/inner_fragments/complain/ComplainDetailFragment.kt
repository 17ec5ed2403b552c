/*
 * Shows one complaint-history entry on a detail screen. onCreate restores the entry from a Gson
 * JSON string in the "DATA" argument. onViewCreated binds the views through initViews and then
 * copies the entry's fields into them, and the back icon hands control to the host activity. If
 * the argument is missing, data stays null and every text view keeps its layout text.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.complain

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment

import com.google.gson.Gson
import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.complain.models.ComplainHistoryModel
import com.fennelin.consumerconnect.ssgcapp.convex.helper.MyUtils

import java.text.ParseException
import java.text.SimpleDateFormat

class ComplainDetailFragment : Fragment() {

    var ivBack: ImageView? = null
    var tvTitle: AppCompatTextView? = null
    var tvDate: AppCompatTextView? = null
    var tvMeterNo: AppCompatTextView? = null
    var tvCustomerNo: AppCompatTextView? = null
    var tvComplainId: AppCompatTextView? = null
    var tvPresure: AppCompatTextView? = null
    var tvStatus: AppCompatTextView? = null
    var tvDesc: AppCompatTextView? = null
    var tvMobileNumber: AppCompatTextView? = null
    var tvTelco: AppCompatTextView? = null
    var tvRemarks: AppCompatTextView? = null
    var data: ComplainHistoryModel.Datum? = null

    companion object {
        fun newInstance(): ComplainDetailFragment {
            return ComplainDetailFragment()
        }

        /**
         * Reduces a "yyyy-MM-dd HH:mm:ss" timestamp to its date part, so a time such as 13:45:00
         * is dropped; text that does not match the pattern gives "N/A" instead of throwing.
         */
        fun getDateFormatted(date: String?): String {
            val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            var output: String
            try {
                val d = inputFormat.parse(date)
                val formatter = SimpleDateFormat("yyyy-MM-dd")
                output = formatter.format(d!!)
            } catch (pe: ParseException) {
                pe.printStackTrace()
                output = "N/A"
            }
            return output
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments or a missing "DATA" key leave data null; malformed JSON is not caught
        // here and would surface from Gson.
        data = if (arguments != null && arguments?.getString("DATA") != null) {
            Gson().fromJson(arguments?.getString("DATA"), ComplainHistoryModel.Datum::class.java)
        } else
            null
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.menu_complain_history_detail_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before the binding below: the view fields are null until they are found, and
        // the safe calls would otherwise skip every assignment without any error.
        initViews(view)

        if (data != null) {

            // Concatenating with "" turns a null field into the literal text "null".
            tvTitle?.text = "" + data?.complaintNumber
            tvDate?.text = "" + data?.complaintDate
            // If the fragment is detached, activity is null and the label part also becomes the
            // text "null".
            tvMeterNo?.text = (activity?.getString(R.string.meter_no) + " " + MyUtils.printAsString(data?.customerNumber))
            tvCustomerNo?.text = MyUtils.printAsString(data?.complaintNumber)
            tvPresure?.text = MyUtils.printAsString(data?.complaintTypeName)
            tvStatus?.text = MyUtils.printAsString(data?.complaintStatus)
            tvDesc?.text = MyUtils.printAsString(data?.description)
            tvMobileNumber?.text = MyUtils.printAsString(data?.complaint_phone)
            tvTelco?.text = MyUtils.printAsString(data?.telco)

            // With no remarks, tvRemarks keeps whatever text the layout gives it.
            if (data?.remarks != null) {
                tvRemarks?.text = MyUtils.printAsString(data?.remarks)
            }
        }

        // Back navigation is handed to the hosting activity instead of being handled inside this
        // fragment.
        ivBack?.setOnClickListener { activity?.onBackPressed() }
    }

    private fun initViews(view: View) {
        tvTitle = view.findViewById(R.id.tvTitle)
        ivBack = view.findViewById(R.id.ivBack)
        tvDate = view.findViewById(R.id.tvDate)
        tvMeterNo = view.findViewById(R.id.tvMeterNo)
        tvComplainId = view.findViewById(R.id.tvComplainId)
        tvCustomerNo = view.findViewById(R.id.tvCustomerNo)
        tvPresure = view.findViewById(R.id.tvPresure)
        tvStatus = view.findViewById(R.id.tvStatus)
        tvDesc = view.findViewById(R.id.tvDesc)
        tvRemarks = view.findViewById(R.id.tvRemarks)
        tvMobileNumber = view.findViewById(R.id.tvMobileNumber)
        tvTelco = view.findViewById(R.id.tvTelco)
    }
}
