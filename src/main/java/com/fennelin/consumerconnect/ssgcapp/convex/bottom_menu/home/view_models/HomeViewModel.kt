/*
 * Fetches three things from the Retrofit API (a version check, the home screen data and the ads)
 * and publishes each result to its own LiveData for the screen to observe. Every request sends the
 * token from ConfigurationPref. Every successful response has its body's eData string passed
 * through FrontEngine.newCheckEncrypt, parsed as a JSONObject and mapped by Gson onto a model.
 * HTTP errors, parsing exceptions and network failures are reported instead as freshly built
 * models with error set to "Yes" and a code. The loading flag inherited from BaseViewModel is
 * cleared in every callback path.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.view_models

import android.app.Activity
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.fennelin.consumerconnect.ssgcapp.convex.api_connection.ApiClassRetrofit
import com.fennelin.consumerconnect.ssgcapp.convex.api_connection.EncryptModel
import com.fennelin.consumerconnect.ssgcapp.convex.api_connection.SingleLiveEvent
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.base_classes.BaseViewModel
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.UpdateModel
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.models.HomeMainModel
import com.fennelin.consumerconnect.ssgcapp.convex.feature_ad.AdModel
import com.fennelin.consumerconnect.ssgcapp.convex.helper.FrontEngine
import com.fennelin.consumerconnect.ssgcapp.convex.helper.LoggerSSGC

import java.util.HashMap

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomeViewModel(override var activity: Activity) : BaseViewModel(activity) {


    /**
     * Raises the loading flag, then enqueues the check with the token, type and version; the
     * outcome arrives later through updateModelMutableLiveData. If getInstance() or its apis is
     * null, the safe-call chain enqueues nothing and no callback runs.
     */
    fun loadCheckVersion(type: String, version: String) {
        setIsLoading(true)
        ApiClassRetrofit.getInstance()?.apis?.getCheckVersion(
            ConfigurationPref(activity).token,
            type,
            version
        )?.enqueue(object : Callback<EncryptModel>{
            override fun onResponse(
                call: Call<EncryptModel>,
                response: Response<EncryptModel>
            ) {
                // Clearing the flag first means every branch below ends with loading off, even
                // when the branch itself sets it again.
                setIsLoading(false)
                try {
                    if (response.isSuccessful) {
                        // Any exception from turning this string into a JSONObject or a model
                        // drops into the catch below and is reported as code 400.
                        val newEData = FrontEngine.getInstance()?.newCheckEncrypt(response.body()?.geteData())
                        // The text is parsed into a JSONObject and serialised back before Gson
                        // reads it, so only a text that parses as a JSON object reaches the model
                        // mapping.
                        val jsonObject = JSONObject(newEData)
                        LoggerSSGC.printErrorLog("UpdateData", FrontEngine.getInstance()?.newCheckEncrypt(response.body()?.geteData()))
                        val mainModel = Gson().fromJson(jsonObject.toString(), UpdateModel::class.java)


                        LoggerSSGC.printObjectLog(
                            "getUpdateMainData==",
                            mainModel.data
                        )

                        // Only a server code of 200 keeps the raw eData string on the model, next
                        // to the fields parsed from it.
                        if (mainModel.code == 200) {
                            mainModel.encryptedData = response.body()?.geteData()
                        }

                        setVersionModelData(mainModel)

                    } else {
                        // Any non-2xx status is reported as 500 whatever its real value, so a 404
                        // from the server still reaches observers as code 500.
                        val mainModel = UpdateModel()
                        mainModel.code = 500
                        mainModel.error = "Yes"
                        mainModel.message = "Internal Server Error"
                        setVersionModelData(mainModel)
                        setIsLoading(false)
                        Log.e(
                            "else isSuccess--",
                            " Error-" + response.errorBody()
                                    + " body-" + response.body().toString()
                                    + " code-" + response.code()
                                    + " message-" + response.message()
                        )
                    }
                } catch (e: Exception) {
                    // Code 400 here separates parsing and mapping failures from the 500 used for
                    // HTTP errors and network failures.
                    val mainModel = UpdateModel()
                    mainModel.code = 400
                    mainModel.message = "Internal Server Error"
                    mainModel.error = "Yes"
                    setVersionModelData(mainModel)
                    setIsLoading(false)
                }
            }

            // Covers transport failures where no HTTP response exists; unlike the other error
            // paths, no message is set here.
            override fun onFailure(call: Call<EncryptModel>, t: Throwable) {
                LoggerSSGC.printErrorLog(
                    "getUpdateMainData==",
                    t.toString()
                )
                val mainModel = UpdateModel()
                mainModel.code = 500
                mainModel.error = "Yes"
                setVersionModelData(mainModel)
                setIsLoading(false)
            }

        })


    }

    /**
     * Receives both the parsed version model and the synthetic error models produced by
     * loadCheckVersion.
     */
    var updateModelMutableLiveData =
        SingleLiveEvent<UpdateModel>()

    /**
     * postValue can be called from any thread; if several values are posted before the main thread
     * handles them, only the last one is dispatched.
     */
    private fun setVersionModelData(mainModel: UpdateModel) {
        setIsLoading(false)
        updateModelMutableLiveData.postValue(mainModel)
    }


    /**
     * Written only through setHomeMainModelData, which is fed by loadHomeMainData.
     */
    var homeMainModelData = MutableLiveData<HomeMainModel>()
    var adsModelData = MutableLiveData<AdModel>()

    private fun setHomeMainModelData(mainModel: HomeMainModel) {
        setIsLoading(false)
        homeMainModelData.postValue(mainModel)
    }
    /**
     * Unlike the other two setters, this one leaves the loading flag alone, so its callers clear
     * it themselves.
     */
    private fun setAdModelData(adModel: AdModel){
        adsModelData.postValue(adModel)
    }

    /**
     * Unlike loadCheckVersion, this does not raise the loading flag before the request. The map is
     * passed to getHomeMainData together with the token.
     */
    fun loadHomeMainData(hashMap: HashMap<String, String>) {

        ApiClassRetrofit.getInstance()?.apis?.getHomeMainData(
            ConfigurationPref(activity).token,
            hashMap
        )?.enqueue(object : Callback<EncryptModel> {
            override fun onResponse(
                call: Call<EncryptModel>,
                response: Response<EncryptModel>
            ) {
                setIsLoading(false)
                try {
                    if (response.isSuccessful) {
                        val newEData = FrontEngine.getInstance()?.newCheckEncrypt(response.body()?.geteData())
                        val jsonObject = JSONObject(newEData)

                        val mainModel = Gson().fromJson(jsonObject.toString(), HomeMainModel::class.java)

                        Log.d("HOMECARDATA","Reponse: ${jsonObject}")
                        // A parsed response whose status is false or null posts nothing, so
                        // observers see no update even though loading has already been cleared.
                        if (mainModel.status == true) {
                            LoggerSSGC.printObjectLog("getHomeMainData==", mainModel.data)
                            setHomeMainModelData(mainModel)

                        }

                    } else {
                        // Unlike the version check, this error model keeps the real HTTP status
                        // code.
                        val statusModel = HomeMainModel()
                        statusModel.code = response.code()
                        statusModel.error = "Yes"
                        statusModel.code = response.code()
                        setHomeMainModelData(statusModel)
                        setIsLoading(false)
                        Log.e(
                            "else isSuccess--",
                            " Error-" + response.errorBody()
                                    + " body-" + response.body().toString()
                                    + " code-" + response.code()
                                    + " message-" + response.message()
                        )
                    }
                } catch (e: Exception) {
                    // The code here comes from the HTTP response, so a 200 response whose payload
                    // fails to parse is posted as an error model carrying code 200.
                    val statusModel = HomeMainModel()
                    statusModel.code = response.code()
                    statusModel.error = "Yes"
                    statusModel.code = response.code()
                    setHomeMainModelData(statusModel)
                    setIsLoading(false)
                }
            }

            // With no HTTP response available, 500 is used as the code.
            override fun onFailure(call: Call<EncryptModel>, t: Throwable) {
                LoggerSSGC.printErrorLog(
                    "getHomeMainData==",
                    t.toString()
                )
                val statusModel = HomeMainModel()
                statusModel.code = 500
                statusModel.error = "Yes"
                setHomeMainModelData(statusModel)
                setIsLoading(false)
            }

        })


    }


    /**
     * Each outcome of this request, success or error, is posted to adsModelData.
     */
    fun loadAdsData(){
        Log.d("ADDSCREENLog", "api hit")
        ApiClassRetrofit.getInstance()?.apis?.getAdsData(
            ConfigurationPref(activity).token
        )?.enqueue(object : Callback<EncryptModel>{
            override fun onResponse(
                call: Call<EncryptModel>,
                response: Response<EncryptModel>
            ) {
                setIsLoading(false)
                try {
                    if (response.isSuccessful) {
                        val newEData = FrontEngine.getInstance()?.newCheckEncrypt(response.body()?.geteData())
                        val jsonObject = JSONObject(newEData)

                        Log.d("ADDSCREENLog", jsonObject.toString())
                        val mainModel = Gson().fromJson(jsonObject.toString(), AdModel::class.java)

                        // Both branches post the parsed model, so a response with status false
                        // still reaches observers with the fields the server sent.
                        if (mainModel.status == true) {
                            LoggerSSGC.printObjectLog("getAdsData==", mainModel.data)
                            setAdModelData(mainModel)

                        }else{
                            setAdModelData(mainModel)
                        }

                    } else {
                        // Keeps the real HTTP status code, the same as the home data error path.
                        val statusModel = AdModel()
                        statusModel.code = response.code()
                        statusModel.error = "Yes"
                        setAdModelData(statusModel)
                        setIsLoading(false)
                        Log.e(
                            "else isSuccess--",
                            " Error-" + response.errorBody()
                                    + " body-" + response.body().toString()
                                    + " code-" + response.code()
                                    + " message-" + response.message()
                        )
                    }
                } catch (e: Exception) {
                    // As in the home request, a parse failure on a 200 response is posted with
                    // code 200.
                    val statusModel = AdModel()
                    statusModel.code = response.code()
                    statusModel.error = "Yes"
                    setAdModelData(statusModel)
                    setIsLoading(false)
                }
            }

            override fun onFailure(call: Call<EncryptModel>, t: Throwable) {
                LoggerSSGC.printErrorLog(
                    "getHomeMainData==",
                    t.toString()
                )
                // Network failures are posted with code 500 and error "Yes", so observers of the
                // ads can handle them the same way as HTTP errors.
                val statusModel = AdModel()
                statusModel.code = 500
                statusModel.error = "Yes"
                setAdModelData(statusModel)
                setIsLoading(false)
            }

        })
    }

}
