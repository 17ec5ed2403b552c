/*
 * Asks the server whether the given app type and version are current and publishes the answer as
 * an UpdateModel. loadCheckVersion raises the loading flag and sends the stored token, type and
 * version through the shared Retrofit instance. Each callback path posts a model through
 * setVersionModelData, which clears the flag. Error models use fixed codes rather than the HTTP
 * code, and observers rely on those codes and on the message to tell failure kinds apart.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu

import android.app.Activity
import android.util.Log

import com.google.gson.Gson
import com.fennelin.consumerconnect.ssgcapp.convex.api_connection.ApiClassRetrofit
import com.fennelin.consumerconnect.ssgcapp.convex.api_connection.EncryptModel
import com.fennelin.consumerconnect.ssgcapp.convex.api_connection.SingleLiveEvent
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.base_classes.BaseViewModel
import com.fennelin.consumerconnect.ssgcapp.convex.helper.FrontEngine
import com.fennelin.consumerconnect.ssgcapp.convex.helper.LoggerSSGC

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MenuViewModel(
    override var activity: Activity
) : BaseViewModel(activity) {

    var updateModelMutableLiveData: SingleLiveEvent<UpdateModel> = SingleLiveEvent()

    private fun setVersionModelData(mainModel: UpdateModel) {
        setIsLoading(false)
        updateModelMutableLiveData.postValue(mainModel)
    }

    fun loadCheckVersion(type: String, version: String) {
        setIsLoading(true)

        // If getInstance or apis yields null, nothing is sent and the loading flag stays raised.
        val apiCall = ApiClassRetrofit.getInstance()?.apis?.getCheckVersion(ConfigurationPref(activity).token, type, version)

        apiCall?.enqueue(object : Callback<EncryptModel> {
            override fun onResponse(call: Call<EncryptModel>, response: Response<EncryptModel>) {
                setIsLoading(false)
                try {
                    if (response.isSuccessful) {
                        val jsonObject = JSONObject(FrontEngine.getInstance()?.newCheckEncrypt(response.body()?.geteData()))
                        LoggerSSGC.printErrorLog("UpdateData", FrontEngine.getInstance()?.newCheckEncrypt(response.body()?.geteData()))
                        val item = Gson().fromJson(jsonObject.toString(), UpdateModel::class.java)
                        LoggerSSGC.printObjectLog("getUpdateMainData==", item.data)
                        // The eData string as received is kept whenever the decoded code is 200,
                        // and the status field is not checked.
                        if (item.code == 200) {
                            item.encryptedData = response.body()?.geteData()
                        }
                        setVersionModelData(item)
                    } else {
                        // Every non-2xx reply is reported as 500 with a fixed message, so a 404
                        // also arrives as 500.
                        val item = UpdateModel()
                        item.code = 500
                        item.error = "Yes"
                        item.message = "Internal Server Error"
                        setVersionModelData(item)
                        setIsLoading(false)
                        Log.e("else isSuccess--", " Error-" + response.errorBody() + " body-" + response.body().toString() + " code-" + response.code() + " message-" + response.message())
                    }

                } catch (e: Exception) {
                    // A decode or mapping failure on a 2xx reply is posted as 400, which separates
                    // it from the 500 used for HTTP and transport errors.
                    val item = UpdateModel()
                    item.code = 400
                    item.message = "Internal Server Error"
                    item.error = "Yes"
                    setVersionModelData(item)
                    setIsLoading(false)
                }

            }

            // A transport failure is also posted as 500 but without a message, so only the message
            // field distinguishes it from a non-2xx reply.
            override fun onFailure(call: Call<EncryptModel>, t: Throwable) {
                LoggerSSGC.printErrorLog("getUpdateMainData==", t.toString())
                val item = UpdateModel()
                item.code = 500
                item.error = "Yes"
                setVersionModelData(item)
                setIsLoading(false)
            }
        })
    }
}
