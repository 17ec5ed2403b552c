/*
 * Sends the profile screen's two account requests, a multipart profile update and an account
 * deactivation, and hands each result to observers through its own single-delivery live event.
 * Each load method sets isLoading, builds a Retrofit call with the stored token and enqueues it.
 * The callback decrypts the reply's eData, parses it with Gson into the result model and posts it
 * through a private setter that clears isLoading. Non-2xx replies, exceptions while handling a
 * reply, and transport failures become a model whose error is "Yes", so observers get a model in
 * every branch of the callback.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.profile.view_model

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
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.profile.DeactiveAccountModel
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

class ProfileViewModel(activity: Activity) : BaseViewModel(activity) {

    /**
     * Only used here to build ConfigurationPref, which supplies the token for both requests.
     */
    override var activity: Activity = activity

    /**
     * Public var; observers should read it through getProfileUpdate so that they keep observing
     * the same instance.
     */
    var profileMutableLiveData = SingleLiveEvent<LoginModel?>()
    fun getProfileUpdate(): MutableLiveData<LoginModel?> = profileMutableLiveData
    /**
     * Uses postValue, so the callback may run on any thread. LiveData only delivers the last value
     * posted before the main thread runs.
     */
    private fun setProfileUpdate(feedback: LoginModel) {
        isLoading = false
        profileMutableLiveData.postValue(feedback)

    }


    /**
     * Every text argument is sent as "" + value, so a null argument goes to the server as the text
     * "null", not as an empty or missing field.
     */
    fun loadProfileUpdateSubmission(
            firstName: String?,
            lastName: String?,
            mobile_number: String?,
            telco: String?,
            email: String?,
            address: String?,
            customerId: String?,
            pic: String?
    ) {

        isLoading = true

        val first_name: RequestBody =
                RequestBody.create("text/plain".toMediaTypeOrNull(), "" + firstName)
        val last_name: RequestBody =
                RequestBody.create("text/plain".toMediaTypeOrNull(), "" + lastName)
        // This local shadows the String parameter of the same name. Its initializer still reads
        // the parameter; after it, the name means the request part. The same holds for telco,
        // email, address and customerId.
        val mobile_number: RequestBody =
                RequestBody.create("text/plain".toMediaTypeOrNull(), "" + mobile_number)
        val telco: RequestBody = RequestBody.create("text/plain".toMediaTypeOrNull(), "" + telco)
        val email: RequestBody = RequestBody.create("text/plain".toMediaTypeOrNull(), "" + email)
        val address: RequestBody =
                RequestBody.create("text/plain".toMediaTypeOrNull(), "" + address)
        val customerId: RequestBody =
                RequestBody.create("text/plain".toMediaTypeOrNull(), "" + customerId)
        // Stays null when pic is null, and is then passed to updateProfile as a null image part.
        var profileImg: MultipartBody.Part? = null
        pic?.also {
            val file = File(it)
            Log.i("Register", "Nombre del archivo " + file.name)

            // Create RequestBody instance from file

            val requestFile1: RequestBody =
                    RequestBody.create("multipart/form-data".toMediaType(), file)
            // The server sees the field name "profile_image_path" with the file's own name as
            // filename; pic is treated as a local file path.
            profileImg =
                    MultipartBody.Part.createFormData("profile_image_path", file.name, requestFile1)

        }


        // The token is read from preferences on every call. If the client or its apis is null,
        // call is null, nothing is enqueued and no result is posted.
        val call =
                ApiClassRetrofit.getInstance()?.apis?.updateProfile(
                        ConfigurationPref(activity).token,
                        first_name,
                        last_name,
                        mobile_number,
                        telco,
                        email,
                        address,
                        customerId,

                        profileImg)

        call?.enqueue(object : Callback<EncryptModel> {
            override fun onResponse(
                    call: Call<EncryptModel>,
                    response: Response<EncryptModel>
            ) {
                try {


                    // Cleared here as well as in the setter, so it is already false even when a
                    // later step throws.
                    isLoading = false
                    if (response.isSuccessful) {
                        //isSuccess
                        val decrypt = FrontEngine.getInstance()?.newCheckEncrypt(
                                response.body()!!.eData
                        )
                        // Round-tripping through JSONObject rejects a decrypted text that isn't a
                        // JSON object. The exception goes to the catch below, which posts the
                        // generic failure.
                        val jsonObject = JSONObject(decrypt)
                        val responseModel =
                                Gson().fromJson(
                                        jsonObject.toString(),
                                        LoginModel::class.java
                                )

                        // A missing status throws here and also ends in the catch, with code 500.
                        if (responseModel.status!!) {
                            LoggerSSGC.printObjectLog("ProfileUpdate==", responseModel.data)
                            // The still-encrypted payload is kept on the model next to the decoded
                            // fields.
                            responseModel.encryptedData = response.body()!!.eData

                            setProfileUpdate(responseModel)
                        } else {
                            responseModel.code = response.code()
                            responseModel.error = "Yes"
                            responseModel.code = response.code()
                            setProfileUpdate(responseModel)
                            Log.e(
                                    "else isSuccess--",
                                    " Error-${response.errorBody()} body-${response.body()
                                        .toString()} code-${response.code()} message-${response.message()}"
                            )
                        }
                    } else {
                        //error
                        // A non-2xx reply has no body; its plain JSON (status, code, message) is
                        // the error body.
                        val responseModel =
                                Gson().fromJson(
                                        response.errorBody()!!.string(),
                                        LoginModel::class.java
                                )
                        // If the error body is empty, Gson returns null and this assignment
                        // throws, so the catch posts instead. The body can be read only once, so
                        // the log below prints the body object, not its text.
                        responseModel.code = response.code()
                        setProfileUpdate(responseModel)
                        Log.e(
                                "else isSuccess--",
                                " Error-${response.errorBody()} body-${response.body()
                                    .toString()} code-${response.code()} message-${response.message()}"
                        )
                    }
                } catch (ex: Exception) {


                    // Decrypts the body again only to log it; a null body is passed in as the text
                    // "null".
                    var decrypt = FrontEngine.getInstance()?.newCheckEncrypt(
                            response.body()?.eData.toString()
                    )
                    LoggerSSGC.printObjectLog("ProfileUpdateee==", decrypt)

                    val responseModel = LoginModel()
                    responseModel.code = response.code()
                    responseModel.error = "Yes"
                    responseModel.message = "something went wrong"
                    // This later assignment wins, so the failure posted from here always carries
                    // code 500 and "something went wrong", whatever the HTTP status was.
                    responseModel.code = 500
                    setProfileUpdate(responseModel)
                    Log.e(
                            "else isSuccess--",
                            " Error-${response.errorBody()} body-${response.body()
                                .toString()} code-${response.code()} message-${response.message()}"
                    )

                }


            }

            // Runs when no HTTP reply was turned into a response, for example on a network error.
            // The posted model has code 500 and error "Yes" but no message.
            override fun onFailure(
                    call: Call<EncryptModel>,
                    throwable: Throwable
            ) {
                LoggerSSGC.printErrorLog("ProfileUpdate==", "" + throwable)

                val responseModel = LoginModel()
                responseModel.code = 500
                responseModel.error = "Yes"
                setProfileUpdate(responseModel)
                isLoading = false
            }
        })
    }

    /**
     * Same pattern as the profile event, for deactivation results.
     */
    var deactiveAccountMutableLiveData = SingleLiveEvent<DeactiveAccountModel?>()
    fun getDeactiveAccount(): MutableLiveData<DeactiveAccountModel?> = deactiveAccountMutableLiveData
    private fun setDeactiveAccount(feedback: DeactiveAccountModel) {
        isLoading = false
        deactiveAccountMutableLiveData.postValue(feedback)

    }

    /**
     * The map's keys and values are sent as given; this method adds only the token.
     */
    fun loadDeactiveAccount(map: HashMap<String, String>) {

        isLoading = true


        val call =
                ApiClassRetrofit.getInstance()?.apis?.deactiveAccount(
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
                        //isSuccess
                        val decrypt = FrontEngine.getInstance()?.newCheckEncrypt(
                                response.body()?.eData
                        )
                        // A decrypted text that isn't a JSON object throws and is handled by the
                        // catch below.
                        val jsonObject = JSONObject(decrypt)
                        val responseModel =
                                Gson().fromJson(
                                        jsonObject.toString(),
                                        DeactiveAccountModel::class.java
                                )

                        // A true status posts the result; a false or null status posts it as a
                        // failure, so the screen shows the server's message.
                        responseModel.status?.let { it ->
                            if (it) {
                                // Logs the data field before posting a successful result.
                                LoggerSSGC.printObjectLog("setDeactiveAccount==", responseModel.data)


                                setDeactiveAccount(responseModel)
                            }
                        }
                        if (responseModel.status != true) {
                            responseModel.error = "Yes"
                            setDeactiveAccount(responseModel)
                        }
                    } else {
                        //error

                        val responseModel =
                                DeactiveAccountModel()
                        // Unlike the profile flow, the error body is not parsed. For example, a
                        // 401 posts a model with code 401, error "Yes" and no message.
                        responseModel.code = response.code()
                        responseModel.error = "Yes"
                        responseModel.code = response.code()
                        setDeactiveAccount(responseModel)
                        Log.e(
                                "else isSuccess--",
                                " Error-${response.errorBody()} body-${response.body()
                                    .toString()} code-${response.code()} message-${response.message()}"
                        )
                    }
                } catch (ex: Exception) {
                    var decrypt = FrontEngine.getInstance()?.newCheckEncrypt(
                            response.body()?.eData.toString()
                    )
                    LoggerSSGC.printObjectLog("setDeactiveAccount==", decrypt)

                    val responseModel = DeactiveAccountModel()
                    responseModel.code = response.code()
                    responseModel.error = "Yes"
                    responseModel.message = "something went wrong"
                    // Here the code stays the HTTP status. For example, a 200 reply whose payload
                    // fails to decrypt posts code 200 with "something went wrong".
                    responseModel.code = response.code()
                    setDeactiveAccount(responseModel)
                    Log.e(
                            "else isSuccess--",
                            " Error-${response.errorBody()} body-${response.body()
                                .toString()} code-${response.code()} message-${response.message()}"
                    )

                }


            }

            override fun onFailure(
                    call: Call<EncryptModel>,
                    throwable: Throwable
            ) {
                // Same failure shape as the profile flow: code 500, error "Yes", no message.
                LoggerSSGC.printErrorLog("setDeactiveAccount==", "" + throwable)

                val responseModel = DeactiveAccountModel()
                responseModel.code = 500
                responseModel.error = "Yes"
                setDeactiveAccount(responseModel)
                isLoading = false
            }
        })
    }


}
