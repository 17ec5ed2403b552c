/*
 * Sends the reset-password form fields with the stored token to getResetData and posts the
 * decrypted, parsed reply as a LoginModel on loginModelData. loadLoginData raises isLoading before
 * enqueuing, and every branch that posts goes through setHomeMainModelData, which clears it.
 * Unlike login, both the reply's status and its code decide the outcome, and HTTP errors,
 * rejections and exceptions are all reported as code 400.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.authentication.login.view_models

import android.app.Activity
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.fennelin.consumerconnect.ssgcapp.convex.api_connection.ApiClassRetrofit
import com.fennelin.consumerconnect.ssgcapp.convex.api_connection.EncryptModel
import com.fennelin.consumerconnect.ssgcapp.convex.api_connection.SingleLiveEvent
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.login.models.LoginModel
import com.fennelin.consumerconnect.ssgcapp.convex.base_classes.BaseViewModel
import com.fennelin.consumerconnect.ssgcapp.convex.helper.FrontEngine
import com.fennelin.consumerconnect.ssgcapp.convex.helper.LoggerSSGC
import java.util.HashMap
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Same request flow as login, but against getResetData. Each result is a one-off event, so a new
 * observer does not receive the last posted result again.
 */
class ResetPasswordViewModel(activity: Activity) : BaseViewModel(activity) {
    override var activity: Activity = activity

    var loginModelData: MutableLiveData<LoginModel> = SingleLiveEvent()


    private fun setHomeMainModelData(mainModel: LoginModel) {
        isLoading = false
        loginModelData.postValue(mainModel)
    }

    fun loadLoginData(data: HashMap<String, String>) {
        isLoading = true
        // Nothing is sent or posted if the client or its apis is null, and isLoading then stays
        // true.
        ApiClassRetrofit.getInstance()?.apis?.let {

            it.getResetData(
                ConfigurationPref(activity).token,
                data
            )?.enqueue(object : Callback<EncryptModel?> {
                override fun onResponse(
                    call: Call<EncryptModel?>,
                    response: Response<EncryptModel?>
                ) {
                    isLoading = false
                    try {
                        if (response.isSuccessful) {
                            // Decryption or JSON parsing failures throw into the catch at the
                            // bottom, which posts code 400 with the exception message.
                            var decryptedData = FrontEngine.getInstance()
                                ?.newCheckEncrypt(response.body()?.geteData())

                            val jsonObject =
                                JSONObject(decryptedData)

                            // Decrypted a second time only for the ResetrData log line.
                            val resetData = FrontEngine.getInstance()
                                ?.newCheckEncrypt(response.body()?.geteData())
                            LoggerSSGC.printErrorLog("ResetrData", resetData)

                            val model: LoginModel =
                                Gson().fromJson(jsonObject.toString(), LoginModel::class.java)
                            // The reply must carry a status: a missing one throws
                            // NullPointerException here, which the catch turns into code 400.
                            if (model.status!!) {
                                LoggerSSGC.printObjectLog("getHomeMainData==", model.data)
                                // With status true, code 200 is success and carries the raw
                                // encrypted payload, and code 400 is marked as an error; any other
                                // code, e.g. 302, posts nothing, so observers get no event at all.
                                if ((model.code != null) && (model.code == 200)) {
                                    model.encryptedData = response.body()!!.geteData()
                                    setHomeMainModelData(model)
                                } else {
                                    if ((model.code != null) && (model.code == 400)) {
                                        model.error = "Yes"
                                        setHomeMainModelData(model)
                                        isLoading = false
                                    }
                                }
                            } else {
                                // A false status overrides whatever code the server sent, e.g. 200
                                // becomes 400, while the server's message is kept.
                                model.code = 400
                                model.error = "Yes"
                                setHomeMainModelData(model)
                                isLoading = false
                                Log.e(
                                    "else isSuccess--",
                                    " Error-" + response.errorBody()
                                        .toString() + " body-" + response.body().toString() + " code-" + response.code() + " message-" + response.message()
                                )
                            }
                        } else {
                            // A non-2xx HTTP reply is posted as code 400 with no message, where
                            // login uses 500 and a fixed message.
                            val model = LoginModel()
                            model.code = 400
                            model.error = "Yes"
                            setHomeMainModelData(model)
                            isLoading = false
                            Log.e(
                                "else isSuccess--",
                                " Error-" + response.errorBody()
                                    .toString() + " body-" + response.body().toString() + " code-" + response.code() + " message-" + response.message()
                            )
                        }
                    } catch (e: java.lang.Exception) {
                        // Unlike login, the exception's message is passed on to observers.
                        val model = LoginModel()
                        model.code = 400
                        model.error = "Yes"
                        model.message = e.message.toString()
                        setHomeMainModelData(model)
                        isLoading = false
                    }
                }

                // Code 500 is produced only here, so observers can tell a transport failure from
                // every other error in this flow.
                override fun onFailure(call: Call<EncryptModel?>, t: Throwable) {
                    LoggerSSGC.printErrorLog("getHomeMainData==", t.toString())
                    val model = LoginModel()
                    model.code = 500
                    model.error = "Yes"
                    model.message = t.message.toString()
                    setHomeMainModelData(model)
                    isLoading = false
                }
            })
        }
    }
}
