/*
 * Submits the contact form and turns every outcome into a HelpModel posted on contactUsForm.
 * submitContactUsForm raises the loading flag and enqueues the request with the stored token; a
 * 2xx response is decrypted by FrontEngine and parsed by Gson, while a non-2xx status, a parse
 * error or a network failure each build an error HelpModel instead. Each of these paths ends in
 * setContactUsForm, which lowers the loading flag before posting.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.menu.contact_us.view_model

import android.app.Activity
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.fennelin.consumerconnect.ssgcapp.convex.api_connection.ApiClassRetrofit
import com.fennelin.consumerconnect.ssgcapp.convex.api_connection.EncryptModel
import com.fennelin.consumerconnect.ssgcapp.convex.api_connection.SingleLiveEvent
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.base_classes.BaseViewModel
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.menu.help.HelpModel
import com.fennelin.consumerconnect.ssgcapp.convex.helper.FrontEngine
import com.fennelin.consumerconnect.ssgcapp.convex.helper.LoggerSSGC
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ContactUsViewModel(
    override var activity: Activity
) : BaseViewModel(
    activity
) {
    /**
     * Every outcome, including failure, reaches the fragment as a HelpModel here, once (a later
     * observer does not get an earlier send's reply). postValue lets the network callback set it
     * from any thread.
     */
    var contactUsForm: MutableLiveData<HelpModel?> = SingleLiveEvent<HelpModel?>()
    /**
     * Lowering the flag here ties the fragment's progress dialog dismissal to the moment a result
     * is delivered.
     */
    private fun setContactUsForm(help: HelpModel?) {
        setIsLoading(false)
        contactUsForm.postValue(help)
    }

    fun submitContactUsForm(hashMap: HashMap<String, String>) {
        // Raised before enqueue so the fragment's dialog shows while the request is in flight; the
        // token is read from ConfigurationPref at each call.
        setIsLoading(true)
        ApiClassRetrofit.getInstance()?.apis?.submitContactUs(
            ConfigurationPref(activity).token,
            hashMap
        )
            ?.enqueue(object : Callback<EncryptModel?> {
                override fun onResponse(
                    call: Call<EncryptModel?>,
                    response: Response<EncryptModel?>
                ) {
                    try {
                        setIsLoading(false)
                        // isSuccessful is true only for HTTP 200-299; other codes skip decryption.
                        if (response.isSuccessful) {
                            var decryptStr = FrontEngine.getInstance()?.newCheckEncrypt(response.body()?.geteData())
                            // A null or non-JSON decrypted string makes JSONObject throw, which
                            // lands in the catch and reports "something went wrong" with the HTTP
                            // code.
                            val jsonObject = JSONObject(decryptStr)
                            val dm = Gson().fromJson(
                                jsonObject.toString(),
                                HelpModel::class.java
                            )
                            LoggerSSGC.printObjectLog("MyBill==", dm.data)
                            setContactUsForm(dm)
                        } else {
                            // For example a 404 gives a HelpModel with code 404, error "Yes" and
                            // the fixed message below.
                            val dm = HelpModel()
                            dm.code = response.code()
                            dm.error = "Yes"
                            dm.message = "Please enter valid email address"
                            dm.code = response.code()
                            setContactUsForm(dm)
                            Log.e(
                                "else isSuccess--",
                                " Error-" + response.errorBody() + " body-" + response.body()
                                    .toString() + " code-" + response.code() +
                                        " message-" + response.message()
                            )
                        }
                    } catch (e: Exception) {
                        // The body is decrypted again only for the log; the reported message does
                        // not depend on it.
                        var decryptStr = FrontEngine.getInstance()?.newCheckEncrypt(response.body()?.geteData().toString())
                        LoggerSSGC.printObjectLog("MyBillee==", decryptStr)
                        val dm = HelpModel()
                        dm.code = response.code()
                        dm.error = "Yes"
                        dm.message = "something went wrong"
                        dm.code = response.code()
                        setContactUsForm(dm)
                        Log.e(
                            "else isSuccess--",
                            " Error-" + response.errorBody() + " body-" + response.body()
                                .toString() + " code-" + response.code() +
                                    " message-" + response.message()
                        )
                    }
                }

                // Runs when no HTTP response arrives; the model carries code 500 whatever the
                // cause, and no message is set here.
                override fun onFailure(call: Call<EncryptModel?>, t: Throwable) {
                    LoggerSSGC.printErrorLog("MyBill==", t.toString())
                    val dm = HelpModel()
                    dm.code = 500
                    dm.error = "Yes"
                    setContactUsForm(dm)
                    setIsLoading(false)
                }
            })
    }
}
