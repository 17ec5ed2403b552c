/*
 * Shows a PDF fetched from a URL and lets the user save that PDF into the public Downloads folder.
 * onCreate reads a title and a type from the arguments, and onViewCreated uses the type to start
 * one of three view-model loads and observe the matching LiveData. Each result's billUrl goes to
 * loadPdf, which runs RetrievePdfStream off the main thread and feeds the returned stream into the
 * PDFView. The Save button takes the file name from the URL, checks storage permissions and runs
 * DownloadFile, or requests the permissions with code 26 and downloads once they are granted.
 * strURL and fileName are written by the observers and read by the save path, while the progress
 * dialog field is shared by loadPdf, LoadingObserver and DownloadFile.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.pdfview_download

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.airbnb.lottie.LottieAnimationView
import com.github.barteksc.pdfviewer.PDFView
import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.base_classes.BaseFragment
import com.fennelin.consumerconnect.ssgcapp.convex.helper.CustomProgressDialogue
import com.fennelin.consumerconnect.ssgcapp.convex.helper.FileDownloader
import com.fennelin.consumerconnect.ssgcapp.convex.helper.GenericViewModelFactory
import com.fennelin.consumerconnect.ssgcapp.convex.pdfview_download.models.DownloadBillModel
import com.fennelin.consumerconnect.ssgcapp.convex.pdfview_download.view_model.PDFViewerViewModel

import java.io.BufferedInputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.util.HashMap

class PDFViewerAndDownloaderFragment : BaseFragment<PDFViewerViewModel>() {
    var ivBack: ImageView? = null
    var tvTitle: AppCompatTextView? = null
    var title: String? = null
    var type: String? = null
    var btnSave: Button? = null
    private var pdf: PDFView? = null
    /**
     * Stays null until an observer delivers a result, and the save button and the permission
     * callback read whatever value it holds at that moment.
     */
    var strURL: String? = null
    var strTitle: String? = null
    var url: URL? = null
    /**
     * Set to a fixed name for each type in onViewCreated, then replaced by the last URL segment
     * when Save is pressed.
     */
    var fileName: String? = null


    companion object {
        fun newInstance(): PDFViewerAndDownloaderFragment {
            return PDFViewerAndDownloaderFragment()
        }
    }

    /**
     * ViewModelProvider, scoped to this fragment, returns its stored PDFViewerViewModel if one
     * exists and only otherwise asks the factory for one.
     */
    override fun createViewModel(): PDFViewerViewModel {
        return ViewModelProvider(
            this,
            GenericViewModelFactory(
                PDFViewerViewModel(
                    requireActivity()
                )
            )
        ).get(PDFViewerViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, both title and type stay null, and a null type matches none of the
        // branches in onViewCreated, so no PDF is requested.
        if (arguments != null) {
            title = arguments?.getString("Title")
            type = arguments?.getString("Type")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.pdfviewer_downloader_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        // Bound to viewLifecycleOwner, so the dialog updates stop once the fragment's view is
        // destroyed.
        viewModel!!.loadingStatus.observe(viewLifecycleOwner, LoadingObserver())
        val body: HashMap<String, String> = HashMap()
        val selectedCustomerNumber =
            ConfigurationPref(requireActivity()).selectedCustomerNumber
        // customer_number is added only when a customer is selected; the body is passed only to
        // the Bill load.
        if (selectedCustomerNumber != null) {
            body["customer_number"] = selectedCustomerNumber
        }
        // The comparison ignores case, so "bill" or "BILL" also select this branch.
        if (type.equals("Bill", true)) {
            fileName = "bill.pdf"
            viewModel?.loadDownloadBillSubmission(
                body
            )
            // Each emission overwrites strURL and strTitle and starts a new stream load, and a
            // null model leads to a null URL being passed to loadPdf.
            viewModel?.downloadBill?.observe(viewLifecycleOwner, { downloadBill: DownloadBillModel? ->
                try {

                    strURL = downloadBill?.data?.billUrl
                    strTitle = downloadBill?.data?.title
                    loadPdf(strURL)
                }catch (ex: Exception){
                    Log.e("Error", ex.toString())
                }
            })

        }
        else if (type.equals("CommercialConnection", true)) {
            fileName = "CommercialConnection.pdf"
            viewModel?.loadCommercialConnection(
            )
            viewModel?.commercialConnection?.observe(viewLifecycleOwner, { CommercialConnectionModel: DownloadBillModel? ->
                try{
                    strURL = CommercialConnectionModel?.data?.billUrl
                    loadPdf(strURL);
                } catch (ex:Exception){}
            })
        }
        else if (type.equals("IndustrialConnection", true)) {
            fileName = "IndustrialConnection.pdf"
            viewModel?.loadIndustrialConnections()
            viewModel?.industrialConnection?.observe(viewLifecycleOwner, { IndustrialConnectionModel: DownloadBillModel? ->
                try {
                    strURL = IndustrialConnectionModel?.data?.billUrl
                    loadPdf(strURL);
                } catch (ex:Exception){}
            })
        }

        btnSave!!.setOnClickListener {
            try {
                url = URL(strURL)
                val urlSt = strURL
                val fileInd = urlSt!!.lastIndexOf('/') + 1
                fileName = urlSt.substring(fileInd)
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            }
            // Both READ and WRITE must not be DENIED before the download starts directly.
            if (ContextCompat.checkSelfPermission(
                    requireActivity(),
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_DENIED &&
                ContextCompat.checkSelfPermission(
                    requireActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_DENIED
            ) {
                DownloadFile().execute(strURL, fileName)
            } else {
                // Request code 26 is matched in onRequestPermissionsResult, which starts the same
                // download on a grant.
                requestPermissions(
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ), 26
                )
            }
        }
        tvTitle!!.text = title + ""
        ivBack!!.setOnClickListener { activity?.onBackPressed() }
    }


    /**
     * The loader animation is shown on the main thread, and the background step opens an HTTP
     * connection and returns a buffered stream only for status 200, otherwise null. An IOException
     * also yields null. onPostExecute hands the stream to the PDFView, and the loader is hidden
     * only when the library reports the document as loaded.
     */
    inner class RetrievePdfStream() :
        AsyncTask<String, Void, InputStream?>() {
        override fun onPreExecute() {
            super.onPreExecute()
            requireView().findViewById<LottieAnimationView>(R.id.pdfLoader).visibility = View.VISIBLE
        }

        override fun doInBackground(vararg urlSt: String?): InputStream? {
            var inputStream: InputStream? = null
            try {
                val urlConnection: HttpURLConnection = URL(urlSt[0]).openConnection() as HttpURLConnection

                // Any other status, such as a redirect or an error code, leaves inputStream null.
                if (urlConnection.responseCode == 200) {

                    // response is success.

                    // we are getting input stream from url
                    // and storing it in our variable.
                    inputStream = BufferedInputStream(urlConnection.inputStream)
                }
            } catch (e: IOException) {
            }
            return inputStream
        }

        override fun onPostExecute(result: InputStream?) {

            // The onLoad callback receives the document's page count, which is what gets logged.
            pdf?.fromStream(result)?.onLoad {
                Log.e("pdf-load","onPostExecute: $it")
                // view? is used because the fragment's view may already be gone when loading
                // finishes.
                view?.findViewById<LottieAnimationView>(R.id.pdfLoader)?.visibility = View.GONE
            }?.load()
        }
    }

    private fun initViews(view: View) {
        ivBack = view.findViewById(R.id.ivBack)
        btnSave = view.findViewById(R.id.btnSave)
        tvTitle = view.findViewById(R.id.tvTitle)
        pdf = view.findViewById<PDFView>(R.id.pdfView)
    }

    /**
     * A dialog is created and shown only when none exists yet, so an existing dialog is not shown
     * again here.
     */
    private fun loadPdf(strURL: String?) {
        if (progress == null) {
            progress = CustomProgressDialogue(activity as Context)
            if (!progress!!.isShowing) progress!!.show()
        }
        try {
            // The catch covers only errors raised while starting the task; network failures happen
            // on the background thread and end as a null stream.
            RetrievePdfStream().execute(strURL)
        } catch (ex: Exception) {
            Toast.makeText(activity as Context, "Failed to load Url", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Null values are ignored, and the dialog is created on first use; true shows it only if it is
     * hidden and false dismisses it only if it is shown, so repeated values change nothing.
     */
    private inner class LoadingObserver : Observer<Boolean?> {
        override fun onChanged(t: Boolean?) {
            if (t == null) return
            if (progress == null) {
                progress = CustomProgressDialogue(activity as Context)
            }
            if (t!!) {
                if (!progress!!.isShowing) progress!!.show()
            } else {
                if (progress!!.isShowing) progress!!.dismiss()
            }
        }

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Code 26 matches the request above. Only the first result (READ_EXTERNAL_STORAGE) is
        // checked against PackageManager.PERMISSION_GRANTED.
        if (requestCode == 26 && grantResults.isNotEmpty()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                DownloadFile().execute(strURL, fileName)
            }
        }
    }

    /**
     * The task builds the target file in the public Downloads directory and leaves the transfer
     * and its Boolean result to FileDownloader.downloadFile.
     */
    private inner class DownloadFile : AsyncTask<String?, Void?, Boolean?>() {
        override fun onPreExecute() {
            super.onPreExecute()
            // A fresh dialog is created on each run and replaces whatever progress held before.
            progress = CustomProgressDialogue(activity as Context)
            if (!progress!!.isShowing) progress!!.show()
        }

        override fun doInBackground(vararg strings: String?): Boolean? {
            // created a variable for the string url and the file name.
            val url = strings[0]
            val fileName = strings[1]

            // creating a new file in the public downloads directory.
            val file = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                ""
            );

            // mkdir creates the Downloads folder if it is absent and changes nothing if it exists.
            file.mkdir()
            val file1 = File(file, fileName.toString())
            try {
                // createNewFile returns false without throwing when the file already exists, and
                // that existing file is then passed to the downloader.
                file1.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            // this method will download the file and
            // pass the created file and string url.
            return FileDownloader.downloadFile(url, file1)
        }

        // a post execute method to call when task is completed.
        override fun onPostExecute(downloaded: Boolean?) {
            // Runs on the main thread after doInBackground finishes, and tells whether the file
            // was written, through the dialog's context, as the screen may be gone by then.
            progress!!.dismiss()
            // Comparing with true treats a null result the same as false, so it shows the failure
            // message.
            Toast.makeText(progress!!.context, if (downloaded == true) "Downloaded in download folder" else "Download failed", Toast.LENGTH_SHORT)
                .show()
            super.onPostExecute(downloaded)
        }
    }
}
