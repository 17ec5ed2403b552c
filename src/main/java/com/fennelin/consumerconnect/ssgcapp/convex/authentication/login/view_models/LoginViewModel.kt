/*
 * Sends the login form fields to the server and turns the encrypted reply into a LoginModel that
 * observers of loginModelData receive. loadLoginData sets isLoading, enqueues the call with the
 * stored token, and every callback path builds a model and hands it to setHomeMainModelData, which
 * clears isLoading and posts it. Success, HTTP error, parse failure and network failure all arrive
 * as the same model type, told apart by code and error.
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

class LoginViewModel(activity: Activity) : BaseViewModel(activity) {
    override var activity: Activity = activity
    var loginModelMutableLiveData = SingleLiveEvent<LoginModel>()
    val loginModelData: MutableLiveData<LoginModel>
        get() = loginModelMutableLiveData

    /**
     * Single exit for every outcome: clearing isLoading here spares each branch, and postValue
     * queues the model for delivery on the main thread.
     */
    private fun setHomeMainModelData(mainModel: LoginModel) {
        isLoading = false
        loginModelMutableLiveData.postValue(mainModel)
    }

    fun loadLoginData(data: HashMap<String, String>) {
        isLoading = true
        // If the client or its apis is null the let block is skipped, no model is posted and
        // isLoading stays true.
        ApiClassRetrofit.getInstance()?.apis?.let {

            // The token is read from ConfigurationPref on each call, so a token saved after this
            // view model was built is still sent.
            it.getLoginData(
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
                            // The body's encrypted field is decrypted to a JSON string; an
                            // unparseable result makes JSONObject throw, which lands in the catch
                            // below.
                            var decryptedData = FrontEngine.getInstance()
                                ?.newCheckEncrypt(response.body()?.geteData())

                            val jsonObject =
                                JSONObject(decryptedData)

                            // The same payload is decrypted a second time only to log it.
                            val loginData = FrontEngine.getInstance()
                                ?.newCheckEncrypt(response.body()?.geteData())
                            LoggerSSGC.printErrorLog("LoginData", loginData)

                            val model: LoginModel =
                                Gson().fromJson(jsonObject.toString(), LoginModel::class.java)
                            LoggerSSGC.printObjectLog("getHomeMainData==", model.data)
                            // Only a 200 code keeps the raw encrypted payload on the model; any
                            // other code is posted as parsed, e.g. code 401 arrives with no
                            // encryptedData.
                            if ((model.code != null) && (model.code == 200)) {
                                model.encryptedData = response.body()?.geteData()
                            }


                            setHomeMainModelData(model)
                        } else {
                            // A non-2xx HTTP reply, e.g. 404, reaches observers as code 500; the
                            // real status appears only in the log.
                            val model = LoginModel()
                            model.code = 500
                            model.error = "Yes"
                            model.message = "Internal Server Error"

                            setHomeMainModelData(model)

                            isLoading = false

                            Log.e(
                                "else isSuccess--",
                                " Error-" + response.errorBody().toString() + " body-" + response.body()
                                    .toString() + " code-" + response.code() + " message-" + response.message()
                            )
                        }


                    } catch (e: Exception) {
                        // Any exception while decrypting, parsing or mapping is reported as code
                        // 400 with a fixed message, and the exception itself is dropped.
                        val model = LoginModel()
                        model.code = 400
                        model.message = "Internal Server Error"
                        model.error = "Yes"

                        setHomeMainModelData(model)

                        isLoading = false

                    }
                }

                // Transport failures get code 500 and the throwable's message, which becomes the
                // text "null" when the throwable has none.
                override fun onFailure(call: Call<EncryptModel?>, t: Throwable) {
                    LoggerSSGC.printErrorLog("getHomeMainData==", t.toString())
                    val model = LoginModel()
                    model.code = 500
                    model.message = t.message.toString()
                    model.error = "Yes"

                    setHomeMainModelData(model)

                    isLoading = false

                }
            })
        }
    }
}
