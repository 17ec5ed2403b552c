/*
 * Fetches one page of notifications for the given request parameters and publishes the result
 * through notificationModelData. The request carries the stored token, and FrontEngine decrypts
 * the reply's eData field, which is then turned into a JSONObject and parsed by Gson into a
 * NotificationsModel. HTTP errors, parse failures and network failures are all published as a
 * NotificationsModel whose error is Yes, so observers get one type for every outcome. The base
 * class loading flag is raised before the call and lowered on every path.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.notifications.viewmodel

import android.app.Activity
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.fennelin.consumerconnect.ssgcapp.convex.api_connection.ApiClassRetrofit
import com.fennelin.consumerconnect.ssgcapp.convex.api_connection.EncryptModel
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.base_classes.BaseViewModel
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.notifications.NotificationsModel
import com.fennelin.consumerconnect.ssgcapp.convex.helper.FrontEngine
import com.fennelin.consumerconnect.ssgcapp.convex.helper.LoggerSSGC

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NotificationsViewModel(activity: Activity) : BaseViewModel(activity) {
    override var activity: Activity

    /**
     * Written with postValue, which can be called from any thread and delivers on the main thread.
     * Rapid posts can merge, so observers may see only the last one.
     */
    var notificationModelData = MutableLiveData<NotificationsModel>()


    init {
        this.activity = activity
    }

    private fun setNotificationsModelData(mainModel: NotificationsModel) {
        setIsLoading(false)
        notificationModelData.postValue(mainModel)

    }

    fun loadNotifications(data:HashMap<String, String>) {
        setIsLoading(true)
       // The call is queued asynchronously. If the Retrofit instance or its apis object is null,
       // no request is sent.
       ApiClassRetrofit.getInstance()?.apis?.getNotificationData(ConfigurationPref(activity!!).token,data).let { it?.enqueue(object : Callback<EncryptModel> {
            override fun onResponse(call: Call<EncryptModel>, response: Response<EncryptModel>) {
                setIsLoading(false)
                try {
                    if (response.isSuccessful) {
                        // The payload arrives encrypted in eData and is decoded before parsing
                        val jsonObject = JSONObject(FrontEngine.getInstance()?.newCheckEncrypt(response.body()?.geteData()))

                        val responseModel =
                            Gson().fromJson(
                                "$jsonObject",
                                NotificationsModel::class.java
                            )

                        // Only a status of true reaches observers. Any other status leaves the
                        // LiveData unchanged.
                        if (responseModel.getStatus() == true) {
                            LoggerSSGC.printObjectLog("getHomeMainData==", responseModel.getData())
                            setNotificationsModelData(responseModel)

                        }

                    } else {
                        // A non-2xx reply becomes an error model carrying the HTTP code, for
                        // example code 401 with error Yes.
                        val oerror = NotificationsModel()
                        oerror.setCode(response.code())
                        oerror.setError("Yes")
                        oerror.setCode(response.code())
                        setNotificationsModelData(oerror)
                        setIsLoading(false)
                        Log.e(
                            "else isSuccess--",
                            " Error-" + response.errorBody() + " body-" + response.body()
                                .toString() + " code-" + response.code() + " message-" + response.message()
                        )
                    }
                } catch (ex: Exception) {
                    // Reached when decryption, JSON building or Gson parsing throws. The error
                    // model then carries the code of a reply that was itself successful, such as
                    // 200.
                    val oerror = NotificationsModel()
                    oerror.setCode(response.code())
                    oerror.setError("Yes")
                    oerror.setCode(response.code())
                    setNotificationsModelData(oerror)
                    setIsLoading(false)
                }

            }

            override fun onFailure(call: Call<EncryptModel>, t: Throwable) {
                LoggerSSGC.printErrorLog("getHomeMainData==", t.toString())
                val oerror = NotificationsModel()
                // A network failure has no HTTP reply, so 500 is set as the code.
                oerror.setCode(500)
                oerror.setError("Yes")
                setNotificationsModelData(oerror)
                setIsLoading(false)
            }

        }) }

    }

}
