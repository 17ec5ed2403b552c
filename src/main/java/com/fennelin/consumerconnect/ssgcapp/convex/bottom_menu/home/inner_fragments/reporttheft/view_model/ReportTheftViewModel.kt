/*
 * Submits theft reports and fetches a map key, and publishes each result through its own LiveData.
 * loadTheftReportSubmission builds the same multipart request as the leakage view model, including
 * an optional picture resolved through getFileName, and sends it with the stored token. The
 * callback decodes the body's data field with FrontEngine and maps it onto TheftReportModel, but
 * it passes the server's model on only when status is true. getMapKey makes a token-only request
 * and reduces every unsuccessful path to one fallback MapKeyModel. Both results go through private
 * setters that clear the shared loading flag before posting.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.reporttheft.view_model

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
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.reporttheft.MapKeyModel
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.reporttheft.TheftReportModel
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

class ReportTheftViewModel(activity: Activity): BaseViewModel(activity) {

    /**
     * getMapKey reads this property for its token, while the submit method uses its own activity
     * parameter.
     */
    override var activity:Activity = activity

    /**
     * Observers get the decoded server model only on success; every other outcome gets a new model
     * with error set to "Yes".
     */
    var theftReport: MutableLiveData<TheftReportModel> = MutableLiveData()
    /**
     * Receives either a server model with status true and code 200, or a fallback with status
     * false, code 500 and the message "something went wrong".
     */
    var mapKey: MutableLiveData<MapKeyModel> = MutableLiveData()

    private fun setTheftReport(mModel: TheftReportModel?) {
        setIsLoading(false)
        theftReport.postValue(mModel)
    }
    /**
     * The loading flag is shared: this setter clears it too, even though getMapKey never sets it.
     */
    private fun setMapKey(mModel: MapKeyModel?) {
        setIsLoading(false)
        mapKey.postValue(mModel)
    }

    fun loadTheftReportSubmission(activity: Activity,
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
    ){
        // Each path through the callback clears this flag again through setTheftReport.
        setIsLoading(true)

        // Concatenating with "" makes a null argument go out as the text null; each field is sent
        // as a text/plain part.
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

        // With no path, finalFileObj stays null and is passed to the API as null.
        if (filePath != null && filePath != "") {
            var file: File
            // A camera path is a URI string; the file is found by its resolved name inside
            // externalCacheDir.
            if (isfromCam){
                // Camera pictures are stored in the external cache under the URI's display name
                val uriImage = Uri.parse(filePath)
                var fileName: String =
                    getFileName(activity.baseContext, uriImage!!)
                file = File(activity.baseContext.externalCacheDir, fileName)
            }else{
                file = File(filePath)
            }

            // The file is only opened when OkHttp writes the request.
            val requestBody = file.asRequestBody("multipart/form-data".toMediaType())
            var fileName = file.name
            // The picture uses the form field leakage_picture_path, the same name the leakage
            // report uses.
            finalFileObj = MultipartBody.Part.createFormData("leakage_picture_path", fileName, requestBody)

        }

        // If there is no Retrofit instance or apis, nothing is enqueued and the loading flag stays
        // set.
        val callTheftReport = ApiClassRetrofit.getInstance()?.apis?.addReportTheft(
            ConfigurationPref(
                activity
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

        callTheftReport?.enqueue(object : Callback<EncryptModel> {
            override fun onResponse(
                call: Call<EncryptModel>,
                response: Response<EncryptModel>
            ) {
                var encString:String? = null
                try {
                    setIsLoading(false)
                    if (response.isSuccessful) {
                        // A missing body makes body()!! throw, and a null decode result makes
                        // encString!! throw; both cases reach the catch block.
                        encString  = FrontEngine.getInstance()?.newCheckEncrypt(response.body()!!.geteData())
                        val jsonObject = JSONObject(encString!!)
                        val mItem = Gson().fromJson(
                            jsonObject.toString(),
                            TheftReportModel::class.java
                        )
                        // The check is made on the decoded status field, not on the HTTP code,
                        // which is already 2xx here.
                        if (mItem?.status == true) {
                            LoggerSSGC.printObjectLog("TheftReport==",mItem?.data)
                            setTheftReport(mItem)
                        } else {
                            // For a rejected report, a new model copies only status and message,
                            // adds the HTTP code and error "Yes", and leaves data behind.
                            val model: TheftReportModel? = TheftReportModel()
                            model?.code = response.code()
                            model?.error = "Yes"
                            model?.status = mItem?.status
                            model?.message = mItem?.message
                            setTheftReport(model)
                        }
                    } else {
                        // The body of a non-2xx response is not parsed; only the HTTP code is
                        // carried.
                        val model: TheftReportModel? = TheftReportModel()
                        model?.code = response.code()
                        model?.error = "Yes"
                        model?.code = response?.code()
                        setTheftReport(model)
                        Log.e(
                            "else isSuccess--",
                            " Error-" + response?.errorBody() +
                                    " body-" + response?.body().toString() + " code-" + response?.code() + " message-" + response?.message()
                        )
                    }
                } catch (ex: java.lang.Exception) {
                    // The data is decoded again only for logging; a null body gives the text null.
                    encString  = FrontEngine.getInstance()?.newCheckEncrypt(response.body()?.geteData().toString())
                    LoggerSSGC.printObjectLog("TheftReportee==",encString)
                    // Parse or mapping failures all give this generic model with the HTTP code and
                    // a fixed message.
                    val model: TheftReportModel? = TheftReportModel()
                    model?.code = response?.code()
                    model?.error = "Yes"
                    model?.message = "something went wrong"
                    model?.code = response?.code()
                    setTheftReport(model)
                    Log.e(
                        "else isSuccess--",
                        " Error-" + response?.errorBody() +
                                " body-" + response?.body().toString() + " code-" + response?.code() + " message-" + response?.message()
                    )

                }
            }

            // A network or I/O failure has no HTTP code, so 500 serves as the code and the
            // throwable's message is passed on.
            override fun onFailure(call: Call<EncryptModel>, t: Throwable) {
                LoggerSSGC.printErrorLog("TheftReport==",t.toString())
                t.printStackTrace()
                Log.d("TheftReport==",Unit.toString())
                val model: TheftReportModel? = TheftReportModel()
                model?.message = t.message
                model?.code = 500
                model?.error = "Yes"
                setTheftReport(model)
                setIsLoading(false)
            }
        })
    }

    /**
     * Does not set the loading flag, yet its result clears the flag through setMapKey.
     */
    fun getMapKey(){
        val call = ApiClassRetrofit.getInstance()?.apis?.getMapKey(ConfigurationPref(activity!!).token)
        call?.enqueue(object : Callback<EncryptModel?> {
            override fun onResponse(
                call: Call<EncryptModel?>,
                response: Response<EncryptModel?>
            ) {
                try {
                    // isSuccessful accepts codes 200 to 299, but this also requires exactly 200,
                    // so a 201 gets the fallback.
                    if (response.isSuccessful && response.code()==200) {
                        val encString  = FrontEngine.getInstance()?.newCheckEncrypt(response.body()!!.geteData())
                        val jsonObject = JSONObject(encString!!)
                        val mItem = Gson().fromJson(jsonObject.toString(),MapKeyModel::class.java)

                        // Both the decoded status and the decoded code must match; for example,
                        // status true with code 204 gives the fallback.
                        if (mItem?.status== true && mItem?.code == 200) {
                            setMapKey(mItem)
                        } else {
                            // Every failure path builds the same fallback, so observers cannot
                            // tell which one happened.
                            val model: MapKeyModel? = MapKeyModel()
                            model?.code = 500
                            model?.message = "something went wrong"
                            model?.status = false
                            setMapKey(model)
                        }
                    } else {
                        val model: MapKeyModel? = MapKeyModel()
                        model?.code = 500
                        model?.message = "something went wrong"
                        model?.status = false
                        setMapKey(model)
                    }
                } catch (ex: java.lang.Exception) {
                    LoggerSSGC.printErrorLog("MapKeyAPI==",ex.toString())
                    val model: MapKeyModel? = MapKeyModel()
                    model?.code = 500
                    model?.message = "something went wrong"
                    model?.status = false
                    setMapKey(model)
                }
            }

            override fun onFailure(call: Call<EncryptModel?>, t: Throwable) {
                LoggerSSGC.printErrorLog("MapKeyAPI==",t.toString())
                val model: MapKeyModel? = MapKeyModel()
                model?.code = 500
                model?.message = "something went wrong"
                model?.status = false
                setMapKey(model)
            }
        })
    }

    /**
     * Gives the display name for a content URI, or else the last path segment; for example,
     * /a/b/c.png gives c.png.
     */
    fun getFileName(context: Context, uri: Uri): String {
        var fileName: String? = null
        if (uri.scheme == "content") {
            val cursor: Cursor? =
                context.contentResolver.query(uri, null, null, null, null)
            // use closes the cursor even if reading it throws.
            cursor!!.use {
                if (cursor != null) {
                    // Only the first row is read; with no row, fileName stays null and the name is
                    // taken from the path.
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
            // A path with no slash is kept whole.
            if (cut != -1) {
                fileName = fileName.substring(cut + 1)
            }
        }
        return fileName
    }
}
