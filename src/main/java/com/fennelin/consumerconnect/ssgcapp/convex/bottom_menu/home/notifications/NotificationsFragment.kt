/*
 * Shows the notification list for the selected customer. Once the view exists, it watches the
 * loading flag, asks the view model for page one using the customer number and id, and rebuilds
 * the list adapter each time the view model posts a notifications model. Tapping a row puts its
 * title, date and description into a Bundle and hands a detail fragment to the hosting
 * MenuActivity. Both observers are bound to viewLifecycleOwner, so they stop when the view is
 * destroyed.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.notifications

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.base_classes.BaseFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.MenuActivity
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.notifications.viewmodel.NotificationsViewModel
import com.fennelin.consumerconnect.ssgcapp.convex.helper.CustomProgressDialogue
import com.fennelin.consumerconnect.ssgcapp.convex.helper.FrontEngine
import com.fennelin.consumerconnect.ssgcapp.convex.helper.GenericViewModelFactory

class NotificationsFragment : BaseFragment<NotificationsViewModel>() {
    var ivBack: ImageView? = null
    var rvNotifications: RecyclerView? = null
    var adapter: NotificationsAdapter? = null

    /**
     * The factory wraps an already built view model tied to the current activity, so
     * requireActivity() means this may run only while the fragment is attached.
     */
    override fun createViewModel(): NotificationsViewModel = ViewModelProvider(
        this,
        GenericViewModelFactory(NotificationsViewModel(requireActivity()))
    ).get(NotificationsViewModel::class.java)


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.home_notifications_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        viewModel?.loadingStatus?.observe(viewLifecycleOwner, LoadingObserver())
        val param = HashMap<String, String>()
        param.put("page","1")
        // The empty-string prefix turns the stored customer number into text. The customer id
        // chain gives the text null if any link is null, because toString is called on a nullable
        // result.
        param.put("customer_number", "" + ConfigurationPref((requireActivity())).selectedCustomerNumber)
        param.put("customer_id", FrontEngine.getInstance()?.getUser(activity)?.getData()?.getCustomerId().toString())
        Log.d("NOTIFICATIONDATA","customer_number: "+ConfigurationPref((requireActivity())).selectedCustomerNumber+" customer_id: "+FrontEngine.getInstance()?.getUser(activity)?.getData()?.getCustomerId().toString()+" ")
        viewModel?.loadNotifications(param)
        // Every post builds a fresh adapter, whether it is a success or an error model, and a null
        // value leaves the list with no adapter. Exceptions here, such as a list view that was
        // never found, are caught and dropped.
        viewModel?.notificationModelData?.observe(viewLifecycleOwner, Observer {
            try {
                adapter = it?.let { data -> NotificationsAdapter(activity, data) };
                rvNotifications!!.adapter = adapter;
                adapter?.setOnItemClick1(object : NotificationsAdapter.OnItemClick{
                    // The row's values go to the detail screen under the keys title, date and
                    // desc.
                    override fun onItemClicked(position: Int,title: String,date: String,desc: String) {
                        Log.d("NOTIFICATIONDATA","setOnItemClick DATA title: "+title+" desc:"+desc)
                        val args = Bundle()
                        args.putString("title", title)
                        args.putString("date", date)
                        args.putString("desc", desc)
                        (activity as MenuActivity?)!!.addFragment(NotificationDetailFragment.newInstance(), args)
                    }

                })
            }catch (e:Exception){

            }

        })
        ivBack?.setOnClickListener {
            activity?.onBackPressed()
        }
    }

    /**
     * Views are looked up once and kept in nullable fields. The vertical LinearLayoutManager must
     * be set before any adapter can lay out rows.
     */
    private fun initViews(view: View) {
        ivBack = view!!.findViewById(R.id.ivBack)
        rvNotifications = view!!.findViewById(R.id.rvNotifications)
        rvNotifications?.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
    }


    /**
     * Mirrors the loading flag onto a progress dialog, which is created on the first change and
     * kept in a progress field this class does not declare. Null flags are ignored, and show or
     * dismiss is called only when the dialog's current state differs.
     */
    private inner class LoadingObserver : Observer<Boolean> {
        override fun onChanged(isLoading: Boolean?) {
            if (isLoading == null) return
            if (progress == null) {
                progress = CustomProgressDialogue(activity)
            }
            if (isLoading) {
                if (progress?.isShowing == false) progress?.show()
            } else {
                if (progress?.isShowing == true) progress?.dismiss()
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance() =
            NotificationsFragment().apply {
            }
    }
}
