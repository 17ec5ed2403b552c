/*
 * Shows the media list screen. Once the view exists it finds the RecyclerView and back button,
 * asks the view model to load data, and observes two LiveData streams. The loading stream shows or
 * hides a progress dialog. The data stream sets a new MediaAdapter when a response has status true
 * and code 200, and every response is logged. initViews must run before the back-button listener
 * is set, because that listener dereferences ivBack with !!.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.media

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
import com.fennelin.consumerconnect.ssgcapp.convex.base_classes.BaseFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.media.models.MediaModel
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.media.view_models.MediaViewModel
import com.fennelin.consumerconnect.ssgcapp.convex.helper.CustomProgressDialogue
import com.fennelin.consumerconnect.ssgcapp.convex.helper.GenericViewModelFactory
import com.fennelin.consumerconnect.ssgcapp.convex.helper.LoggerSSGC

class MediaFragment : BaseFragment<MediaViewModel>() {

    var rvMedia: RecyclerView? = null

    var ivBack: ImageView? = null

    /**
     * ViewModelProvider returns the instance already stored for this fragment if there is one, so
     * the model built here is only used the first time.
     */
    override fun createViewModel(): MediaViewModel {
        val model: MediaViewModel = MediaViewModel(requireActivity())
        val factory = GenericViewModelFactory(model)
        return ViewModelProvider(
            this,
            factory
        )[MediaViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.menu_home_media_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        apiCall()
        ivBack!!.setOnClickListener {
            activity?.onBackPressed()
        }
    }

    private fun initViews(view: View) {
        rvMedia = view.findViewById(R.id.rvMedia)
        ivBack = view.findViewById(R.id.ivBack)
        rvMedia?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
    }

    /**
     * Observes the loading state and loads the media list
     */
    fun apiCall() {
        try {
            // Both observers are bound to viewLifecycleOwner, so they stop when the view is
            // destroyed and a recreated view registers fresh ones.
            viewModel!!.loadingStatus.observe(viewLifecycleOwner, LoadingObserver())
            viewModel!!.loadData()
            // Registered after loadData starts; LiveData still delivers the latest value to a
            // newly active observer, so an early result is not missed.
            viewModel?.modelData?.observe(viewLifecycleOwner, Observer<MediaModel> { model->
                try {
                    LoggerSSGC.printObjectLog("getCenterData==", model?.data)
                    Log.e(TAG, "${model?.error} ${model?.code}")
                    Log.e(TAG, "${model?.error} ${model?.data}")
                    // Only status true with code 200 fills the list. For example, status true with
                    // code 404, or a null model, leaves the current adapter unchanged.
                    if (model != null && model.status == true) {
                        if (model.code == 200) {
                            setRV(model.data)
                        }
                    }
                } catch (e: java.lang.Exception) {
                }
            })
        } catch (e: Exception) {
            // Only covers registering the observers and starting loadData; errors inside the data
            // callback go to its own inner catch.
            LoggerSSGC.printErrorLog(TAG, "" + e)
        }
    }

    fun setRV(data: List<MediaModel.Data?>?) {
        // A new adapter is built for each accepted response instead of changing the existing one's
        // data.
        rvMedia!!.adapter = MediaAdapter(activity, data)
    }

    /**
     * Creates the dialog on the first non-null value and reuses it. The isShowing checks make
     * repeated true or false values do nothing.
     */
    private inner class LoadingObserver() : Observer<Boolean> {
        override fun onChanged(isLoading: Boolean?) {
            if (isLoading == null) return

            if (progress == null) {
                progress = CustomProgressDialogue(activity)
            }
            if (isLoading) {
                if (!progress!!.isShowing) progress!!.show()
            } else {
                if (progress!!.isShowing) progress!!.dismiss()
            }
        }

    }

    companion object {
        fun newInstance() = MediaFragment()
        /**
         * Prefix for this fragment's log lines.
         */
        private const val TAG = "MediaFragment-->"
    }



}
