/*
 * Fetches media content for the signed-in user and publishes it through modelData as a MediaModel.
 * loadData turns the loading flag on and sends an asynchronous getMedia request with the stored
 * token. A successful response carries an encrypted eData payload, which FrontEngine decrypts; the
 * result is parsed as JSON and mapped to MediaModel with Gson. HTTP errors, parse exceptions and
 * network failures instead post an empty MediaModel marked with error "Yes" and a code, all
 * through setModelData, which also clears the loading flag.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.media.view_models

import android.app.Activity
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.fennelin.consumerconnect.ssgcapp.convex.api_connection.ApiClassRetrofit
import com.fennelin.consumerconnect.ssgcapp.convex.api_connection.EncryptModel
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.base_classes.BaseViewModel
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.media.models.MediaModel
import com.fennelin.consumerconnect.ssgcapp.convex.helper.FrontEngine
import com.fennelin.consumerconnect.ssgcapp.convex.helper.LoggerSSGC

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MediaViewModel(override var activity: Activity) : BaseViewModel(activity) {
    /**
     * Observers receive either a decoded response or an error placeholder; nothing is posted when
     * a decoded response has a status other than true.
     */
    var modelData= MutableLiveData<MediaModel>()

    /**
     * Clears the loading flag before publishing, so each posted model lines up with the spinner
     * going off; postValue lets this be called from any thread.
     */
    private fun setModelData(mainModel: MediaModel?) {
        setIsLoading(false)
        modelData.postValue(mainModel)
    }

    fun loadData() {
        setIsLoading(true)
        // The token is read from ConfigurationPref at call time, so a token saved after an earlier
        // call is used by the next one.
        ApiClassRetrofit.getInstance()?.apis
            ?.getMedia(ConfigurationPref(activity).token)?.enqueue(object : Callback<EncryptModel> {
            override fun onResponse(
                call: Call<EncryptModel>,
                response: Response<EncryptModel>
            ) {
                setIsLoading(false)
                try {
                    if (response.isSuccessful) {
                        // The decrypted text must be a JSON object, otherwise JSONObject throws
                        // and the catch below posts an error model carrying the HTTP code.
                        val jsonObj = JSONObject(
                            FrontEngine.getInstance()
                                ?.newCheckEncrypt(response.body()?.eData)
                        )
                        val jsonData: MediaModel =
                            Gson().fromJson(jsonObj.toString(), MediaModel::class.java)
                        // Comparing with true makes a null status count as not ok; then nothing is
                        // posted and observers keep their previous value.
                        if (jsonData.status == true) {
                            LoggerSSGC.printObjectLog("getHomeMainData==", jsonData.data)
                            setModelData(jsonData)
                        }

                    } else {
                        // A non-2xx reply becomes an error model with the real status, e.g. a 401
                        // posts error "Yes" and code 401.
                        var jsonData = MediaModel()
                        jsonData.error = "Yes"
                        jsonData.code = response.code()
                        setModelData(jsonData)
                        setIsLoading(false)
                        Log.e("else isSuccess--", " Error-" + response.errorBody() + " body-" + response.body() + " code-" + response.code() + " message-" + response.message())
                    }


                } catch (e: Exception) {
                    var jsonData = MediaModel()
                    jsonData.error = "Yes"
                    jsonData.code = response.code()
                    setModelData(jsonData)
                    setIsLoading(false)
                }
            }

            override fun onFailure(call: Call<EncryptModel>, t: Throwable) {
                LoggerSSGC.printErrorLog("getHomeMainData==", t.toString())
                var jsonData = MediaModel()
                jsonData.error = "Yes"
                // There is no HTTP response on this path, so network-level failures such as
                // timeouts are reported with a fixed code of 500.
                jsonData.code = 500
                setModelData(jsonData)
                setIsLoading(false)
            }
        })
    }
}
