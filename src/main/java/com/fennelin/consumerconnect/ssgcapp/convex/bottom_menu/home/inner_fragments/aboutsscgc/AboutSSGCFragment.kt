/*
 * Shows an about screen with a banner image, a title and an HTML description fetched through
 * AboutViewModel, plus buttons to open, share or copy one fixed web address. When the view is
 * created, initViews binds the views, apiCall starts the request, and the click listeners are
 * attached. The view model's loading flag drives a progress dialog through LoadingObserver, and
 * its data reaches setData once it reports success. Each action catches and logs its own
 * exceptions, so a failure leaves the screen as it was.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.aboutsscgc

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.base_classes.BaseFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.aboutsscgc.models.AboutModel
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.aboutsscgc.view_models.AboutViewModel
import com.fennelin.consumerconnect.ssgcapp.convex.helper.CustomProgressDialogue
import com.fennelin.consumerconnect.ssgcapp.convex.helper.FrontEngine
import com.fennelin.consumerconnect.ssgcapp.convex.helper.GenericViewModelFactory
import com.fennelin.consumerconnect.ssgcapp.convex.helper.ImageLoadUtil
import com.fennelin.consumerconnect.ssgcapp.convex.helper.LoggerSSGC

class AboutSSGCFragment : BaseFragment<AboutViewModel>() {
    private var ivHeader:ImageView? = null
    var tvTitle:AppCompatTextView? = null
    var tvDesc:AppCompatTextView? = null
    var tvVisitSSGC:AppCompatTextView? = null
    var tvShareLink:AppCompatTextView? = null
    var ivBack: ImageView? = null
    var tvCopyLink:AppCompatTextView? = null
    /**
     * The single web address that the three buttons open, share and copy.
     */
    private val link = "https://www.gas-company.example/web/"
    override fun createViewModel(): AboutViewModel {
        // The provider is scoped to this fragment, so the view model lives as long as the
        // fragment, and the factory's instance is only kept when none is stored yet.
        return ViewModelProvider(this, GenericViewModelFactory(AboutViewModel(
            requireActivity()
        ))).get(AboutViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.menu_home_aboutsscg,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViews must run before the listeners below, because the view fields stay null until
        // it fills them and the listeners dereference them with !!.
        initViews(view)
        apiCall()
        ivBack!!.setOnClickListener {
            activity?.onBackPressed()
        }
        tvVisitSSGC!!.setOnClickListener {
            openBrowser(link)
        }
        tvShareLink!!.setOnClickListener {
            share(link)
        }
        tvCopyLink!!.setOnClickListener {
            copy(link)
        }
    }

    private fun initViews(view:View){
         ivBack=view.findViewById(R.id.ivBack)
          ivHeader=view.findViewById(R.id.ivBanner)
         tvDesc=view.findViewById(R.id.tvDesc)
         tvTitle=view.findViewById(R.id.tvTitle)
         tvVisitSSGC=view.findViewById(R.id.tvVisitSSGC)
         tvShareLink=view.findViewById(R.id.tvShareLink)
         tvCopyLink=view.findViewById(R.id.tvCopyLink)

    }
    fun apiCall(){
        try {
            // The loading observer is attached before loadData so the progress dialog can react to
            // the first loading signal.
            viewModel!!.loadingStatus.observe(viewLifecycleOwner,LoadingObserver())
            var params =HashMap<String,String>()
            // Joining with an empty string, like toString on a null customerId, turns a missing
            // value into the text null, so each parameter is a non-null string.
            params["customer_number"] = "" + ConfigurationPref(requireActivity()).selectedCustomerNumber
            params["customer_id"] = FrontEngine.getInstance()?.getUser(activity)?.data?.customerId.toString() +""
            params["language"]=ConfigurationPref(requireActivity()).language+""

            viewModel!!.loadData(params)
            // Observed with viewLifecycleOwner, so updates stop when the view is destroyed. The
            // screen is filled only when status is true and code is 200; any other result or
            // thrown exception leaves it unchanged.
            viewModel!!.modelData.observe(viewLifecycleOwner){ it1 ->
                try {
                    LoggerSSGC.printObjectLog("getCenterData==",   it1!!.data)
                    Log.e(TAG,it1!!.error+" "+it1!!.code)
                    Log.e(TAG,it1!!.error+" "+it1!!.data)
                    if (it1!!.status!!) {
                        when {
                            it1!!.code == 200 -> {
                                setData(it1)
                            }
                            else -> {

                            }
                        }
                    }
                }catch (e:Exception){}

            }
        }catch (ex:Exception){
            LoggerSSGC.printErrorLog(TAG,""+ex)
        }
    }
    fun setData(data: AboutModel){
        try {
            // The banner is loaded only when the response carries an image; otherwise ivHeader
            // keeps what it already shows.
            if (data.data?.image != null){
                data.data?.image?.let { ImageLoadUtil.loadImageNotFit(it, ivHeader) }
            }
            tvTitle!!.text = data.data!!.title
            // From Android N the compact HTML mode is passed, and older versions use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvDesc!!.text = Html.fromHtml(data.data!!.description,Html.FROM_HTML_MODE_COMPACT)
            } else {
                tvDesc!!.text = Html.fromHtml(data.data!!.description)
            }
        }
        catch (ex:Exception){
            LoggerSSGC.printErrorLog(TAG,""+ex)
        }
    }
    fun share(url:String){
        try {
            val sharingIntent = Intent()
            sharingIntent.action = Intent.ACTION_SEND
            sharingIntent.putExtra(
                Intent.EXTRA_TEXT,
                url
            )
            sharingIntent.type = "text/plain"
            // A chooser is always shown, letting the user pick the app that receives the
            // plain-text link.
            startActivity(Intent.createChooser(sharingIntent, null))
        }catch (ex:Exception){
            LoggerSSGC.printErrorLog(TAG,""+ex)
        }
    }
    fun copy(url: String){
        try {
            val clipboard: ClipboardManager? = (activity?.getSystemService(Context.CLIPBOARD_SERVICE)) as ClipboardManager?
            val clip = ClipData.newPlainText("",url)
            clipboard!!.setPrimaryClip(clip)
            Toast.makeText(activity,"Copied successfully!", Toast.LENGTH_LONG).show()
        }catch (ex:Exception){
            LoggerSSGC.printErrorLog(TAG,""+ex)
        }
    }
    fun openBrowser(url:String){
        try {
            // Throws when no app can handle the address, and the catch logs it instead of
            // crashing.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }catch (ex:Exception){
            LoggerSSGC.printErrorLog(TAG,""+ex)
        }
    }
    /**
     * Shows or hides one shared progress dialog from the loading flag. A null flag is ignored, and
     * the dialog is created on the first real signal. Repeated true or false values do nothing,
     * because the isShowing checks guard show and dismiss.
     */
    private inner class LoadingObserver : Observer<Boolean?> {
        override fun onChanged(isShow: Boolean?) {
            if (isShow == null) return
            if (progress == null) progress = CustomProgressDialogue(activity)
            if (isShow) {
                if (!progress!!.isShowing) progress!!.show()
            } else {
                if (progress!!.isShowing) progress!!.dismiss()
            }
        }

    }
    companion object {
        @JvmStatic
        fun newInstance(): AboutSSGCFragment {
            return AboutSSGCFragment().apply {
            }
        }
        private const val TAG = "AboutSSGCFragment-->"
    }
}
