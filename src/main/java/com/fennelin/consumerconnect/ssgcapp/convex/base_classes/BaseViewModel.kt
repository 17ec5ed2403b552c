/*
 * Shared ViewModel base that sends account, OTP, telco, connection-status and bill requests
 * through Retrofit and publishes each reply on its own MutableLiveData. Each load method sets
 * loadingStatus true and builds a call with the token from a new ConfigurationPref(activity). It
 * then enqueues the call, and the callback parses the result of FrontEngine's newCheckEncrypt on
 * the body's geteData into a model with Gson. Private set… helpers clear loading and post that
 * model, so a screen observes loadingStatus for progress and the matching LiveData for the
 * outcome. HTTP errors, parse exceptions and network failures are turned into a fresh model with
 * error "Yes" and a code, posted on the same LiveData that carries success.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.base_classes

import android.annotation.SuppressLint
import android.app.Activity
import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.gson.Gson
import com.fennelin.consumerconnect.ssgcapp.convex.api_connection.ApiClassRetrofit
import com.fennelin.consumerconnect.ssgcapp.convex.api_connection.EncryptModel
import com.fennelin.consumerconnect.ssgcapp.convex.api_connection.SingleLiveEvent
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.login.models.LoginModel
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.login.models.UpdateEmailModel
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.otp.GetOTPModel
import com.fennelin.consumerconnect.ssgcapp.convex.base_classes.models.TelcosModel
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.connections.models.ConnectionStatusModel
import com.fennelin.consumerconnect.ssgcapp.convex.helper.FrontEngine
import com.fennelin.consumerconnect.ssgcapp.convex.helper.LoggerSSGC
import com.fennelin.consumerconnect.ssgcapp.convex.pdfview_download.models.DownloadBillModel

import java.util.HashMap

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Open so feature ViewModels can extend it. activity is only passed to a new ConfigurationPref at
 * the start of each request, so the token is read at call time rather than cached.
 */
open class BaseViewModel(open var activity: Activity) : ViewModel() {
    var api: ApiClassRetrofit? = ApiClassRetrofit.getInstance()
    /**
     * One flag is shared by every request here. If two requests overlap, the first to finish posts
     * false while the other is still running.
     */
    var loadingStatus: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * In this class only deleteAccount posts to loginModel, through setLoginModel.
     */
    var loginModel: MutableLiveData<LoginModel> = SingleLiveEvent()
    /**
     * Fed only by getUser, through setUserModel.
     */
    var userData: MutableLiveData<LoginModel> = MutableLiveData()
    // OTP replies are one-off events, so a view restored after a rotation does not act on them again.
    var updateEmailModel: MutableLiveData<UpdateEmailModel> = SingleLiveEvent()
    /**
     * Fed only by loadTelcos. The same LiveData carries both the parsed reply and the error models
     * built in the callback.
     */
    var telcos: MutableLiveData<TelcosModel> = MutableLiveData()
    /**
     * Shared by loadGetOtp and loadGetOtpEbill, so an observer cannot tell from the value alone
     * which request produced it.
     */
    var oTP: MutableLiveData<GetOTPModel> = SingleLiveEvent()
    /**
     * Shared by verifyOTP and verifyOTPEbill. Both post through setVerifyOTP.
     */
    var verifyOtp: MutableLiveData<GetOTPModel> = SingleLiveEvent()
    /**
     * Fed by loadConnectionStatus with whatever model the reply parses to, because that method
     * does not check status.
     */
    var connectionStatusData: MutableLiveData<ConnectionStatusModel> = MutableLiveData()
    /**
     * Fed by loadDownloadBillSubmission. A successful reply whose status is not true posts nothing
     * here.
     */
    var downloadBill: MutableLiveData<DownloadBillModel> = SingleLiveEvent()


    /**
     * The getter is true only when the current value is exactly true, so a flag that was never set
     * reads as false. Because the setter goes through postValue, reading isLoading right after
     * assigning it can still return the old value until the main thread applies the post.
     */
    var isLoading: Boolean
        get() = loadingStatus.value == true
        set(value) = setIsLoading(value)

