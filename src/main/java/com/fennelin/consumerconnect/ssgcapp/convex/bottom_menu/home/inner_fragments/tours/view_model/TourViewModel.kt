/*
 * Submits a tour form to the server with Retrofit and reports the outcome once through a
 * SingleLiveEvent. loadTourSubmission turns the loading flag on and sends the stored token with
 * the form map. Each callback branch (success, HTTP error, parse exception, network failure) ends
 * in setTourSubmitData, which clears loading and posts a TourSubmitModel. Observers read
 * tourSubmitData, where error "Yes" marks a failure and code holds the HTTP status, or 500 when no
 * response arrived.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.tours.view_model

import android.app.Activity
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.fennelin.consumerconnect.ssgcapp.convex.api_connection.ApiClassRetrofit
import com.fennelin.consumerconnect.ssgcapp.convex.api_connection.EncryptModel
import com.fennelin.consumerconnect.ssgcapp.convex.api_connection.SingleLiveEvent
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.base_classes.BaseViewModel
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.tours.TourSubmitModel
import com.fennelin.consumerconnect.ssgcapp.convex.helper.FrontEngine
import com.fennelin.consumerconnect.ssgcapp.convex.helper.LoggerSSGC

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TourViewModel(override var activity: Activity) : BaseViewModel(activity) {
    /**
     * Holds the result event; tourSubmitData exposes this same object typed as MutableLiveData for
     * observers.
     */
    var tourSubmitMutableLiveData: SingleLiveEvent<TourSubmitModel?> = SingleLiveEvent()
    val tourSubmitData: MutableLiveData<TourSubmitModel?>
        get() = tourSubmitMutableLiveData

    /**
     * Every outcome passes through here, so the loading flag is always cleared together with the
     * post; postValue lets it be called from any thread.
     */
    private fun setTourSubmitData(model: TourSubmitModel?) {
        setIsLoading(false)
        tourSubmitMutableLiveData.postValue(model)
    }

    /**
     * The form fields in data are sent as they are; the token is read from ConfigurationPref each
     * time a submission starts.
     */
    fun loadTourSubmission(data: HashMap<String, String>) {
        setIsLoading(true)
        ApiClassRetrofit.getInstance()?.apis
            ?.submitTour(
                ConfigurationPref(activity).token, data
            )?.enqueue(object : Callback<EncryptModel?> {
                override fun onResponse(
                    call: Call<EncryptModel?>,
                    response: Response<EncryptModel?>
                ) {
                    try {
                        setIsLoading(false)
                        if (response.isSuccessful) {
                            // The body's eData is passed through FrontEngine's newCheckEncrypt and
                            // parsed as JSON; a null or non-JSON result throws and lands in the
                            // catch below.
                            val jsonObject=
                                JSONObject(FrontEngine.getInstance()?.newCheckEncrypt(response.body()?.eData))

                             // Gson maps the parsed JSON onto TourSubmitModel; fields missing from
                             // the JSON keep their defaults.
                             val tourSubmitModel: TourSubmitModel= Gson().fromJson(
                                 jsonObject.toString(),TourSubmitModel::class.java)

                            // A status other than true is posted as an error with the server's message.
                            if (tourSubmitModel.status!=true) tourSubmitModel.error="Yes"
                            LoggerSSGC.printObjectLog("getHomeMainData==",tourSubmitModel.data)
                            setTourSubmitData(tourSubmitModel)
                        } else {
                            // A non-2xx reply, such as 404, produces a model with code 404 and
                            // error "Yes", so no body parsing is attempted.
                            val tourSubmitModel=TourSubmitModel()
                            tourSubmitModel.code=response.code()
                            tourSubmitModel.error="Yes"
                            tourSubmitModel.code=response.code()
                            setTourSubmitData(tourSubmitModel)
                            Log.e(
                                "else isSuccess--",
                                " Error-" + response.errorBody() + " body-" + response.body()
                                    .toString() + " code-" + response.code() + " message-" + response.message()
                            )
                        }
                    } catch (e: Exception) {
                        // Any exception in the success path ends here with the HTTP status as
                        // code, so a 200 whose body fails to parse is reported as an error with
                        // code 200.
                        val tourSubmitModel=TourSubmitModel()
                        tourSubmitModel.code=response.code()
                        tourSubmitModel.error="Yes"
                        tourSubmitModel.code=response.code()
                        setTourSubmitData(tourSubmitModel)
                    }
                }

                // Called when no HTTP response arrived, such as a timeout or lost connection, so
                // there is no status and 500 is used.
                override fun onFailure(call: Call<EncryptModel?>, t: Throwable) {
                    LoggerSSGC.printErrorLog("getHomeMainData==", t.toString())
                    val tourSubmitModel=TourSubmitModel()
                    tourSubmitModel.code=500
                    tourSubmitModel.error="Yes"
                    setTourSubmitData(tourSubmitModel)
                    setIsLoading(false)
                }
            })
    }

}
