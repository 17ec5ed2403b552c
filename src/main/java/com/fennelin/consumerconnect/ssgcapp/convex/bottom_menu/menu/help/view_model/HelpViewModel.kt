/*
 * Fetches help content for the fragment through Retrofit and publishes the outcome on the help
 * LiveData. loadHelpModel raises isLoading and sends the stored token with the caller's map. The
 * callback decrypts the response payload, parses it into a HelpModel and hands it to setHelp,
 * which clears isLoading and posts the model. Server errors, parse exceptions and network failures
 * each post a HelpModel with error set to "Yes" instead.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.menu.help.view_model

import android.app.Activity
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.fennelin.consumerconnect.ssgcapp.convex.api_connection.ApiClassRetrofit
import com.fennelin.consumerconnect.ssgcapp.convex.api_connection.EncryptModel
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.base_classes.BaseViewModel
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.menu.help.HelpModel
import com.fennelin.consumerconnect.ssgcapp.convex.helper.FrontEngine
import com.fennelin.consumerconnect.ssgcapp.convex.helper.LoggerSSGC
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HelpViewModel(activity: Activity) : BaseViewModel(activity) {
    override var activity: Activity = activity
    var help: MutableLiveData<HelpModel> = MutableLiveData()

    /**
     * postValue can be called from any thread. If several values are posted before the main thread
     * handles them, observers see only the latest.
     */
    private fun setHelp(model: HelpModel) {
        isLoading = false
        this.help.postValue(model)
    }

    fun loadHelpModel(map: HashMap<String, String>) {
        isLoading = true
        val call = ApiClassRetrofit.getInstance()?.apis?.getHelp(
            ConfigurationPref(activity).token,
            map
        )
        call?.enqueue(object : Callback<EncryptModel> {
            override fun onResponse(
                call: Call<EncryptModel>,
                response: Response<EncryptModel>
            ) {
                try {
                    isLoading = false
                    if (response.isSuccessful) {
                        // FrontEngine turns the body's encrypted field into plain JSON text.
                        // Parsing that text as a JSONObject first makes anything that is not a
                        // JSON object throw, which lands in the catch below.
                        val serverResponse: String? = FrontEngine.getInstance()
                            ?.newCheckEncrypt(response.body()?.geteData())
                        val responseObject = JSONObject(serverResponse)
                        val model: HelpModel = Gson().fromJson(
                            responseObject.toString(),
                            HelpModel::class.java
                        )
                        // A parsed model whose status is not true is never posted, so the
                        // fragment's list stays as it was. isLoading has already been cleared
                        // above.
                        if (model.status == true) {
                            LoggerSSGC.printObjectLog("MyBill==", model.data)
                            setHelp(model)
                        }
                    } else {
                        // For an unsuccessful reply such as HTTP 404, the posted model carries
                        // code 404 and error "Yes" and holds nothing parsed from the body.
                        val model = HelpModel()
                        model.code = response.code()
                        model.error = "Yes"
                        model.code = response.code()
                        setHelp(model)
                        Log.e(
                            "else isSuccess--", " Error-" + response.errorBody() +
                                    " body-" + response.body().toString() + " code-" +
                                    response.code() + " message-" + response.message()
                        )
                    }
                } catch (e: Exception) {
                    // Any exception from decryption, parsing or Gson ends here and posts an error
                    // model with the HTTP code and a generic message. The payload is decrypted
                    // again only so it can be logged.
                    var serverResponse: String? = null
                    serverResponse = FrontEngine.getInstance()
                        ?.newCheckEncrypt(response.body()?.geteData().toString())
                    LoggerSSGC.printObjectLog("MyBillee==", serverResponse)
                    val model = HelpModel()
                    model.code = response.code()
                    model.error = "Yes"
                    model.message = "something went wrong"
                    model.code = response.code()
                    setHelp(model)
                    Log.e(
                        "else isSuccess--", " Error-" + response.errorBody() +
                                " body-" + response.body().toString() + " code-" +
                                response.code() + " message-" + response.message()
                    )
                }
            }

            override fun onFailure(call: Call<EncryptModel>, t: Throwable) {
                LoggerSSGC.printErrorLog("MyBill==", t.toString())
                // A transport failure has no HTTP code, so 500 is posted as the code.
                val model = HelpModel()
                model.code = 500
                model.error = "Yes"
                setHelp(model)
                isLoading = false
            }
        })
    }


}