    /**
     * postValue can be called from any thread and applies the value later on the main thread. If
     * true and then false are both posted before it runs, observers see only false.
     */
    fun setIsLoading(isLoading: Boolean) {
        loadingStatus.postValue(isLoading)
    }

    ///Telcos Operators
    private fun setTelcos(mainModel: TelcosModel) {
        // Each private set… helper clears loading before posting its model. Every outcome branch
        // that reaches a helper therefore also ends the progress state, even when onResponse has
        // already cleared it.
        setIsLoading(false)
        telcos.postValue(mainModel)
    }

    private fun setLoginModel(mainModel: LoginModel) {
        setIsLoading(false)
        this.loginModel.postValue(mainModel)
    }

    private fun setUserModel(mainModel: LoginModel) {
        setIsLoading(false)
        this.userData.postValue(mainModel)
    }

    private fun setUpdateEmailModel(mainModel: UpdateEmailModel) {
        setIsLoading(false)
        this.updateEmailModel.postValue(mainModel)
    }

    /**
     * Requests the telco list with no parameters other than the token. The outcome arrives on
     * telcos.
     */
    fun loadTelcos() {
        this.setIsLoading(true)
        // If getInstance() or apis is null, the safe calls leave call null and nothing is
        // enqueued. In that case no callback runs and loadingStatus keeps the true set above.
        val call = ApiClassRetrofit.getInstance()?.apis
            ?.getTelcos(ConfigurationPref(activity).token)

        call?.enqueue(object : Callback<EncryptModel> {
            @SuppressLint("NullSafeMutableLiveData")
            override fun onResponse(call: Call<EncryptModel>, response: Response<EncryptModel>) {
                // Loading is cleared before parsing. This way the path where status is false,
                // which posts nothing, still ends the progress state.
                setIsLoading(false)
                try {
                    if (response.isSuccessful) {
                        // The payload is encrypted; decrypt it before parsing
                        val jsonObject =
                            JSONObject(FrontEngine.getInstance()?.newCheckEncrypt(response.body()?.geteData()))
                        val mainModel = Gson().fromJson<TelcosModel>(
                            jsonObject.toString(),
                            TelcosModel::class.java
                        )
                        // A null status makes !! throw a NullPointerException, which the catch
                        // below turns into an error model. A false status skips setTelcos
                        // entirely, so observers of telcos receive no value.
                        if (mainModel.status!!) {
                            LoggerSSGC.printObjectLog("getTelcos==", mainModel.data)
                            setTelcos(mainModel)
                        }
                    } else {
                        // For a non-2xx reply the model carries only the HTTP status and error
                        // "Yes". For example, a 404 gives code 404 with no message.
                        val mainModel = TelcosModel()
                        mainModel.code = response.code()
                        mainModel.error = "Yes"
                        mainModel.code = response.code()
                        setTelcos(mainModel)
                        Log.e(
                            "else isSuccess--",
                            " Error-" + response.errorBody() + " body-" + response.body() + " code-" + response.code() + " message-" + response.message()
                        )
                    }
                } catch (e: Exception) {
                    // The code here is the HTTP status, not 500. A 200 reply whose payload fails
                    // to parse is posted as code 200 with error "Yes", so observers must check
                    // error rather than code to detect failure.
                    val mainModel = TelcosModel()
                    mainModel.code = response.code()
                    mainModel.error = "Yes"
                    mainModel.code = response.code()
                    setTelcos(mainModel)
                }
            }

            // Retrofit calls onFailure when no usable HTTP response was obtained, for example on a
            // network error. Code 500 marks this case even though the server returned no status.
            override fun onFailure(call: Call<EncryptModel>, t: Throwable) {
                LoggerSSGC.printErrorLog("getTelcos==", t.toString())
                val mainModel = TelcosModel()
                mainModel.code = 500
                mainModel.error = "Yes"
                setTelcos(mainModel)
                setIsLoading(false)
            }
        })
    }

    private fun setOTP(mainModel: GetOTPModel) {
        setIsLoading(false)
        oTP.postValue(mainModel)
    }

