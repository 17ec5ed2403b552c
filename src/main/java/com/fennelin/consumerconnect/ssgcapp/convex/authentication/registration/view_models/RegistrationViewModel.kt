/*
 * Sends registration form fields to the server and publishes the outcome to the screen as a
 * LoginModel. loadData raises the loading flag and sends the map with the stored token through the
 * shared Retrofit instance, and the reply is handled asynchronously. Every callback path posts a
 * LoginModel through setModelData, which also clears the flag. Failures arrive as a model whose
 * error is "Yes": its code is the HTTP code when a reply came back but could not be used, and 500
 * when the call itself failed.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.authentication.registration.view_models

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

class RegistrationViewModel(
    override var activity: Activity
) : BaseViewModel(activity) {

    var loginModelMutableLiveData: SingleLiveEvent<LoginModel> = SingleLiveEvent()
    /**
     * Returns the same object as loginModelMutableLiveData, typed as MutableLiveData, so observers
     * of either see the same posts.
     */
    val modelData: MutableLiveData<LoginModel>
        get() = loginModelMutableLiveData

    /**
     * postValue can be called from any thread, and the value reaches observers on the main thread.
     */
    private fun setModelData(mainModel: LoginModel) {
        setIsLoading(false)
        loginModelMutableLiveData.postValue(mainModel)
    }

    fun loadData(data: HashMap<String, String>) {
        setIsLoading(true)

        // If getInstance or apis yields null, apiCall is null, no request is sent and no model is
        // ever posted.
        val apiCall = ApiClassRetrofit.getInstance()?.apis?.setRegistration(ConfigurationPref(activity).token, data)

        apiCall?.enqueue(object : Callback<EncryptModel> {
            override fun onResponse(call: Call<EncryptModel>, response: Response<EncryptModel>) {
                // The flag is cleared as soon as any reply arrives, before decoding starts.
                setIsLoading(false)
                try {
                    if (response.isSuccessful) {
                        // The body's eData is passed through FrontEngine's newCheckEncrypt and the
                        // result is parsed as a JSON object; text that is not an object throws
                        // here and is handled by the catch below.
                        val jsonObject = JSONObject(FrontEngine.getInstance()?.newCheckEncrypt(response.body()?.geteData()))
                        LoggerSSGC.printErrorLog("RegisterData", FrontEngine.getInstance()?.newCheckEncrypt(response.body()?.geteData()))
                        val item = Gson().fromJson(jsonObject.toString(), LoginModel::class.java)
                        // A successful HTTP reply is posted whatever its status, so a refusal
                        // reaches the screen with the server's code and message.
                        if (item.status == true) {
                            LoggerSSGC.printObjectLog("getHomeMainData==", item.data)
                            if (item.code != null) {
                                if (item.code == 200) {
                                    // The eData string as received, before newCheckEncrypt, is
                                    // kept only when status is true and code is 200.
                                    item.encryptedData = response.body()!!.geteData()
                                }
                            }
                        }
                        setModelData(item)
                    } else {
                        // A non-2xx reply is not decoded: a 404, for example, is posted as code
                        // 404 with error "Yes".
                        val item = LoginModel()
                        item.code = response.code()
                        item.error = "Yes"
                        item.code = response.code()
                        setModelData(item)
                        setIsLoading(false)
                        Log.e("else isSuccess--", " Error-" + response.errorBody() + " body-" + response.body().toString() + " code-" + response.code() + " message-" + response.message())
                    }
                } catch (e: Exception) {
                    // A decode or mapping failure on a 2xx reply takes the same shape with the
                    // HTTP code, so a model can carry code 200 and error "Yes".
                    val item = LoginModel()
                    item.code = response.code()
                    item.error = "Yes"
                    item.code = response.code()
                    setModelData(item)
                    setIsLoading(false)
                }
            }

            // Retrofit calls onFailure when no HTTP reply was obtained, for example on a network
            // error, so the fixed code 500 is used.
            override fun onFailure(call: Call<EncryptModel>, t: Throwable) {
                LoggerSSGC.printErrorLog("getHomeMainData==", t.toString())
                val item = LoginModel()
                item.code = 500
                item.error = "Yes"
                setModelData(item)
                setIsLoading(false)
            }
        })
    }
}
