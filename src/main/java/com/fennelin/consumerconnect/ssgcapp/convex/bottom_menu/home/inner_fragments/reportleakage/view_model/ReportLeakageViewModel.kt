/*
 * Submits a leakage report as a multipart request and publishes the result through a LiveData.
 * loadLeackageReportSubmission turns each text argument into a plain-text part and can attach one
 * picture file. It sends the parts with the stored token through ApiClassRetrofit and sets the
 * loading flag. The callback decodes the body's data field with FrontEngine, maps the JSON onto
 * LeakageReportModel with Gson, and sends each branch's model to setLeackageReport, which clears
 * the flag and posts the model. getFileName supplies the cached file name for camera pictures.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.reportleakage.view_model

import android.app.Activity
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.fennelin.consumerconnect.ssgcapp.convex.api_connection.ApiClassRetrofit
import com.fennelin.consumerconnect.ssgcapp.convex.api_connection.EncryptModel
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.base_classes.BaseViewModel
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.reportleakage.LeakageReportModel
import com.fennelin.consumerconnect.ssgcapp.convex.helper.FrontEngine
import com.fennelin.consumerconnect.ssgcapp.convex.helper.LoggerSSGC

import java.io.File

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The submit method uses its own activity parameter, which shadows this property, for the token
 * and the cache directory.
 */
class ReportLeakageViewModel(activity: Activity) : BaseViewModel(activity) {
    override var activity: Activity = activity
    /**
     * Observers get the server's decoded model on a 2xx response, or a locally built one with
     * error set to "Yes" in every other case.
     */
    var leackageReport: MutableLiveData<LeakageReportModel> = MutableLiveData()
    /**
     * Loading ends in the same step that posts the result, and postValue accepts a call from any
     * thread.
     */
    private fun setLeackageReport(mModel: LeakageReportModel?) {
        setIsLoading(false)
        leackageReport.postValue(mModel)
    }