    /**
     * Sends map unchanged as the request parameters with the token, and posts the reply on oTP.
     */
    fun loadGetOtp(map: HashMap<String, String>) {
        setIsLoading(true)
        LoggerSSGC.printObjectLog("loadGetOtp==", "REQUEST OTP")

        val call =
            ApiClassRetrofit.getInstance()?.apis
                ?.getOTP(ConfigurationPref(activity).token, map)


        call?.enqueue(object : Callback<EncryptModel> {
            @SuppressLint("NullSafeMutableLiveData")
            override fun onResponse(call: Call<EncryptModel>, response: Response<EncryptModel>) {
                setIsLoading(false)
                try {
                    if (response.isSuccessful) {
                        // The extra toString() turns a null result into the text "null", which
                        // JSONObject rejects with a JSONException. That case is handled by the
                        // catch and posted as code 500.
                        val jsonObject = JSONObject(
                            FrontEngine.getInstance()?.newCheckEncrypt(response.body()?.geteData())
                                .toString()
                        )
                        val mainModel = Gson().fromJson<GetOTPModel>(
                            jsonObject.toString(),
                            GetOTPModel::class.java
                        )
                        LoggerSSGC.printObjectLog("LoadGetOtp", jsonObject.toString())

                        LoggerSSGC.printObjectLog("loadGetOtp==", mainModel.data)
                        setOTP(mainModel)

                    } else {
                        // The message embeds the HTTP status. For example, a 403 reply posts code
                        // 403, error "Yes" and message "Error code: 403".
                        val mainModel = GetOTPModel()
                        mainModel.code = response.code()
                        mainModel.error = "Yes"
                        mainModel.message = "Error code: ${response.code()}"
                        setOTP(mainModel)
                        Log.e(
                            "else isSuccess--",
                            " Error-" + response.errorBody() + " body-" + response.body() + " code-" + response.code() + " message-" + response.message()
                        )
                    }
                } catch (e: Exception) {
                    // Unlike loadTelcos, parse failures here always report code 500 and carry the
                    // exception's message.
                    val mainModel = GetOTPModel()
                    mainModel.code = 500
                    mainModel.error = "Yes"
                    mainModel.message = "Error message: ${e.message}"
                    setOTP(mainModel)
                }
            }

            override fun onFailure(call: Call<EncryptModel>, t: Throwable) {
                LoggerSSGC.printErrorLog("loadGetOtp==", t.toString())
                val mainModel = GetOTPModel()
                mainModel.code = 500
                mainModel.error = "Yes"
                mainModel.message = "Error message: ${t.message}"
                setOTP(mainModel)
                setIsLoading(false)
            }
        })
    }

    /**
     * Same flow as loadGetOtp but against getOTPEbill. The reply is posted on the same oTP
     * LiveData under the same log tag, and a null decrypted result goes straight to JSONObject
     * without the toString() step.
     */
    fun loadGetOtpEbill(map: HashMap<String, String>) {
        setIsLoading(true)
        LoggerSSGC.printObjectLog("loadGetOtp==", "REQUEST OTP")

        val call =
            ApiClassRetrofit.getInstance()?.apis
                ?.getOTPEbill(ConfigurationPref(activity).token, map)


        call?.enqueue(object : Callback<EncryptModel> {
            @SuppressLint("NullSafeMutableLiveData")
            override fun onResponse(call: Call<EncryptModel>, response: Response<EncryptModel>) {
                setIsLoading(false)
                try {
                    if (response.isSuccessful) {
                        val jsonObject =
                            JSONObject(FrontEngine.getInstance()?.newCheckEncrypt(response.body()?.geteData()))
                        val mainModel = Gson().fromJson<GetOTPModel>(
                            jsonObject.toString(),
                            GetOTPModel::class.java
                        )
                        LoggerSSGC.printObjectLog("loadGetOtp==", mainModel.data)
                        setOTP(mainModel)

                    } else {
                        val mainModel = GetOTPModel()
                        mainModel.code = response.code()
                        mainModel.error = "Yes"
                        mainModel.message = "Error code: ${response.code()}"
                        setOTP(mainModel)
                        Log.e(
                            "else isSuccess--",
                            " Error-" + response.errorBody() + " body-" + response.body() + " code-" + response.code() + " message-" + response.message()
                        )
                    }
                } catch (e: Exception) {
                    val mainModel = GetOTPModel()
                    mainModel.code = 500
                    mainModel.error = "Yes"
                    mainModel.message = "Error message: ${e.message}"
                    setOTP(mainModel)
                }
            }

            override fun onFailure(call: Call<EncryptModel>, t: Throwable) {
                LoggerSSGC.printErrorLog("loadGetOtp==", t.toString())
                val mainModel = GetOTPModel()
                mainModel.code = 500
                mainModel.error = "Yes"
                mainModel.message = "Error message: ${t.message}"
                setOTP(mainModel)
                setIsLoading(false)
            }
        })
    }

