/*
 * Shows a web checkout page for one bill inside a WebView and closes itself once the page reports
 * a result. onCreate reads bill_id from the arguments. onViewCreated binds the views, builds the
 * checkout URL from bill_id and the stored user's customer id, and loads it. The nested
 * WebViewClient checks every navigation for an RC query parameter; on "00" or "01" it presses the
 * back icon seven seconds later. LoadingObserver shows or hides a progress dialog from a Boolean
 * loading flag.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.billpayment

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.base_classes.BaseFragment
import com.fennelin.consumerconnect.ssgcapp.convex.helper.ConstantsSSGC
import com.fennelin.consumerconnect.ssgcapp.convex.helper.CustomProgressDialogue
import com.fennelin.consumerconnect.ssgcapp.convex.helper.FrontEngine
import com.fennelin.consumerconnect.ssgcapp.convex.helper.GenericViewModelFactory
import com.fennelin.consumerconnect.ssgcapp.convex.pdfview_download.view_model.PDFViewerViewModel

class PaywithCardsWebViewFragment : BaseFragment<PDFViewerViewModel>() {

    companion object {
        fun newInstance() = PaywithCardsWebViewFragment()
    }

    //1. CONTAINER VIEWS
    var ivBack: ImageView?=null

    //1. LOCAL VARIABLES
    var strURL : String? = null
    /**
     * Bill to pay, taken from the fragment arguments; stays null when none was passed.
     */
    var bill_id : String? = null

    /**
     * Hosts the checkout page; JavaScript is switched on for it in loadWebView.
     */
    var webViewPDF : WebView? = null


    //1. OVERRIDE FUNCTIONS

    override fun createViewModel(): PDFViewerViewModel {
        // The view model is scoped to this fragment, so the provider hands back the existing
        // instance if this fragment already created one.
        return ViewModelProvider(
            this,
            GenericViewModelFactory(PDFViewerViewModel(requireActivity()))
        ).get(PDFViewerViewModel::class.java)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no bill_id argument this stays null, and string concatenation later writes the
        // literal text "null" into the URL.
        bill_id = if (arguments != null && arguments?.getString("bill_id") != null) {
            arguments?.getString("bill_id")
        } else {
            null
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.home_billpayment_paywithcards_fragment, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews(view)

        try{

            strURL = "${ConstantsSSGC.baseURL}billing/checkout-bank?bill_id=" + "CUSTOMER_NUMBER" + "&customer_id=" + "ID"

            strURL = strURL?.replace("ID", "" + FrontEngine.getInstance()?.getUser(activity)?.data?.customerId)
            strURL = strURL?.replace("CUSTOMER_NUMBER", "" + bill_id)
            // This assignment sets the URL that is loaded, e.g. bill_id 123 and customer id 45
            // give baseURL + "billing/checkout-bank?bill_id=123&customer_id=45".
            strURL = "${ConstantsSSGC.baseURL}billing/checkout-bank?bill_id=" + bill_id + "&customer_id=" + FrontEngine.getInstance()?.getUser(activity)?.data?.customerId

            Log.d("PAYMENT_RESPONSE", "BILLING URL " + strURL)
            strURL?.let { loadWebView(it) }

        } catch (e: Exception){
            // Any exception while building or loading the URL is only logged, leaving the page
            // blank while the back button below still works.
            Log.e("Error", e.toString())
        }


        // Besides the user's tap, the WebViewClient triggers this listener to leave the screen
        // after a payment result.
        ivBack?.setOnClickListener {
            activity?.onBackPressed()
        }
    }

    //1. CUSTOM FUNCTIONS
    private fun initViews(view: View) {
        ivBack = view.findViewById(R.id.ivBack)

        webViewPDF = view.findViewById(R.id.webViewPDF)
        // Transparent, so the layout behind stays visible until the page draws.
        webViewPDF?.setBackgroundColor(Color.TRANSPARENT)
    }

    private fun loadWebView(url : String){
        webViewPDF?.settings?.javaScriptEnabled = true
        webViewPDF?.settings?.javaScriptCanOpenWindowsAutomatically = true
        webViewPDF?.loadUrl(url)

        // The empty object body is an anonymous subclass, which is why MyWebViewClient is declared
        // open.
        webViewPDF?.webViewClient = object : MyWebViewClient() {}
    }

    open inner class MyWebViewClient : WebViewClient(){
       /**
        * Returning true tells the WebView the app has handled the navigation, so every branch
        * loads the URL into the view itself.
        */
       override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            var isALlow :Boolean = true
           // Null when the URL has no RC parameter, e.g. "...?RC=00" gives "00" and a plain
           // gateway URL gives null.
           val query = Uri.parse(url).getQueryParameter("RC")
           Log.d("PAYMENT_RESPONSE", "Params " + query)
            when{
                query != null -> {
                    // "00" is a successful payment, "01" a failed one; both close the screen after a delay
                    when(query){
                        "00" -> {
                            view?.loadUrl(url.toString())
                            Log.d("PAYMENT_RESPONSE", "PAYMENT SUCCESS PAYMENT_RESPONSE DIALOG CLOSE " + url)

                            // The result page loads at once and the screen closes 7000 ms (seven
                            // seconds) later on the main thread's looper.
                            Handler().postDelayed({
                                ivBack?.callOnClick()
                                isALlow = false
                            }, 7000)
                        }

                        "01" -> {
                            view?.loadUrl(url.toString())
                            Log.d("PAYMENT_RESPONSE", "PAYMENT FAILED PAYMENT_RESPONSE DIALOG CLOSE " + url)

                            Handler().postDelayed({
                                ivBack?.callOnClick()
                                isALlow = false
                               }, 7000)
                        }

                        else -> view?.loadUrl(url.toString())
                    }
                }
                else -> {
                    Log.d("PAYMENT_RESPONSE", "OPENING PAYMENT GATEWAY " + url)
                    view?.loadUrl(url.toString())
                    isALlow = true
                }
            }

            // True on every path when returned, because the false assignments run only inside the
            // delayed callbacks, after this method has finished.
            return isALlow
        }

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

    }

    private inner class LoadingObserver : Observer<Boolean> {
        override fun onChanged(isLoading: Boolean?) {
            // A null value is ignored and leaves the dialog as it is.
            if (isLoading == null) return
            if (progress == null) {
                // The dialog is created lazily on the first value and reused afterwards.
                progress = CustomProgressDialogue(activity as Context)
            }
            if (isLoading) {
                // The isShowing checks stop a second show or a dismiss of a dialog that is not on
                // screen.
                if (progress != null && !progress!!.isShowing == true) {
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
