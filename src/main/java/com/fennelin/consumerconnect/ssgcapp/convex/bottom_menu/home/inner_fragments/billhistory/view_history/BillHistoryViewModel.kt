/*
 * Fetches a bill history, decrypts the reply into a MyBillModel and publishes it through
 * billHistory. loadBillHistory turns loading on and enqueues the call with the stored token and
 * the given query map. Each callback path ends in setBillHistory, which turns loading off and
 * posts the model. Failures reach observers as a model with error "Yes" and a code, not as
 * exceptions, so observers check error before reading data.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.billhistory.view_history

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

import java.util.HashMap

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BillHistoryViewModel(override var activity: Activity) : BaseViewModel(activity) {
    var billHistory = MutableLiveData<MyBillModel>()

    /**
     * postValue lets this run from any thread. If several values are posted before the main thread
     * picks them up, observers see only the last one.
     */
    private fun setBillHistory(myBillModel: MyBillModel) {
        setIsLoading(false)
        billHistory.postValue(myBillModel)
    }

    fun loadBillHistory(queryMap: HashMap<String, String>) {
        setIsLoading(true)
        val myBill = ApiClassRetrofit.getInstance()?.apis?.getBillHistory(ConfigurationPref(activity).token, queryMap)
        myBill?.enqueue(object : Callback<EncryptModel> {
            override fun onResponse(
                call: Call<EncryptModel>, response: Response<EncryptModel>
            ) {
                try {
                    setIsLoading(false)
                    if (response.isSuccessful) {
                        // newCheckEncrypt turns the encrypted body into a JSON string, JSONObject
                        // validates it and Gson maps it. Any exception in this chain goes to the
                        // catch block.
                        val myBillModel = Gson().fromJson(
                            (FrontEngine.getInstance()
                                ?.newCheckEncrypt(response.body()?.geteData())).let { JSONObject(it).toString() },
                            MyBillModel::class.java
                        )
                        // Only an explicit true counts as success; false or a missing status takes
                        // the else branch.
                        if (myBillModel.status == true) {
                            LoggerSSGC.printObjectLog("MyBill==", myBillModel.data)
                            setBillHistory(myBillModel)
                        } else {
                            // The HTTP call itself succeeded here, so code becomes a 2xx value
                            // such as 200. That value and the HTTP message replace the server's
                            // own code and message.
                            myBillModel.code = response.code()
                            myBillModel.error = "Yes"
                            myBillModel.message = response.message()
                            setBillHistory(myBillModel)
                        }
                    } else {
                        // For example, a 401 reply gives code 401, with the HTTP reason phrase as
                        // message.
                        val myBillModel = MyBillModel()
                        myBillModel.code = response.code()
                        myBillModel.error = "Yes"
                        myBillModel.message = response.message()
                        setBillHistory(myBillModel)
                        Log.e(
                            "else isSuccess--",
                            " Error-" + response.errorBody() + " body-" + response.body() + " code-" + response.code() + " message-" + response.message()
                        )
                    }
                } catch (e: Exception) {
                    // Decoding or parsing failed, so a fixed message is used while code still
                    // reflects the HTTP status.
                    val myBillModel = MyBillModel()
                    myBillModel.code = response.code()
                    myBillModel.error = "Yes"
                    myBillModel.message = "something went wrong"
                    myBillModel.code = response.code()
                    setBillHistory(myBillModel)
                    Log.e(
                        "else isSuccess--",
                        " Error-" + response.errorBody() + " body-" + response.body() + " code-" + response.code() + " message-" + response.message()
                    )
                }
            }

            // No HTTP response was received, so code 500 is set locally and message stays null.
            override fun onFailure(call: Call<EncryptModel>, t: Throwable) {
                LoggerSSGC.printErrorLog("MyBill==", t.toString())
                val myBillModel = MyBillModel()
                myBillModel.code = 500
                myBillModel.error = "Yes"
                setBillHistory(myBillModel)
                setIsLoading(false)
            }
        })
    }
}