    /**
     * Sends map to updateEmailAddress and posts the outcome on updateEmailModel. The log tags are
     * reused from loadGetOtp.
     */
    fun UpdateUserEmail(map: HashMap<String, String>) {
        setIsLoading(true)
        LoggerSSGC.printObjectLog("UpdateUserEmail==", "REQUEST OTP")

        val call = ApiClassRetrofit.getInstance()?.apis
            ?.updateEmailAddress(ConfigurationPref(activity).token, map)


        call?.enqueue(object : Callback<EncryptModel> {
            @SuppressLint("NullSafeMutableLiveData")
            override fun onResponse(call: Call<EncryptModel>, response: Response<EncryptModel>) {
                setIsLoading(false)
                try {
                    if (response.isSuccessful) {
                        // Here FrontEngine.getInstance() is forced with !!. A null instance throws
                        // a NullPointerException, which the catch reports as code 500 with the
                        // exception's message.
                        val jsonObject =
                            JSONObject(FrontEngine.getInstance()!!.newCheckEncrypt(response.body()?.geteData()))
                        val mainModel = Gson().fromJson<UpdateEmailModel>(
                            jsonObject.toString(),
                            UpdateEmailModel::class.java
                        )
                        LoggerSSGC.printObjectLog("loadGetOtp==", mainModel.data)
                        setUpdateEmailModel(mainModel)

                    } else {
                        val mainModel = UpdateEmailModel()
                        mainModel.code = response.code()
                        mainModel.error = "Yes"
                        mainModel.message = "Error code: ${response.code()}"
                        setUpdateEmailModel(mainModel)
                        Log.e(
                            "else isSuccess--",
                            " Error-" + response.errorBody() + " body-" + response.body() + " code-" + response.code() + " message-" + response.message()
                        )
                    }
                } catch (e: Exception) {
                    val mainModel = UpdateEmailModel()
                    mainModel.code = 500
                    mainModel.error = "Yes"
                    mainModel.message = "Error message: ${e.message}"
                    setUpdateEmailModel(mainModel)
                }
            }

            override fun onFailure(call: Call<EncryptModel>, t: Throwable) {
                LoggerSSGC.printErrorLog("loadGetOtp==", t.toString())
                val mainModel = UpdateEmailModel()
                mainModel.code = 500
                mainModel.error = "Yes"
                mainModel.message = "Error message: ${t.message}"
                setUpdateEmailModel(mainModel)
                setIsLoading(false)
            }
        })
    }

    private fun setVerifyOTP(mainModel: GetOTPModel) {
        setIsLoading(false)
        verifyOtp.postValue(mainModel)
    }