    fun loadLeackageReportSubmission(
        activity: Activity,
        isfromCam:Boolean,
        latitude: String?,
        longitude: String?,
        location: String?,
        landmark: String?,
        mobile_carrier: String?,
        country: String?,
        mobile_no: String?,
        description: String?,
        customer_id: String?,
        customer_number: String?,
        filePath: String?
    ) {
        // Each branch of the callback clears this flag again through setLeackageReport.
        setIsLoading(true)

        // Prefixing "" turns each nullable argument into a String, so a null value is sent as the
        // text null rather than left out.
        val _latitude = RequestBody.create("text/plain".toMediaTypeOrNull(), "" + latitude)
        val _longitude = RequestBody.create("text/plain".toMediaTypeOrNull(), "" + longitude)
        val _location = RequestBody.create("text/plain".toMediaTypeOrNull(), "" + location)
        val _landmark = RequestBody.create("text/plain".toMediaTypeOrNull(), "" + landmark)
        val _company = RequestBody.create("text/plain".toMediaTypeOrNull(), "" + mobile_carrier)
        val _country = RequestBody.create("text/plain".toMediaTypeOrNull(), "" + country)
        val _mobile = RequestBody.create("text/plain".toMediaTypeOrNull(), "" + mobile_no)
        val _description = RequestBody.create("text/plain".toMediaTypeOrNull(), "" + description)
        val _customer_id = RequestBody.create("text/plain".toMediaTypeOrNull(), "" + customer_id)
        val _customer_number = RequestBody.create("text/plain".toMediaTypeOrNull(), "" + customer_number)


        var finalFileObj: MultipartBody.Part? = null

        // A null or empty path means no picture, and finalFileObj is passed to the API as null.
        if (filePath != null && filePath != "") {
            var file:File
            // In the camera case filePath holds a URI string; for example, a URI whose display
            // name is IMG_1.jpg maps to IMG_1.jpg inside externalCacheDir.
            if (isfromCam){
                // Camera pictures are stored in the external cache under the URI's display name
                val uriImage = Uri.parse(filePath)
                var fileName: String =
                    getFileName(activity.baseContext, uriImage!!)
                file = File(activity.baseContext.externalCacheDir, fileName)
            }else{
               // In other cases the string is used directly as a file system path.
               file = File(filePath)
            }
            // The file is only opened when OkHttp writes the request, not here.
            val requestBody = file.asRequestBody("multipart/form-data".toMediaType())

            var fileName = file.name
            // The picture goes under the form field leakage_picture_path, with the file's own name
            // as the filename.
            finalFileObj = MultipartBody.Part.createFormData("leakage_picture_path", fileName, requestBody)

        }


        // If ApiClassRetrofit has no instance or apis, the call is null, nothing is enqueued and
        // the loading flag stays set.
        val callLeackageReport = ApiClassRetrofit.getInstance()?.apis?.addReportLeackage(
            ConfigurationPref(
                activity!!
            ).token,
            _latitude!!,
            _longitude!!,
            _location!!,
            _landmark!!,
            _company!!,
            _country!!,
            _mobile!!,
            _description!!,
            _customer_id!!,
            _customer_number!!,
            finalFileObj
        )

        callLeackageReport?.enqueue(object : Callback<EncryptModel> {
            override fun onResponse(
                call: Call<EncryptModel>,
                response: Response<EncryptModel>
            ) {
                var encString:String? = null
                try {
                    // The flag is cleared first so that the catch path also ends loading.
                    setIsLoading(false)
                    if (response.isSuccessful) {
                        // body()!! throws on an empty body, and a null FrontEngine instance gives
                        // the text null, which JSONObject rejects; both cases go to the catch
                        // block.
                        val string = FrontEngine.getInstance()
                            ?.newCheckEncrypt(response?.body()!!.geteData()).toString()

                        val jsonObject = JSONObject(string)
                        Log.d("LeackageReport", jsonObject.toString())
                        val mItem = Gson().fromJson(
                            jsonObject.toString(),
                            LeakageReportModel::class.java
                        )

                        // Both branches post the server's model unchanged, so observers must check
                        // status themselves; only success is logged.
                        if (mItem.status == true) {
                            LoggerSSGC.printObjectLog("LeackageReport==", mItem.data)
                            setLeackageReport(mItem)
                        } else setLeackageReport(mItem)
                    } else {
                        // The body of a non-2xx response is not parsed, so the model carries only
                        // the HTTP code and error "Yes".
                        val mItem =  LeakageReportModel()
                            mItem.code = response?.code()
                            mItem.error = "Yes"
                            mItem.code = response?.code()
                            setLeackageReport(mItem)

                            Log.e(
                                "else isSuccess--", " Error-" + response.errorBody() +
                                        " body-" + response.body().toString() + " code-" + response.code() + " message-" + response.message()
                            )


                    }
                }catch (e:Exception){
                    // The body is decoded again only for the log line; a null body gives the text
                    // null here.
                    encString = FrontEngine.getInstance()
                        ?.newCheckEncrypt(response?.body()?.geteData().toString())

                    LoggerSSGC.printObjectLog("LeackageReportee==",encString)
                    // Any exception in the try block, such as a missing body or bad JSON, ends in
                    // this generic model with the HTTP code and a fixed message.
                    val mItem =  LeakageReportModel()
                    mItem.code = response?.code()
                    mItem.error = "Yes"
                    mItem.message = "something went wrong"
                    mItem.code = response?.code()
                    setLeackageReport(mItem)
                    Log.e(
                        "else isSuccess--", " Error-" + response.errorBody() +
                                " body-" + response.body().toString() + " code-" + response.code() + " message-" + response.message()
                    )
                }


            }

            // No HTTP response exists here, so 500 serves as the code and the message comes from
            // the throwable.
            override fun onFailure(call: Call<EncryptModel>, throwable: Throwable) {
                LoggerSSGC.printErrorLog("LeackageReport==", throwable.toString())
                val mItem =  LeakageReportModel()
                mItem?.status = false
                mItem?.message = throwable.localizedMessage
                mItem?.code = 500
                mItem?.error = "Yes"
                setLeackageReport(mItem)
                setIsLoading(false)
            }
        })
    }


    /**
     * Returns the provider's display name for a content URI, and otherwise the last path segment;
     * for example, path /sdcard/Pictures/a.jpg gives a.jpg.
     */
    fun getFileName(context: Context, uri: Uri): String {
        var fileName: String? = null
        if (uri.scheme == "content") {
            val cursor: Cursor? =
                context.contentResolver.query(uri, null, null, null, null)
            // use closes the cursor even if reading it throws.
            cursor!!.use {
                if (cursor != null) {
                    // Only the first row is read; an empty result leaves fileName null, so the
                    // name is taken from the path.
                    if (cursor.moveToFirst()) {
                        fileName =
                            cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                    }
                }
            }
        }
        if (fileName == null) {
            fileName = uri.path!!
            val cut: Int = fileName.lastIndexOf('/')
            // A path with no slash is returned whole.
            if (cut != -1) {
                fileName = fileName.substring(cut + 1)
            }
        }
        return fileName
    }
}
