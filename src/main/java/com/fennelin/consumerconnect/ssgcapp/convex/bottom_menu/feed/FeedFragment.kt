/*
 * Shows the feed list. onViewCreated finds the views, observes the view model's loading flag and
 * result, then asks it to load. A successful result with code 200 becomes a new FeedAdapter on the
 * RecyclerView. A tapped row opens FeedDetailsFragment with that row's image, description and
 * title through the host MenuActivity. The loading flag drives a progress dialog that is created
 * once and then shown or dismissed as the flag changes.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.feed

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.base_classes.BaseFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.MenuActivity
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.feed.models.FeedModel
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.feed.view_models.FeedViewModel
import com.fennelin.consumerconnect.ssgcapp.convex.helper.CustomProgressDialogue
import com.fennelin.consumerconnect.ssgcapp.convex.helper.GenericViewModelFactory
import com.fennelin.consumerconnect.ssgcapp.convex.helper.LoggerSSGC

/**
 * A simple [Fragment] subclass.
 * Use the [FeedFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class FeedFragment : BaseFragment<FeedViewModel>() {

    companion object {
        private const val TAG="FeedFragment-->"
        fun newInstance() = FeedFragment()
    }

    var tvTitle: AppCompatTextView? = null
    var rvMedia: RecyclerView? = null
    var ivBack: ImageView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.menu_feed_fragment, container, false)
    }

     override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Init all views
        initViews(view)

        // Observing with viewLifecycleOwner drops these observers when the view is destroyed, so a
        // re-created view registers fresh ones without duplicates.
        viewModel!!.loadingStatus.observe(viewLifecycleOwner, LoadingObserver())
        viewModel!!.modelData.observe(viewLifecycleOwner){it->
            try {
                LoggerSSGC.printObjectLog("getCenterData==",it.data)
                Log.e(TAG, it.error +" "+it.code)
                Log.e(TAG, it.error +" "+it.data)
                // Only a true status with code 200 fills the list; other codes do nothing, and any
                // exception inside this block, including one from a null status, is caught and
                // dropped without logging.
                if(it.status!!){
                    when(it.code){
                        200->{
                            setRV(it.data)
                        }
                    }
                }

            }catch (ex:Exception){

            }
        }
        // The load starts only after both observers are attached; its results reach the screen
        // through modelData and loadingStatus, not through a return value.
        apiCall()

        ivBack!!.setOnClickListener {
            activity?.onBackPressed()
        }




    }



    /**
     * ViewModelProvider scopes the view model to this fragment, so it outlives view re-creation
     * for as long as the fragment itself exists.
     */
    override fun createViewModel(): FeedViewModel {
        return ViewModelProvider(
            this,
            GenericViewModelFactory(FeedViewModel(requireActivity()))
        )[FeedViewModel::class.java]
    }




    private fun initViews(view: View) {
        tvTitle = view.findViewById(R.id.tvTitle)
        ivBack = view.findViewById(R.id.ivBack)
        rvMedia = view.findViewById(R.id.rvMedia)

        rvMedia?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
    }

    /**
     * Exceptions thrown synchronously by loadData are logged under TAG instead of escaping to the
     * caller.
     */
    fun apiCall() {
        try {
            viewModel!!.loadData()
        } catch (e: Exception) {
            LoggerSSGC.printErrorLog(TAG, "$e")
        }
    }

    /**
     * Each successful result replaces the previous adapter with a new one; data must be non-null,
     * since the cast throws on null.
     */
    fun setRV(data: List<FeedModel.Data>?) {
        val medAdapter = FeedAdapter(requireActivity(), data as List<FeedModel.Data>)
        rvMedia?.adapter = medAdapter
        medAdapter.setOnItemClick1(object : FeedAdapter.OnItemClick {
            override fun onItemClicked(position: Int, model: FeedModel.Data?) {
                // This bundle carries the same three keys that newInstance puts into the
                // fragment's arguments, and it is passed with the fragment to the host activity's
                // addFragment.
                val bundle = Bundle()
                // The image and title must be non-null, or the click throws; a missing description
                // opens as empty text.
                bundle.putString("ImageLink",model?.image!!)
                bundle.putString("Description",model?.description)
                bundle.putString("Title",model?.title!!)
                (activity as MenuActivity?)!!.addFragment(FeedDetailsFragment.newInstance(model?.image!!,model?.description.orEmpty(),model?.title!!), bundle)
            }
        })
    }
    private inner class LoadingObserver : Observer<Boolean> {
        override fun onChanged(isLoading: Boolean?) {
            // The progress dialog is built on the first non-null value and then reused; show and
            // dismiss run only when the dialog's showing state differs, so repeated true or false
            // values change nothing.
            if (isLoading == null) return

            if (progress==null){
                progress= CustomProgressDialogue(activity)
            }

            if (isLoading) {
                if (progress != null && !progress!!.isShowing) {
                    progress?.show()
                }
            } else {
                if (progress != null && progress!!.isShowing) {
                    progress?.dismiss()
                }
            }
        }
    }


}