    /**
     * Posts the outcome on verifyOtp. Unlike the OTP request methods, the non-2xx branch tries to
     * pull a server message out of the reply instead of building one from the status code.
     */
    fun verifyOTP(map: HashMap<String, String>) {
        setIsLoading(true)
        val call =
            ApiClassRetrofit.getInstance()?.apis
                ?.verifyOTP(ConfigurationPref(activity).token, map)


        call?.enqueue(object : Callback<EncryptModel> {
            @SuppressLint("NullSafeMutableLiveData")
            override fun onResponse(call: Call<EncryptModel>, response: Response<EncryptModel>) {
                try {
                    // Loading is cleared inside the try, before any parsing, so it is cleared on
                    // every path that reaches onResponse.
                    setIsLoading(false)
                    if (response.isSuccessful) {
                        val jsonObject =
                            JSONObject(FrontEngine.getInstance()?.newCheckEncrypt(response.body()?.geteData()))
                        val mainModel = Gson().fromJson<GetOTPModel>(
                            jsonObject.toString(),
                            GetOTPModel::class.java
                        )
                        LoggerSSGC.printObjectLog("verifyOTP==", mainModel)
                        setVerifyOTP(mainModel)

                    } else {
                        // The error branch parses the reply the same way as the success branch and
                        // reads its "message" key. getString throws when the key is missing, and
                        // any failure here falls to the catch.
                        val jsonObject =
                            JSONObject(FrontEngine.getInstance()?.newCheckEncrypt(response.body()?.geteData()))
                        val mainModel = GetOTPModel()
                        mainModel.code = response.code()
                        mainModel.error = "Yes"
                        mainModel.message = jsonObject.getString("message")
                        mainModel.code = response.code()
                        setVerifyOTP(mainModel)
                        Log.e(
                            "else isSuccess--",
                            " Error-" + response.errorBody() + " body-" + response.body() + " code-" + response.code() + " message-" + response.message()
                        )
                    }
                } catch (e: Exception) {
                    // Keeps the HTTP status as the code but replaces the message with a fixed
                    // text. For example, a 400 reply whose message could not be read posts code
                    // 400 with "something went wrong".
                    val mainModel = GetOTPModel()
                    mainModel.code = response.code()
                    mainModel.error = "Yes"
                    mainModel.message = "something went wrong"
                    mainModel.code = response.code()
                    setVerifyOTP(mainModel)
                }
            }

            // Unlike loadGetOtp's onFailure, no message is set, so observers get only code 500 and
            // error "Yes".
            override fun onFailure(call: Call<EncryptModel>, t: Throwable) {
                LoggerSSGC.printErrorLog("verifyOTP==", t.toString())
                val mainModel = GetOTPModel()
                mainModel.code = 500
                mainModel.error = "Yes"
                setVerifyOTP(mainModel)
                setIsLoading(false)
            }
        })
    }

    /**
     * Same flow as verifyOTP but against verifyOTPEbill. It posts on the same verifyOtp LiveData
     * under the same "verifyOTP==" log tag.
     */
    fun verifyOTPEbill(map: HashMap<String, String>) {
        setIsLoading(true)
        val call =
            ApiClassRetrofit.getInstance()?.apis
                ?.verifyOTPEbill(ConfigurationPref(activity).token, map)


        call?.enqueue(object : Callback<EncryptModel> {
            @SuppressLint("NullSafeMutableLiveData")
            override fun onResponse(call: Call<EncryptModel>, response: Response<EncryptModel>) {
                try {
                    setIsLoading(false)
                    if (response.isSuccessful) {
                        val jsonObject =
                            JSONObject(FrontEngine.getInstance()?.newCheckEncrypt(response.body()?.geteData()))
                        val mainModel = Gson().fromJson<GetOTPModel>(
                            jsonObject.toString(),
                            GetOTPModel::class.java
                        )
                        LoggerSSGC.printObjectLog("verifyOTP==", mainModel)
                        setVerifyOTP(mainModel)

                    } else {
                        val jsonObject =
                            JSONObject(FrontEngine.getInstance()?.newCheckEncrypt(response.body()?.geteData()))
                        val mainModel = GetOTPModel()
                        mainModel.code = response.code()
                        mainModel.error = "Yes"
                        mainModel.message = jsonObject.getString("message")
                        mainModel.code = response.code()
                        setVerifyOTP(mainModel)
                        Log.e(
                            "else isSuccess--",
                            " Error-" + response.errorBody() + " body-" + response.body() + " code-" + response.code() + " message-" + response.message()
                        )
                    }
                } catch (e: Exception) {
                    val mainModel = GetOTPModel()
                    mainModel.code = response.code()
                    mainModel.error = "Yes"
                    mainModel.message = "something went wrong"
                    mainModel.code = response.code()
                    setVerifyOTP(mainModel)
                }
            }

            override fun onFailure(call: Call<EncryptModel>, t: Throwable) {
                LoggerSSGC.printErrorLog("verifyOTP==", t.toString())
                val mainModel = GetOTPModel()
                mainModel.code = 500
                mainModel.error = "Yes"
                setVerifyOTP(mainModel)
                setIsLoading(false)
            }
        })
    }

