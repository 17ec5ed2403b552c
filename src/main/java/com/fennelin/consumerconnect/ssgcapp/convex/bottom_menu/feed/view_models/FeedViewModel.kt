/*
 * Fetches the feed for the saved token and publishes the result as a FeedModel through modelData.
 * loadData raises isLoading, sends the request, and hands Retrofit a callback. On a successful
 * response, the callback decrypts the encrypted payload with FrontEngine and parses it with Gson.
 * A non-success status, any exception while reading the body, or a transport failure each publish
 * an empty FeedModel instead, with error set to "Yes". Observers tell the two kinds apart by error
 * and code.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.feed.view_models

import android.app.Activity
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.fennelin.consumerconnect.ssgcapp.convex.api_connection.ApiClassRetrofit
import com.fennelin.consumerconnect.ssgcapp.convex.api_connection.EncryptModel
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.base_classes.BaseViewModel
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.feed.models.FeedModel
import com.fennelin.consumerconnect.ssgcapp.convex.helper.FrontEngine
import com.fennelin.consumerconnect.ssgcapp.convex.helper.LoggerSSGC

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FeedViewModel(override var activity: Activity) : BaseViewModel(activity) {

    /**
     * Observers get either the parsed feed or an error FeedModel whose code holds the HTTP status,
     * or 500 on transport failure.
     */
    var modelData = MutableLiveData<FeedModel>()

    /**
     * Every outcome path goes through here, so isLoading is cleared and observers are notified
     * together; postValue can be called from any thread.
     */
    private fun setModelData(mainModel: FeedModel) {
        isLoading = false
        modelData.postValue(mainModel)
    }

    public fun loadData() {
        // Set before the request is sent; setModelData clears it once a response or failure
        // arrives.
        isLoading = true
        // The token is read from ConfigurationPref at call time, so a token saved later is picked
        // up by the next loadData.
        ApiClassRetrofit.getInstance()?.apis?.getFeed(ConfigurationPref(activity).token)
            ?.enqueue(object : Callback<EncryptModel?> {
                override fun onResponse(
                    call: Call<EncryptModel?>,
                    response: Response<EncryptModel?>
                ) {
                    isLoading = false
                    try {
                        // Only 2xx statuses take this path; any other status goes to the error
                        // branch below.
                        if (response.isSuccessful) {
                            // A missing decryptor or body yields a null string, which JSONObject rejects
                            val myResponse = if (response.body() != null) {
                                JSONObject(
                                    FrontEngine.getInstance()
                                        ?.newCheckEncrypt(response.body()!!.geteData())
                                )
                            } else {
                                JSONObject(
                                    FrontEngine.getInstance()
                                        ?.newCheckEncrypt(response.body()?.geteData())
                                )
                            }
                            // The decrypted JSONObject is turned back into text so Gson can map it
                            // onto FeedModel.
                            val myObject =
                                Gson().fromJson(myResponse.toString(), FeedModel::class.java)

                            LoggerSSGC.printObjectLog("getHomeMainData==", myObject.data)
                            setModelData(myObject)
                        } else {
                            // For example, a 401 response publishes a FeedModel with code 401 and
                            // error "Yes" and no data.
                            val mainObject = FeedModel()
                            mainObject.code = response.code()
                            mainObject.error = "Yes"
                            mainObject.code = response.code()
                            setModelData(mainObject)
                            isLoading = false
                            Log.e(
                                "else isSuccess--", " Error-" + response.errorBody()
                                        + " body-" + response.body() + " code-" + response.code()
                                        + " message-" + response.message()
                            )
                        }
                    } catch (e: Exception) {
                        // Reached when decryption, JSONObject construction or Gson parsing throws,
                        // so the code can still be 200 even though the body was unusable.
                        val mainObject = FeedModel()
                        mainObject.code = response.code()
                        mainObject.error = "Yes"
                        mainObject.code = response.code()
                        setModelData(mainObject)
                        isLoading = false
                    }
                }

                override fun onFailure(call: Call<EncryptModel?>, t: Throwable) {
                    LoggerSSGC.printErrorLog(
                        "getHomeMainData==",
                        t.toString()
                    )
                    val mainObject = FeedModel()
                    // Transport failures such as a timeout or no connection carry no HTTP status,
                    // so 500 is published in its place.
                    mainObject.code = 500
                    mainObject.error = "Yes"
                    setModelData(mainObject)
                    isLoading = false
                }
            })
    }
}
