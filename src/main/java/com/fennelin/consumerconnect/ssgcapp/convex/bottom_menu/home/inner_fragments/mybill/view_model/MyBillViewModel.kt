/*
 * Fetches the user's bill through Retrofit, decrypts the returned payload and publishes it as a
 * MyBillModel on the myBill LiveData. loadMyBill starts the request and the callback handles five
 * outcomes: status true, status false or null, a non-2xx HTTP reply, an exception while decoding,
 * and a network failure. Each outcome posts one model through setMyBill, which also clears the
 * loading flag. Every outcome except status true sets error to "Yes", so observers check that flag
 * before reading data.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.mybill.view_model

import android.app.Activity
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.fennelin.consumerconnect.ssgcapp.convex.api_connection.ApiClassRetrofit
import com.fennelin.consumerconnect.ssgcapp.convex.api_connection.EncryptModel
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.base_classes.BaseViewModel
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.mybill.MyBillModel
import com.fennelin.consumerconnect.ssgcapp.convex.helper.FrontEngine
import com.fennelin.consumerconnect.ssgcapp.convex.helper.LoggerSSGC
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyBillViewModel(override var activity: Activity) : BaseViewModel(activity) {

    /**
     * Written with postValue, so it can be updated from the Retrofit callback thread; an observer
     * that is not active sees only the latest posted model.
     */
    var myBill: MutableLiveData<MyBillModel> = MutableLiveData()

    /**
     * Turns loading off before posting, so the loading state and the result change together for
     * observers.
     */
    private fun setMyBill(model: MyBillModel) {
        setIsLoading(false)
        myBill.postValue(model)
    }

    fun loadMyBill(map: HashMap<String, String>) {
        setIsLoading(true)
        // Sends the stored token along with the caller's query map; the reply body carries only an
        // encrypted field, eData.
        ApiClassRetrofit.getInstance()?.apis?.getMyBill(ConfigurationPref(activity).token, map)?.enqueue(object :
            Callback<EncryptModel?> {
            override fun onResponse(call: Call<EncryptModel?>, response: Response<EncryptModel?>) {
                try {

                    setIsLoading(false)
                    if (response.isSuccessful) {

                        // FrontEngine decrypts eData into JSON text. A null result or text that is
                        // not JSON makes JSONObject throw, and the catch block then handles it.
                        val strRespon = FrontEngine.getInstance()
                            ?.newCheckEncrypt(response.body()?.eData)
                        val jObject = JSONObject(strRespon)
                        val model = Gson().fromJson(jObject.toString(), MyBillModel::class.java)
                        // When status is false or null, the model is published as an error.
                        if (model.status == true) {
                            LoggerSSGC.printObjectLog("MyBill==", model.data)
                            setMyBill(model)
                        } else {
                            model.error = "Yes"
                            setMyBill(model)
                        }
                    } else {
                        // Non-2xx reply: the model keeps only the HTTP status, for example 401,
                        // with error "Yes" and no data.
                        val m = MyBillModel()
                        m.code = response.code()
                        m.error = "Yes"
                        m.code = response.code()
                        setMyBill(m)
                        Log.e(
                            "else isSuccess--", " Error-" + response.errorBody() + " body-" + response.body()
                                .toString() + " code-" + response.code() + " message-" + response.message()
                        )
                    }
                } catch (e : Exception){
                    LoggerSSGC.printObjectLog("MyBillee==", FrontEngine.getInstance()
                        ?.newCheckEncrypt(response.body()?.eData.toString()))

                    val m = MyBillModel()
                    // The later assignment from response.code() replaces this 400. A 200 reply
                    // whose body fails to decode is therefore published with code 200 and error
                    // "Yes".
                    m.code= 400
                    m.error = "Yes"
                    // Only this path fills message; the other failure paths leave it null unless
                    // the server's own message was parsed.
                    m.message = "something went wrong"
                    m.code = response.code()
                    setMyBill(m)
                    Log.e(
                        "else isSuccess--", " Error-" + response.errorBody() + " body-" + response.body()
                            .toString() + " code-" + response.code() + " message-" + response.message()
                    )
                }
            }

            // No HTTP reply was received, so the code is fixed at 500 rather than taken from a
            // response.
            override fun onFailure(call: Call<EncryptModel?>, t: Throwable) {
                LoggerSSGC.printErrorLog("MyBill==", t.toString())
                val m = MyBillModel()
                m.code= 500
                m.error = "Yes"
                setMyBill(m)

                setIsLoading(false)
            }
        })
    }
}