    private fun setConnectionStatusData(mainModel: ConnectionStatusModel) {
        setIsLoading(false)
        connectionStatusData.postValue(mainModel)
    }

    /**
     * Sends data to getCheckConnectionStatus and posts on connectionStatusData.
     */
    fun loadConnectionStatus(data: HashMap<String, String>) {
        setIsLoading(true)
        val call =
            ApiClassRetrofit.getInstance()?.apis
                ?.getCheckConnectionStatus(ConfigurationPref(activity).token, data)



        call?.enqueue(object : Callback<EncryptModel> {
            @SuppressLint("NullSafeMutableLiveData")
            override fun onResponse(call: Call<EncryptModel>, response: Response<EncryptModel>) {
                setIsLoading(false)
                try {
                    // No status check is made on success, so any reply that parses is posted,
                    // including one whose own status marks a failure.
                    if (response.isSuccessful) {
                        val jsonObject =
                            JSONObject(FrontEngine.getInstance()?.newCheckEncrypt(response.body()?.geteData()))
                        val mainModel = Gson().fromJson<ConnectionStatusModel>(
                            jsonObject.toString(),
                            ConnectionStatusModel::class.java
                        )
                        LoggerSSGC.printObjectLog("loadConnectionStatus==", mainModel.data)
                        setConnectionStatusData(mainModel)

                    } else {
                        val mainModel = ConnectionStatusModel()
                        mainModel.code = response.code()
                        mainModel.error = "Yes"
                        mainModel.code = response.code()
                        setConnectionStatusData(mainModel)
                        setIsLoading(false)
                        Log.e(
                            "else isSuccess--",
                            " Error-" + response.errorBody() + " body-" + response.body() + " code-" + response.code() + " message-" + response.message()
                        )
                    }
                } catch (e: Exception) {
                    // The code is the HTTP status. A 200 reply that fails to parse is posted with
                    // code 200 and error "Yes".
                    val mainModel = ConnectionStatusModel()
                    mainModel.code = response.code()
                    mainModel.error = "Yes"
                    mainModel.code = response.code()
                    setConnectionStatusData(mainModel)
                    setIsLoading(false)
                }
            }

            override fun onFailure(call: Call<EncryptModel>, t: Throwable) {
                LoggerSSGC.printErrorLog("loadConnectionStatus==", t.toString())
                val mainModel = ConnectionStatusModel()
                mainModel.code = 500
                mainModel.error = "Yes"
                setConnectionStatusData(mainModel)
                setIsLoading(false)
            }
        })
    }

