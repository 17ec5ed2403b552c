/*
 * Fetches centre and station lists for the current session and publishes every outcome, success or
 * failure, as a CenterModel on one shared event stream. Both loaders take the same path: raise the
 * loading flag, read the token from a ConfigurationPref built on the activity, and enqueue a
 * Retrofit call. The callback then passes the body's eData through FrontEngine's newCheckEncrypt,
 * parses the result as JSON and maps it with Gson to CenterModel. Every outcome goes through
 * setModelData, which clears the loading flag before posting. Because both loaders post to the
 * same stream, an observer cannot tell from the event alone which request produced it.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.centers.view_models

import android.app.Activity
import android.util.Log

import com.google.gson.Gson
import com.fennelin.consumerconnect.ssgcapp.convex.api_connection.ApiClassRetrofit
import com.fennelin.consumerconnect.ssgcapp.convex.api_connection.EncryptModel
import com.fennelin.consumerconnect.ssgcapp.convex.api_connection.SingleLiveEvent
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.base_classes.BaseViewModel
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.centers.models.CenterModel
import com.fennelin.consumerconnect.ssgcapp.convex.helper.FrontEngine
import com.fennelin.consumerconnect.ssgcapp.convex.helper.LoggerSSGC

import java.util.HashMap

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CenterViewModel(override var activity: Activity) : BaseViewModel(activity) {

    /**
     * Backing event, written only through setModelData; modelData returns this same object, so
     * observers of either see the same posts.
     */
    var centerModelMutableLiveData: SingleLiveEvent<CenterModel> = SingleLiveEvent()
    val modelData: SingleLiveEvent<CenterModel>
        get() = centerModelMutableLiveData

    /**
     * Single exit for every outcome, so the loading flag is always cleared before a model is
     * posted, even though the error paths below also clear it themselves.
     */
    private fun setModelData(mainModel: CenterModel) {
        setIsLoading(false)
        centerModelMutableLiveData.postValue(mainModel)
    }

    /**
     * The entries in data are forwarded as they are, together with the stored token; the result
     * arrives later on modelData rather than as a return value.
     */
    fun loadCentersData(data: HashMap<String, String>) {
        setIsLoading(true)
        val call: Call<EncryptModel>? =
            ApiClassRetrofit.getInstance()?.apis?.getCentersData(
                activity.let {
                    ConfigurationPref(
                        it
                    )
                }.token,
                data
            )
        // If getInstance() or apis is null, call is null and nothing is enqueued, so this request
        // posts no event at all.
        call?.enqueue(object :
            Callback<EncryptModel> {
            override fun onResponse(
                call: Call<EncryptModel>,
                response: Response<EncryptModel>
            ) {
                setIsLoading(false)
                try {
                    if (response.isSuccessful) {
                        val result: String? =
                            FrontEngine.getInstance()?.newCheckEncrypt(response.body()?.geteData())
                        // If result is null, toString() gives the text "null", which JSONObject
                        // rejects with an exception; the catch then posts an error model carrying
                        // the response's 2xx code.
                        val jsonObject = JSONObject(result.toString())
                        val model: CenterModel =
                            Gson().fromJson(jsonObject.toString(), CenterModel::class.java)
                        // A true status posts the model. A false status posts it marked as an
                        // error. A null status throws here, and the catch posts an error model
                        // carrying the 2xx code.
                        if (model.status!!) {
                            LoggerSSGC.printObjectLog("getHomeMainData==", model.data)
                            setModelData(model)
                        } else {
                            model.error = "Yes"
                            setModelData(model)
                        }
                    } else {
                        // For a non-2xx response, a fresh model with only code and error set is
                        // posted, so observers should read code rather than data; a 404 posts code
                        // 404 with error "Yes".
                        val model = CenterModel()
                        model.code = response.code()
                        model.error = "Yes"
                        model.code = response.code()
                        setModelData(model)
                        setIsLoading(false)
                        Log.e(
                            "else isSuccess--",
                            " Error-" + response.errorBody() + " body-" + response.body() + " code-" + response.code() + " message-" + response.message()
                        )
                    }
                } catch (e: Exception) {
                    // Any decoding, parsing or mapping failure after a successful response lands
                    // here, so the error model still carries a success code such as 200.
                    val model = CenterModel()
                    model.code = response.code()
                    model.error = "Yes"
                    model.code = response.code()
                    setModelData(model)
                    setIsLoading(false)
                }
            }

            override fun onFailure(call: Call<EncryptModel>, t: Throwable) {
                LoggerSSGC.printErrorLog("getHomeMainData==", t.toString())
                val model = CenterModel()
                // A transport failure has no HTTP response, so 500 is used to mark it.
                model.code = 500
                model.error = "Yes"
                setModelData(model)
                setIsLoading(false)
            }
        })
    }

    /**
     * Same flow as loadCentersData except for the endpoint; both results go to the same modelData
     * stream, so a caller that issues both gets two posts in completion order, not issue order.
     */
    fun loadStationsData(data: HashMap<String, String>) {
        setIsLoading(true)
        val call: Call<EncryptModel>? =
            ApiClassRetrofit.getInstance()?.apis?.getStationsData(
                activity.let {
                    ConfigurationPref(
                        it
                    )
                }.token,
                data
            )
        call?.enqueue(object :
            Callback<EncryptModel> {
            override fun onResponse(
                call: Call<EncryptModel>,
                response: Response<EncryptModel>
            ) {
                setIsLoading(false)
                try {
                    if (response.isSuccessful) {
                        val result: String? =
                            FrontEngine.getInstance()?.newCheckEncrypt(response.body()?.geteData())
                        val jsonObject = JSONObject(result.toString())
                        val model: CenterModel =
                            Gson().fromJson(jsonObject.toString(), CenterModel::class.java)
                        // Same status rule as in loadCentersData: true posts the model, false
                        // posts it marked as an error, and null falls into the catch.
                        if (model.status!!) {
                            LoggerSSGC.printObjectLog("getHomeMainData==", model.data)
                            setModelData(model)
                        } else {
                            model.error = "Yes"
                            setModelData(model)
                        }
                    } else {
                        val model = CenterModel()
                        model.code = response.code()
                        model.error = "Yes"
                        model.code = response.code()
                        setModelData(model)
                        setIsLoading(false)
                        Log.e(
                            "else isSuccess--",
                            " Error-" + response.errorBody() + " body-" + response.body() + " code-" + response.code() + " message-" + response.message()
                        )
                    }
                } catch (e: Exception) {
                    val model = CenterModel()
                    model.code = response.code()
                    model.error = "Yes"
                    model.code = response.code()
                    setModelData(model)
                    setIsLoading(false)
                }
            }

            override fun onFailure(call: Call<EncryptModel>, t: Throwable) {
                LoggerSSGC.printErrorLog("getHomeMainData==", t.toString())
                val model = CenterModel()
                model.code = 500
                model.error = "Yes"
                setModelData(model)
                setIsLoading(false)
            }
        })
    }
}
