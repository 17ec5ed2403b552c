/*
 * Loads the choices of the new domestic connection form and submits the application, each through
 * one Retrofit call sent with the stored token. Both calls follow the same path: loading is
 * switched on, the reply's eData is decrypted to JSON and parsed with Gson. The model is marked
 * error "Yes" when status is not true, the HTTP code is not 2xx, decryption or parsing throws, or
 * the call itself fails. setModelData and setSubmitForm switch loading off and post the model, so
 * each reply that reaches a callback ends loading.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.connections.view_models

import android.app.Activity
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.fennelin.consumerconnect.ssgcapp.convex.api_connection.ApiClassRetrofit
import com.fennelin.consumerconnect.ssgcapp.convex.api_connection.EncryptModel
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.base_classes.BaseViewModel
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.connections.models.DomesticConnectionSubmitModel
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.connections.models.DosmesticConnectionGetModel
import com.fennelin.consumerconnect.ssgcapp.convex.helper.FrontEngine
import com.fennelin.consumerconnect.ssgcapp.convex.helper.LoggerSSGC

import java.io.File

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * New domestic connection: loads the form's choices (modelData) and submits the application as
 * multipart (submitDomesticConnectionForm). Every outcome is posted; failures carry error "Yes".
 */
class DomesticConnectionViewModel(activity: Activity) : BaseViewModel(activity) {

    /**
     * These are plain MutableLiveData, so an observer that subscribes again receives the last
     * posted reply again. postValue lets the Retrofit callbacks set them from any thread.
     */
    var modelData: MutableLiveData<DosmesticConnectionGetModel?> = MutableLiveData()
    var submitDomesticConnectionForm: MutableLiveData<DomesticConnectionSubmitModel?> = MutableLiveData()

    private fun setModelData(model: DosmesticConnectionGetModel) {
        setIsLoading(false)
        modelData.postValue(model)
    }

    private fun setSubmitForm(model: DomesticConnectionSubmitModel) {
        setIsLoading(false)
        submitDomesticConnectionForm.postValue(model)
    }

    /** Decrypted eData of a 2xx reply as JSON text; throws when it is not a JSON object. */
    private fun decrypt(response: Response<EncryptModel>): String =
        JSONObject(FrontEngine.getInstance()?.newCheckEncrypt(response.body()?.eData).toString()).toString()

    /** Spinner choices and header image of the form (GET api/connection-fields). */
    fun loadConnectionFields() {
        setIsLoading(true)
        ApiClassRetrofit.getInstance()?.apis?.getDomesticConnection(ConfigurationPref(activity).token)
            ?.enqueue(object : Callback<EncryptModel> {
                override fun onResponse(call: Call<EncryptModel>, response: Response<EncryptModel>) {
                    // Starts blank so the non-2xx and exception branches fill an empty model; when
                    // decryption or parsing throws, model is still this blank one.
                    var model = DosmesticConnectionGetModel()
                    try {
                        if (response.isSuccessful) {
                            model = Gson().fromJson(decrypt(response), DosmesticConnectionGetModel::class.java)
                            LoggerSSGC.printObjectLog("connectionFields==", model.data)
                            // An absent status counts as a refusal too; the server's message is
                            // kept.
                            if (model.status != true) model.error = "Yes"
                        } else {
                            model.error = "Yes"
                            // The HTTP code, for example 404, and the reason phrase of the status
                            // line.
                            model.code = response.code()
                            model.message = response.message()
                            Log.e("else isSuccess--", " code-" + response.code() + " message-" + response.message())
                        }
                    } catch (e: Exception) {
                        model.error = "Yes"
                        // Only the success branch decrypts and parses, so the code here is a 2xx
                        // value.
                        model.code = response.code()
                        model.message = "something went wrong"
                    }
                    setModelData(model)
                }

                override fun onFailure(call: Call<EncryptModel>, t: Throwable) {
                    LoggerSSGC.printErrorLog("connectionFields==", t.toString())
                    val model = DosmesticConnectionGetModel()
                    // No HTTP reply exists, so 500 marks a transport failure. message stays null
                    // here, while the submit call passes on the throwable's message.
                    model.code = 500
                    model.error = "Yes"
                    setModelData(model)
                }
            })
    }

    /**
     * Sends params as text parts and each filled slot ("name;path", "empty" skipped) as a file part
     * attachment_1, attachment_2, ... to POST api/DomesticConnection.
     */
    fun addDomesticConnectionNew(params: HashMap<String, String>, images: MutableList<String>?) {
        val input = MultipartBody.Builder().setType(MultipartBody.FORM)
        for ((key, value) in params) input.addFormDataPart(key, value)
        // Numbering counts only the filled slots: ["a;/x.jpg", "empty", "b;/y.jpg"] gives
        // attachment_1 named a and attachment_2 named b.
        images?.filter { it != "empty" }?.forEachIndexed { i, slot ->
            val name = slot.substringBefore(";")
            // asRequestBody reads the file when the request body is written, not here.
            val file = File(slot.substringAfter(";"))
            input.addFormDataPart("attachment_${i + 1}", name, file.asRequestBody("multipart/form-data".toMediaType()))
        }
        // Set after the body is built, just before the call.
        setIsLoading(true)
        ApiClassRetrofit.getInstance()?.apis?.addDomesticConnection(ConfigurationPref(activity).token, input.build())
            ?.enqueue(object : Callback<EncryptModel> {
                override fun onResponse(call: Call<EncryptModel>, response: Response<EncryptModel>) {
                    var model = DomesticConnectionSubmitModel()
                    try {
                        if (response.isSuccessful) {
                            model = Gson().fromJson(decrypt(response), DomesticConnectionSubmitModel::class.java)
                            LoggerSSGC.printObjectLog("DomesticConnection==", model.message)
                            // A refusal keeps the server's message for the error dialog.
                            if (model.status != true) model.error = "Yes"
                        } else {
                            model.error = "Yes"
                            model.code = response.code()
                            model.message = response.message()
                            Log.e("else isSuccess--", " code-" + response.code() + " message-" + response.message())
                        }
                    } catch (e: Exception) {
                        model.error = "Yes"
                        model.code = response.code()
                        model.message = "something went wrong"
                    }
                    setSubmitForm(model)
                }

                override fun onFailure(call: Call<EncryptModel>, t: Throwable) {
                    LoggerSSGC.printErrorLog("DomesticConnection==", t.toString())
                    val model = DomesticConnectionSubmitModel()
                    model.code = 500
                    model.error = "Yes"
                    // The throwable's text becomes the message the error dialog can show.
                    model.message = t.localizedMessage
                    setSubmitForm(model)
                }
            })
    }
}
