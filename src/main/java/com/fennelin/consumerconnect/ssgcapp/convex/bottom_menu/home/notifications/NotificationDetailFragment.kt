/*
 * Shows one notification's title, description and date in the fragment_notification_detail layout.
 * The values come only from the fragment arguments under the keys title, desc and date. They are
 * read in onCreate and again in onViewCreated, then copied into three text views. newInstance sets
 * no arguments, so a caller that doesn't supply a Bundle gets a screen with empty text.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.notifications

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment

import com.fennelin.consumerconnect.ssgcapp.R

import kotlin.jvm.JvmStatic

/**
 * A simple [Fragment] subclass.
 */
class NotificationDetailFragment : Fragment() {
    /**
     * These keys must match the ones the caller puts in the arguments Bundle.
     */
    val ARG_PARAM1 = "title"
    val ARG_PARAM2 = "desc"
    val ARG_PARAM3 = "date"
    private var title: String? = null
    private var desc: String? = null
    private var date: String? = null
    private var txtNotifyTitle: AppCompatTextView? = null
    private var txtNotifyDetail: AppCompatTextView? = null
    private var txtNotifyDate: AppCompatTextView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The non-null check guarantees that requireArguments does not throw here.
        if (arguments != null) {
            title = requireArguments().getString(ARG_PARAM1)
            desc = requireArguments().getString(ARG_PARAM2)
            date = requireArguments().getString(ARG_PARAM3)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_notification_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The nullable cast turns a missing view id into null instead of a crash, and the checks
        // below skip it; a view of another type would still throw.
        txtNotifyTitle = view.findViewById<View>(R.id.txtNotifyTitle) as AppCompatTextView?
        txtNotifyDetail = view.findViewById<View>(R.id.txtNotifyDetail) as AppCompatTextView?
        txtNotifyDate = view.findViewById<View>(R.id.txtNotifyDate) as AppCompatTextView?
        if (arguments != null) {
            // The arguments are read again here, so the views show whatever the Bundle holds when
            // the view is created.
            title = arguments?.getString(ARG_PARAM1)
            desc = arguments?.getString(ARG_PARAM2)
            date = arguments?.getString(ARG_PARAM3)


            Log.d("NOTIFICATIONDATA", "DATA title: " + title + " desc:" + desc)
        }
        // A missing argument leaves title null, which shows as empty text.
        if (txtNotifyTitle != null) {
            txtNotifyTitle!!.text = title
        }
        if (txtNotifyDetail != null) {
            txtNotifyDetail!!.text = desc
        }
        if(txtNotifyDate!=null)
        {
            txtNotifyDate!!.text = date
        }

    }

    companion object {
        /**
         * JvmStatic lets Java code call this as a static method on the class.
         */
        @JvmStatic
        fun newInstance(): NotificationDetailFragment {
            return NotificationDetailFragment()
        }
    }
}