    /**
     * Posts the outcome on loginModel rather than a dedicated LiveData. Observers of loginModel
     * therefore receive the account-deletion reply.
     */
    fun deleteAccount(data: HashMap<String, String>) {
        setIsLoading(true)
        val call =
            ApiClassRetrofit.getInstance()?.apis
                ?.deleteAccount(ConfigurationPref(activity).token, data)



        call?.enqueue(object : Callback<EncryptModel> {
            @SuppressLint("NullSafeMutableLiveData")
            override fun onResponse(call: Call<EncryptModel>, response: Response<EncryptModel>) {
                try {
                    setIsLoading(false)
                    if (response.isSuccessful) {
                        val jsonObject =
                            JSONObject(FrontEngine.getInstance()?.newCheckEncrypt(response.body()?.geteData()))
                        val mainModel = Gson().fromJson<LoginModel>(
                            jsonObject.toString(),
                            LoginModel::class.java
                        )
                        // Here status is forced with !!, so a null status throws and is reported
                        // through the catch. getUser instead treats a null status as false.
                        if (mainModel.status!!) {
                            LoggerSSGC.printObjectLog("Account==", mainModel.data)

                            // This code comes from the parsed payload, not the HTTP status. Only
                            // when status is true and the payload code is 200 is the
                            // still-encrypted geteData string kept on the model as encryptedData.
                            if (mainModel.code == 200) {

                                mainModel.encryptedData = response.body()?.geteData()

                            }
                        }

                        // The model is posted whether status was true or false. Only encryptedData
                        // depends on the checks above.
                        setLoginModel(mainModel)


                    } else {
                        val mainModel = LoginModel()
                        mainModel.code = response.code()
                        mainModel.error = "Yes"
                        mainModel.code = response.code()
                        setLoginModel(mainModel)
                        Log.e(
                            "else isSuccess--",
                            " Error-" + response.errorBody() + " body-" + response.body() + " code-" + response.code() + " message-" + response.message()
                        )

                    }
                } catch (e: Exception) {

                    // The reply is passed through newCheckEncrypt again only to log it. A null
                    // geteData becomes the text "null" through toString() before being passed in.
                    val json =
                        FrontEngine.getInstance()?.newCheckEncrypt(response.body()?.geteData().toString())
                    LoggerSSGC.printObjectLog("Account==", json)

                    val mainModel = LoginModel()
                    mainModel.code = response.code()
                    mainModel.error = "Yes"
                    mainModel.message = "something went wrong"
                    mainModel.code = response.code()
                    setLoginModel(mainModel)
                    Log.e(
                        "else isSuccess--",
                        " Error-" + response.errorBody() + " body-" + response.body() + " code-" + response.code() + " message-" + response.message()
                    )
                }
            }

            // Network failures post a bare LoginModel with code 500 and error "Yes". The log tag
            // is shared with the bill download.
            override fun onFailure(call: Call<EncryptModel>, t: Throwable) {
                LoggerSSGC.printErrorLog("MyBill==", t.toString())
                val mainModel = LoginModel()
                mainModel.code = 500
                mainModel.error = "Yes"
                setLoginModel(mainModel)
                setIsLoading(false)
            }
        })
    }

