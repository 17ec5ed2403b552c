/*
 * Fetches the About screen data and publishes it through modelData. loadData raises the loading
 * flag and sends the stored token and the caller's map through the shared Retrofit client. A
 * successful reply's encrypted payload is decrypted, parsed as JSON and mapped to AboutModel with
 * Gson. Every other outcome publishes an AboutModel with error "Yes" and a code. Each result
 * passes through setModelData, which clears the loading flag.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.aboutsscgc.view_models

import android.app.Activity
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.fennelin.consumerconnect.ssgcapp.convex.api_connection.ApiClassRetrofit
import com.fennelin.consumerconnect.ssgcapp.convex.api_connection.EncryptModel
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.base_classes.BaseViewModel
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.aboutsscgc.models.AboutModel
import com.fennelin.consumerconnect.ssgcapp.convex.helper.FrontEngine
import com.fennelin.consumerconnect.ssgcapp.convex.helper.LoggerSSGC
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AboutViewModel(activity: Activity) : BaseViewModel(activity) {
    override var activity: Activity = activity
    //Model Data
    var modelData: MutableLiveData<AboutModel> = MutableLiveData()
    /**
     * postValue lets this run from any thread, and LiveData delivers the value on the main thread.
     * A value posted before delivery can be replaced by a later one.
     */
    private fun setModelData(mainModel: AboutModel) {
        setIsLoading(false)
        modelData.postValue(mainModel)
    }



    /**
     * The call is asynchronous, so the result arrives later through modelData rather than as a
     * return value.
     */
    fun loadData(map: HashMap<String, String>) {
        setIsLoading(true)

        ApiClassRetrofit.getInstance()?.apis?.getAboutData(ConfigurationPref(activity).token, map)
            ?.enqueue(object : Callback<EncryptModel?> {
                override fun onResponse(
                    call: Call<EncryptModel?>,
                    response: Response<EncryptModel?>
                ) {
                    setIsLoading(false)
                    try {
                        if (response.isSuccessful) {
                            // A missing decryptor leaves null here, which fails parsing and ends in the error branch
                            val valObject = JSONObject(FrontEngine.getInstance()?.newCheckEncrypt(response.body()?.geteData()))
                            val model =
                                Gson().fromJson(valObject.toString(), AboutModel::class.java)
                            // A null status throws here and lands in the catch below, so it is
                            // reported like a server-side false.
                            if (model.status!!) {
                                LoggerSSGC.printObjectLog("getHomeMainData==", model.data)
                                setModelData(model)
                            } else {
                                val model1 = AboutModel();
                                model1.code = response.code()
                                model1.error = "Yes"
                                model1.code = response.code()
                                setModelData(model1)
                            }
                        } else {
                            // A non-2xx reply, for example 401, is published with code 401 and
                            // logged with its error body.
                            val model1 = AboutModel();
                            model1.code = response.code()
                            model1.error = "Yes"
                            model1.code = response.code()
                            setModelData(model1)
                            Log.e(
                                "else isSuccess--",
                                " Error-${response.errorBody()} body-${response.body()} code-${response.code()} message-${response.message()}"
                            )
                        }
                    } catch (e: Exception) {
                        // Any decryption, JSON or Gson failure is reported with the code of a
                        // response that itself succeeded, e.g. 200.
                        val model1 = AboutModel();
                        model1.code = response.code()
                        model1.error = "Yes"
                        model1.code = response.code()
                        setModelData(model1)
                    }
                }

                override fun onFailure(call: Call<EncryptModel?>, t: Throwable) {
                    LoggerSSGC.printErrorLog("getHomeMainData==", t.toString())
                    val model1 = AboutModel();
                    // A transport failure has no HTTP response, so 500 is used as the code.
                    model1.code = 500
                    model1.error = "Yes"
                    setModelData(model1)
                    setIsLoading(false)
                }
            })

    }
}
