/*
 * Fetches bill download details for industrial and commercial connections and publishes each
 * result through its own LiveData. Each load method raises the shared loading flag from
 * BaseViewModel and enqueues a Retrofit call carrying the stored token. On success it decrypts the
 * body through FrontEngine, parses it with JSONObject and then Gson into DownloadBillModel, and
 * posts the model. An HTTP error, an exception while handling the response, or a network failure
 * instead posts a model whose error is "Yes" and whose code is set. Observers must check error
 * before they use data.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.pdfview_download.view_model

import android.app.Activity
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.fennelin.consumerconnect.ssgcapp.convex.api_connection.ApiClassRetrofit
import com.fennelin.consumerconnect.ssgcapp.convex.api_connection.EncryptModel
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.base_classes.BaseViewModel
import com.fennelin.consumerconnect.ssgcapp.convex.helper.FrontEngine
import com.fennelin.consumerconnect.ssgcapp.convex.helper.LoggerSSGC
import com.fennelin.consumerconnect.ssgcapp.convex.pdfview_download.models.DownloadBillModel
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PDFViewerViewModel(override var activity: Activity) : BaseViewModel(activity) {
    /**
     * Receives either a parsed model with status true or an error model; postValue works from any
     * thread, and if several posts arrive before the main thread runs, only the last one is
     * delivered.
     */
    var industrialConnection = MutableLiveData<DownloadBillModel>()

    /**
     * Clears the loading flag before posting, so the progress state ends with the same step that
     * hands over the result.
     */
    private fun setIndustrialConnection(model: DownloadBillModel) {
        setIsLoading(false)
        industrialConnection.postValue(model)
    }

    /**
     * If getInstance() or its apis is null, the safe calls give a null call, no request is sent
     * and nothing is posted.
     */
    fun loadIndustrialConnections() {
        setIsLoading(true)
        val call = ApiClassRetrofit.getInstance()?.apis?.
        getIndustrialConnection(
            ConfigurationPref(activity).token)
        if (call != null) {
            call.enqueue(object : Callback<EncryptModel?> {
                override fun onResponse(call: Call<EncryptModel?>, response: Response<EncryptModel?>) {
                    try {
                        setIsLoading(false)
                        if (response.isSuccessful) {
                            // A null body makes the !! throw; the catch below turns that into a
                            // "something went wrong" error model.
                            val dataDecrypt = FrontEngine.getInstance()!!.newCheckEncrypt(response.body()!!.geteData())
                            // The decrypted text must be a JSON object, or JSONObject throws and
                            // control moves to the catch block.
                            val jsonObj = JSONObject(dataDecrypt)
                            val model = Gson().fromJson(jsonObj.toString(), DownloadBillModel::class.java)
                            // When status is false or null, nothing is posted, even though loading
                            // was already cleared on the line above.
                            if (model.status == true) {
                                LoggerSSGC.printObjectLog("MyBill==", model.data)
                                setIndustrialConnection(model)
                            }
                        } else {
                            // Message stays null here, so only code (for example 404) and error
                            // "Yes" tell the observer what went wrong.
                            val modelError = DownloadBillModel()
                            modelError.code = response.code()
                            modelError.error = "Yes"
                            modelError.code = response.code()
                            setIndustrialConnection(modelError)
                            Log.e(
                                "else isSuccess--", " Error-"
                                        + response.errorBody() + " body-"
                                        + response.body().toString() + " code-"
                                        + response.code() + " message-" + response.message()
                            )
                        }

                    } catch (e: Exception) {
                        // Catches decryption, null-body and parsing failures, so response.code()
                        // can be 200 here even though the result is an error.
                        val modelError = DownloadBillModel()
                        modelError.code = response.code()
                        modelError.error = "Yes"
                        modelError.message = "something went wrong"
                        modelError.code = response.code()
                        setIndustrialConnection(modelError)
                        Log.e(
                            "else isSuccess--", " Error-" + response.errorBody() + " body-" + response.body()
                                .toString() + " code-" + response.code() + " message-" + response.message()
                        )
                    }
                }

                override fun onFailure(call: Call<EncryptModel?>, t: Throwable) {
                    LoggerSSGC.printErrorLog("MyBill==", t.toString())
                    val modelError = DownloadBillModel()
                    // A transport failure such as no connectivity has no HTTP response, so the
                    // fixed code 500 is used instead.
                    modelError.code = 500
                    modelError.error = "Yes"
                    setIndustrialConnection(modelError)
                    setIsLoading(false)
                }
            })
        }
    }

    /**
     * Kept separate from industrialConnection, so each flow's observer only sees results of its
     * own request.
     */
    var commercialConnection = MutableLiveData<DownloadBillModel>()

    private fun setCommercialConnection(model: DownloadBillModel) {
        setIsLoading(false)
        commercialConnection.postValue(model)
    }

    /**
     * Runs the same steps as loadIndustrialConnections, but calls getCommercialConnection and
     * posts to commercialConnection; a change to error handling has to be made in both methods.
     */
    fun loadCommercialConnection() {
        setIsLoading(true)
        val call = ApiClassRetrofit.getInstance()?.apis?.
        getCommercialConnection(
            ConfigurationPref(activity).token)
        if (call != null) {
            call.enqueue(object : Callback<EncryptModel?> {
                override fun onResponse(call: Call<EncryptModel?>, response: Response<EncryptModel?>) {
                    try {
                        setIsLoading(false)
                        if (response.isSuccessful) {
                            // Same decryption path as the industrial flow; a missing body or a
                            // missing FrontEngine instance throws here and is handled by the
                            // catch.
                            val dataDecrypt = FrontEngine.getInstance()!!.newCheckEncrypt(response.body()!!.geteData())
                            val jsonObj = JSONObject(dataDecrypt)
                            val model = Gson().fromJson(jsonObj.toString(), DownloadBillModel::class.java)
                            // A response whose status is not true produces no post, so observers
                            // of commercialConnection receive nothing for it.
                            if (model.status == true) {
                                LoggerSSGC.printObjectLog("MyBill==", model.data)
                                setCommercialConnection(model)
                            }
                        } else {
                            val modelError = DownloadBillModel()
                            modelError.code = response.code()
                            modelError.error = "Yes"
                            modelError.code = response.code()
                            setCommercialConnection(modelError)
                            Log.e(
                                "else isSuccess--", " Error-"
                                        + response.errorBody() + " body-"
                                        + response.body().toString() + " code-"
                                        + response.code() + " message-" + response.message()
                            )
                        }

                    } catch (e: Exception) {
                        // As in the industrial flow, the code copied here comes from the HTTP
                        // exchange, which may have succeeded, rather than from the decrypted
                        // payload.
                        val modelError = DownloadBillModel()
                        modelError.code = response.code()
                        modelError.error = "Yes"
                        modelError.message = "something went wrong"
                        modelError.code = response.code()
                        setCommercialConnection(modelError)
                        Log.e(
                            "else isSuccess--", " Error-" + response.errorBody() + " body-" + response.body()
                                .toString() + " code-" + response.code() + " message-" + response.message()
                        )
                    }
                }

                override fun onFailure(call: Call<EncryptModel?>, t: Throwable) {
                    LoggerSSGC.printErrorLog("MyBill==", t.toString())
                    val modelError = DownloadBillModel()
                    // No response exists on failure, so the same fixed 500 code marks a
                    // network-level error for commercial requests.
                    modelError.code = 500
                    modelError.error = "Yes"
                    setCommercialConnection(modelError)
                    setIsLoading(false)
                }
            })
        }
    }
}