    /**
     * Same flow as deleteAccount against getUser, but it posts on userData through setUserModel.
     */
    fun getUser(data: HashMap<String, String>) {
        setIsLoading(true)
        val call =
            ApiClassRetrofit.getInstance()?.apis?.getUser(ConfigurationPref(activity).token, data)

        call?.enqueue(object : Callback<EncryptModel> {
            @SuppressLint("NullSafeMutableLiveData")
            override fun onResponse(call: Call<EncryptModel>, response: Response<EncryptModel>) {
                try {
                    setIsLoading(false)
                    if (response.isSuccessful) {
                        val jsonObject =
                            JSONObject(FrontEngine.getInstance()?.newCheckEncrypt(response.body()?.geteData()))
                        val mainModel = Gson().fromJson<LoginModel>(
                            jsonObject.toString(),
                            LoginModel::class.java
                        )
                        // "== true" treats a null status like false instead of throwing. A reply
                        // without status is still posted, just without encryptedData.
                        if (mainModel.status == true) {
                            LoggerSSGC.printObjectLog("Account==", mainModel.code)
                            LoggerSSGC.printObjectLog("Account==", mainModel.status)
                            LoggerSSGC.printObjectLog("Account==", mainModel.data)

                            // As in deleteAccount, the raw encrypted payload is attached only when
                            // the payload's own code is 200.
                            if (mainModel.code == 200) {

                                mainModel.encryptedData = response.body()?.geteData()

                            }
                        }
                        setUserModel(mainModel)

                    } else {
                        val mainModel = LoginModel()
                        mainModel.code = response.code()
                        mainModel.error = "Yes"
                        mainModel.code = response.code()
                        setUserModel(mainModel)
                        Log.e(
                            "else isSuccess--",
                            " Error-" + response.errorBody() + " body-" + response.body() + " code-" + response.code() + " message-" + response.message()
                        )
                    }
                } catch (e: Exception) {

                    // Logs the reply passed through newCheckEncrypt before building the error
                    // model. A null geteData becomes the text "null".
                    val json =
                        FrontEngine.getInstance()?.newCheckEncrypt(response.body()?.geteData().toString())
                    LoggerSSGC.printObjectLog("Account==", json)

                    // The HTTP status becomes the code and the message is fixed. A 200 reply that
                    // fails to parse is posted as code 200, error "Yes", "something went wrong".
                    val mainModel = LoginModel()
                    mainModel.code = response.code()
                    mainModel.error = "Yes"
                    mainModel.message = "something went wrong"
                    mainModel.code = response.code()
                    setUserModel(mainModel)
                    Log.e(
                        "else isSuccess--",
                        " Error-" + response.errorBody() + " body-" + response.body() + " code-" + response.code() + " message-" + response.message()
                    )
                }
            }

            override fun onFailure(call: Call<EncryptModel>, t: Throwable) {
                LoggerSSGC.printErrorLog("MyBill==", t.toString())
                val mainModel = LoginModel()
                mainModel.code = 500
                mainModel.error = "Yes"
                setUserModel(mainModel)
                setIsLoading(false)
            }
        })
    }
    /**
     * Clears loading and posts the bill result. It is the only path by which downloadBill receives
     * a value.
     */
    private fun setDownloadBill(mainModel: DownloadBillModel) {
        setIsLoading(false)
        downloadBill.postValue(mainModel)
    }
    /**
     * Sends map to downloadBill with the token and posts the outcome on downloadBill.
     */
    fun loadDownloadBillSubmission(map: HashMap<String, String>) {
        setIsLoading(true)

        val call =
            ApiClassRetrofit.getInstance()?.apis?.downloadBill(ConfigurationPref(activity).token, map)


        call?.enqueue(object : Callback<EncryptModel> {
            @SuppressLint("NullSafeMutableLiveData")
            override fun onResponse(
                call: Call<EncryptModel>,
                response: Response<EncryptModel>
            ) {
                try {
                    setIsLoading(false)
                    if (response.isSuccessful) {
                        // Both the FrontEngine instance and the body are forced with !!. A null in
                        // either throws a NullPointerException inside the try, which sends control
                        // to the catch.
                        val jsonObject =
                            JSONObject(
                                FrontEngine.getInstance()!!
                                    .newCheckEncrypt(response.body()!!.geteData())
                            )


                        val mainModel = Gson().fromJson<DownloadBillModel>(
                            jsonObject.toString(),
                            DownloadBillModel::class.java
                        )
                        // A reply whose status is not true posts nothing. Loading was already
                        // cleared at the top of the try, so the progress state still ends.
                        if (mainModel.status == true) {
                            LoggerSSGC.printObjectLog("MyBill==", mainModel.data)
                            setDownloadBill(mainModel)
                        }
                    } else {
                        val mainModel = DownloadBillModel()
                        mainModel.code = response.code()
                        mainModel.error = "Yes"
                        mainModel.code = response.code()
                        setDownloadBill(mainModel)
                        Log.e(
                            "else isSuccess--",
                            " Error-" + response.errorBody() + " body-" + response.body() + " code-" + response.code() + " message-" + response.message()
                        )
                    }
                } catch (e: Exception) {
                    // Logs the reply passed through newCheckEncrypt before posting the error
                    // model. This call is not itself guarded by a try.
                    LoggerSSGC.printObjectLog(
                        "MyBillee==",
                        FrontEngine.getInstance()!!.newCheckEncrypt(response.body()?.geteData().toString())
                    )

                    // The code is the HTTP status and the message is fixed. A 200 reply that fails
                    // to parse is posted as code 200 with error "Yes".
                    val mainModel = DownloadBillModel()
                    mainModel.code = response.code()
                    mainModel.error = "Yes"
                    mainModel.message = "something went wrong"
                    mainModel.code = response.code()
                    setDownloadBill(mainModel)
                    Log.e(
                        "else isSuccess--",
                        " Error-" + response.errorBody() + " body-" + response.body() + " code-" + response.code() + " message-" + response.message()
                    )


                }
            }

            // Posts a bare DownloadBillModel with code 500 and error "Yes" and no message when no
            // usable HTTP response was obtained.
            override fun onFailure(call: Call<EncryptModel>, t: Throwable) {
                LoggerSSGC.printErrorLog("MyBill==", t.toString())
                val mainModel = DownloadBillModel()
                mainModel.code = 500
                mainModel.error = "Yes"
                setDownloadBill(mainModel)
                setIsLoading(false)
            }
        })
    }


}
