/*
 * Sends two authenticated requests through the shared Retrofit client and turns each reply into a
 * model that is posted to a LiveData for observers. addAccount sends text/plain multipart fields
 * plus an optional bill file and posts a LoginModel to account, while loadSingleAccount sends a
 * string map and posts a MyAccountsModel to accountSingle. Both replies arrive as an EncryptModel
 * whose payload goes through FrontEngine.newCheckEncrypt, then JSONObject, then Gson. Network
 * failures, non-2xx statuses and parse errors each post a model with error "Yes" and a code, so
 * observers can tell failures from results by that field.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.profile.account.view_model

import android.app.Activity
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.fennelin.consumerconnect.ssgcapp.convex.api_connection.ApiClassRetrofit
import com.fennelin.consumerconnect.ssgcapp.convex.api_connection.EncryptModel
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.login.models.LoginModel
import com.fennelin.consumerconnect.ssgcapp.convex.base_classes.BaseViewModel
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.profile.account.MyAccountsModel
import com.fennelin.consumerconnect.ssgcapp.convex.helper.FrontEngine
import com.fennelin.consumerconnect.ssgcapp.convex.helper.LoggerSSGC

import java.io.File
import java.util.HashMap

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AccountViewModel(override var activity: Activity) : BaseViewModel(activity) {

    /**
     * Holds the outcome of addAccount; postValue may be called from any thread and delivers on the
     * main thread, but values posted in quick succession can collapse so only the latest reaches
     * observers.
     */
    var account = MutableLiveData<LoginModel>()

    /**
     * Loading is cleared before posting so an observer reacting to the result already sees loading
     * off.
     */
    private fun setAccount(value: LoginModel) {
        setIsLoading(false)
        account.postValue(value)
    }

    fun addAccount(
            customerId: String?,
            customerNumber: String?,
            customerName: String?,
            isPrimary: String?,
            image: String?
    ) {
        setIsLoading(true)
        // Concatenating with "" turns a null argument into the text "null", so every field is
        // always sent and never omitted.
        val customer_idPart = RequestBody.create("text/plain".toMediaTypeOrNull(), customerId + "")
        val customer_numberPart = RequestBody.create("text/plain".toMediaTypeOrNull(), customerNumber + "")
        val customer_namePart = RequestBody.create("text/plain".toMediaTypeOrNull(), customerName + "")
        val is_primaryPart = RequestBody.create("text/plain".toMediaTypeOrNull(), isPrimary + "")

        var uploadFile: MultipartBody.Part? = null
        // Without an image path uploadFile stays null and is handed to the API as is, so no
        // last_bill part is built.
        if (image != null) {
            val mFile = File(image)
            Log.i("Register", "Number del archivo " + mFile.getName())
            var requestBody = RequestBody.create("multipart/form-data".toMediaType(), mFile)
            // The part is named last_bill and keeps the file's own name, e.g. the path
            // /sdcard/bill.jpg is sent as bill.jpg.
            uploadFile = MultipartBody.Part.createFormData("last_bill", mFile.getName(), requestBody)

        }

        // The token is read from ConfigurationPref on each call; if the client or its apis is
        // null, call is null, nothing is sent and no value is posted.
        val call = ApiClassRetrofit.getInstance()?.apis?.addAccount(ConfigurationPref(activity).token, customer_idPart,
                customer_numberPart, customer_namePart, is_primaryPart, uploadFile)
        call?.enqueue(object : Callback<EncryptModel> {
            override fun onFailure(call: Call<EncryptModel>, t: Throwable) {
                LoggerSSGC.printErrorLog("MyBill==", t.toString())
                var model = LoginModel()
                // 500 here marks a transport failure such as no connection, not a status returned
                // by the server.
                model.code = 500
                model.error = "Yes"
                setAccount(model)
                setIsLoading(false)
            }

            override fun onResponse(call: Call<EncryptModel>, response: Response<EncryptModel>) {
                try {
                    setIsLoading(false)
                    if (response.isSuccessful) {
                        // The decrypted payload is parsed as a JSONObject first, so a payload that
                        // is not a JSON object throws and is handled by the catch below.
                        val jsObj = JSONObject(FrontEngine.getInstance()?.newCheckEncrypt(response.body()?.geteData()))
                        var model = Gson().fromJson(jsObj.toString(), LoginModel::class.java)
                        // A missing status makes !! throw, which also ends in the catch; the raw
                        // encrypted payload is kept on the model only when status is true and code
                        // is 200.
                        if (model.status!!) {
                            LoggerSSGC.printObjectLog("Account==", model.data)
                            if (model.code == 200) {
                                model.encryptedData = response.body()!!.geteData()
                            }
                        }
                        setAccount(model)
                    } else {
                        var model = LoginModel()
                        model.code = response.code()
                        model.error = "Yes"
                        model.code = response.code()
                        setAccount(model)
                        Log.e("else isSuccess--", " Error-" + response.errorBody() + " body-" + response.body() + " code-" + response.code() + " message-" + response.message())
                    }

                } catch (e: java.lang.Exception) {
                    // The payload is decrypted again only for logging; the posted code is the HTTP
                    // status, so a 2xx reply that failed to parse is posted with, say, code 200
                    // and error "Yes".
                    LoggerSSGC.printObjectLog("Account==", FrontEngine.getInstance()?.newCheckEncrypt(response.body()?.geteData().toString()))
                    var model = LoginModel()
                    model.code = response.code()
                    model.error = "Yes"
                    model.message = "something went wrong"
                    model.code = response.code()
                    setAccount(model)
                    Log.e("else isSuccess--", " Error-" + response.errorBody() + " body-" + response.body() + " code-" + response.code() + " message-" + response.message())
                }
            }
        })
    }

    var accountSingle = MutableLiveData<MyAccountsModel>()

    private fun setAccountSingle(value: MyAccountsModel) {
        setIsLoading(false)
        accountSingle.postValue(value)
    }

    /**
     * Unlike addAccount, this method never turns loading on; every path only clears it.
     */
    fun loadSingleAccount(map: HashMap<String, String>) {
        val call = ApiClassRetrofit.getInstance()?.apis?.getSingleAccount(ConfigurationPref(activity).token, map)
        call?.enqueue(object : Callback<EncryptModel> {
            override fun onFailure(call: Call<EncryptModel>, t: Throwable) {
                LoggerSSGC.printErrorLog("MyBill==", t.toString())
                var model = MyAccountsModel()
                model.code = 500
                model.error = "Yes"
                setAccountSingle(model)
                setIsLoading(false)
            }

            override fun onResponse(call: Call<EncryptModel>, response: Response<EncryptModel>) {
                try {
                    setIsLoading(false)
                    if (response.isSuccessful) {
                        val jsObj = JSONObject(FrontEngine.getInstance()?.newCheckEncrypt(response.body()?.geteData()))
                        var model = Gson().fromJson(jsObj.toString(), MyAccountsModel::class.java)
                        // A response with status true is posted; a false or missing status is
                        // posted as a failure, as the other failures below are.
                        if (model.status == true) {
                            LoggerSSGC.printObjectLog("Account==", model.data)
                            setAccountSingle(model)
                        } else {
                            // The server's own code and message stay on the model, so observers
                            // can show them alongside the error flag.
                            model.error = "Yes"
                            setAccountSingle(model)
                        }
                    } else {
                        var model = MyAccountsModel()
                        model.code = response.code()
                        model.error = "Yes"
                        model.code = response.code()
                        setAccountSingle(model)
                        Log.e("else isSuccess--", " Error-" + response.errorBody() + " body-" + response.body() + " code-" + response.code() + " message-" + response.message())
                    }

                } catch (e: java.lang.Exception) {
                    LoggerSSGC.printObjectLog("Account==", FrontEngine.getInstance()?.newCheckEncrypt(response.body()?.geteData().toString()))
                    var model = MyAccountsModel()
                    // This catch posts a fixed 400 instead of the HTTP status that addAccount's
                    // catch uses.
                    model.code = 400
                    model.error = "Yes"
                    model.message = "something went wrong"
                    setAccountSingle(model)
                    Log.e("else isSuccess--", " Error-" + response.errorBody() + " body-" + response.body() + " code-" + response.code() + " message-" + response.message())
                }
            }
        })
    }


}
