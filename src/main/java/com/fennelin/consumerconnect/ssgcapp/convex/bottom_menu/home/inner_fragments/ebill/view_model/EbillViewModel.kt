/*
 * Drives three e-bill network calls, each started asynchronously through Retrofit: loading the
 * form data, submitting the form as multipart, and verifying an OTP. Every call sends the token
 * read from ConfigurationPref. For each response, the encrypted payload in the body goes through
 * FrontEngine.newCheckEncrypt, is checked as a JSONObject, and is then mapped with Gson to a
 * model. Every outcome, whether success, a false server status, an HTTP error, an exception or a
 * transport failure, posts a model to that call's LiveData. Failure models carry error "Yes" and a
 * code, so observers must branch on those fields rather than expect separate error streams.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.ebill.view_model

import android.app.Activity
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.fennelin.consumerconnect.ssgcapp.convex.api_connection.ApiClassRetrofit
import com.fennelin.consumerconnect.ssgcapp.convex.api_connection.EncryptModel
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.otp.GetOTPModel
import com.fennelin.consumerconnect.ssgcapp.convex.base_classes.BaseViewModel
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.ebill.model.EbillFormDataModel
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.ebill.model.EbillFormModel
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

/**
 * Each request builds a ConfigurationPref from this activity to read the token, so the token is
 * looked up fresh on every call rather than cached in the view model.
 */
class EbillViewModel(override var activity: Activity)  : BaseViewModel(activity)  {


    // first api
     var ebillFormData: MutableLiveData<EbillFormDataModel> = MutableLiveData()
       /**
        * Clears the loading flag before posting, so every path of getEbillformData ends with the
        * indicator off, including the locally built error models. postValue hands the value to the
        * main thread, and if two posts land before it runs, observers see only the last one.
        */
       private fun setEbillFormData(response: EbillFormDataModel) {
        setIsLoading(false)
        ebillFormData.postValue(response)
    }


    // Second API to submit the form
    var submitebillForm: MutableLiveData<EbillFormModel> = MutableLiveData()
    /**
     * Unlike the other two setters, this one leaves the loading flag alone; the submit callbacks
     * clear it themselves where they do.
     */
    private fun setSubmitebillForm(response: EbillFormModel) {
        submitebillForm.postValue(response)
    }

    // verify form API otp

    var verifyebillOtp:MutableLiveData<GetOTPModel> = MutableLiveData()
    /**
     * Every outcome of verifyEbillOTP comes through here. Observers tell a parsed result from a
     * locally built failure only by its error and code fields.
     */
    private fun setVerifyEbillOTP(response: GetOTPModel)
    {
        setIsLoading(false)
        verifyebillOtp.postValue(response)

    }


    /**
     * Returns at once; the result arrives later on ebillFormData. If getInstance() or apis is
     * null, the safe calls skip the request and no callback runs.
     */
    fun getEbillformData()
    {
        setIsLoading(true)
        ApiClassRetrofit.getInstance()?.apis
            ?.getEbillformData(ConfigurationPref(activity).token)?.enqueue(object : Callback<EncryptModel> {
                override fun onResponse(
                    call: Call<EncryptModel>,
                    response: Response<EncryptModel>
                ) {
                    try {


                        // Cleared first so the flag goes off even when decrypting or parsing below
                        // throws into the catch.
                        setIsLoading(false)
                        if (response.isSuccessful) {

                            // A null body or a null decrypt result becomes the text "null" through
                            // toString. JSONObject rejects that with a JSONException, which the
                            // catch turns into an error model.
                            val eData = FrontEngine.getInstance()?.newCheckEncrypt(response.body()?.geteData())

                            // Parsing into JSONObject first makes sure the decrypted text is a
                            // JSON object before Gson maps the re-serialized string to the model.
                            val jsonObject = JSONObject(eData.toString())
                            Log.d("OkHttp", jsonObject.toString())

                            val ebillFormModel = Gson().fromJson(
                                jsonObject.toString(),
                                EbillFormDataModel::class.java
                            )
                            // A null status throws here and ends in the catch. A false status
                            // posts the model as it came, so observers get the server's message.
                            if (ebillFormModel.getStatus()!!) {
                                setEbillFormData(ebillFormModel)
                                LoggerSSGC.printObjectLog(
                                    "EbillFormDATA",
                                    ebillFormModel.getData()
                                )
                            } else {
                                setEbillFormData(ebillFormModel)
                            }
                            Log.d("EbillFormDATA", jsonObject.toString())
                        } else {
                            // For a non-2xx response a model is built locally, without reading the
                            // body. For example, a 404 posts code 404, error "Yes" and message
                            // "Some thing went wrong! 404 Error".
                            var ebillFormModel = EbillFormDataModel()
                            ebillFormModel.setCode(response.code())
                            ebillFormModel.setError("Yes")
                            ebillFormModel.setMessage("Some thing went wrong! ${response.code()} Error")
                            setEbillFormData(ebillFormModel)
                            setIsLoading(false)
                            Log.d("EbillFormDATA", ebillFormModel.getMessage().toString())
                        }
                    } catch (e: Exception) {
                        // Catches any throw from the try, including decrypt, JSON, Gson or a null
                        // status. The code is the HTTP status, so a 200 with a bad payload posts
                        // code 200, error "Yes" and the exception's message.
                        var ebillFormModel = EbillFormDataModel()
                        ebillFormModel.setCode(response.code())
                        ebillFormModel.setError("Yes")
                        ebillFormModel.setMessage(e.message)
                        setEbillFormData(ebillFormModel)
                        setIsLoading(false)
                        Log.d("EbillFormDATA", (e.message).toString())
                    }
                }

                // Runs when no HTTP response arrived, such as on a lost connection or a timeout.
                // With no status code available, 500 stands for every such failure, alongside the
                // throwable's message.
                override fun onFailure(call: Call<EncryptModel>, t: Throwable) {
                    var ebillFormModel = EbillFormDataModel()
                    ebillFormModel.setCode(500)
                    ebillFormModel.setError("Yes")
                    ebillFormModel.setMessage(t.message)
                    setEbillFormData(ebillFormModel)
                    setIsLoading(false)
                    Log.d("EbillFormDATA", (t.message).toString())
                }

            })

    }


    /**
     * Every argument is nullable. String templates and toString on a null value both produce the
     * text "null", so a null field is sent as the literal word "null" rather than left out. The
     * only exceptions are the two image paths, which are checked for null. This call never sets
     * the loading flag itself.
     */
    fun submitEbillForm( customernumber: String?,
                         fullname: String?,
                         address_as_per_ssgc: String?,
                         fullname_as_per_cnic: String?,
                         email_address: String?,
                         confirm_email_address: String?,
                         mobile_network: String?,
                         customer_type: String?,
                         you_wish_to_register: String?,
                         updating_cnic_onbill: String?,
                         mobilenumber: String?,
                         customer_acknowledgement: Int?,
                         is_mobile_otp_verified: Int?,
                         ownere_mail: String?,
                         owner_contact: String?,
                         user_cnic_number:String?,
                         user_cnic_front:String?,
                         user_cnic_back:String?

    )
    {

        // Each text field becomes its own text/plain part. The order in which they are passed
        // below must match the parameter order of the api's submitEbillForm.
        val customerNumber: RequestBody = RequestBody.create("text/plain".toMediaTypeOrNull(), "$customernumber")
       val fullName: RequestBody = RequestBody.create("text/plain".toMediaTypeOrNull(),"$fullname")
        val addressAsPerSSGC: RequestBody = RequestBody.create("text/plain".toMediaTypeOrNull(),"$address_as_per_ssgc")
        val fullNameAsPerCNIC: RequestBody = RequestBody.create("text/plain".toMediaTypeOrNull(),"$fullname_as_per_cnic")
        val emailAddress: RequestBody = RequestBody.create("text/plain".toMediaTypeOrNull(),"$email_address")
        val confirmEmailAddress: RequestBody = RequestBody.create("text/plain".toMediaTypeOrNull(),"$confirm_email_address")
        val mobileNetwork: RequestBody = RequestBody.create("text/plain".toMediaTypeOrNull(),"$mobile_network")
        val customerType: RequestBody = RequestBody.create("text/plain".toMediaTypeOrNull(),"$customer_type")
        val youWishToRegister: RequestBody = RequestBody.create("text/plain".toMediaTypeOrNull(),"$you_wish_to_register")
        val updatingCnicOnBill: RequestBody = RequestBody.create("text/plain".toMediaTypeOrNull(),"$updating_cnic_onbill")
        val mobileNumber: RequestBody = RequestBody.create("text/plain".toMediaTypeOrNull(),"$mobilenumber")
        val customerAcknowledgement: RequestBody = RequestBody.create("text/plain".toMediaTypeOrNull(),customer_acknowledgement.toString())
        val isMobileOtpVerified: RequestBody = RequestBody.create("text/plain".toMediaTypeOrNull(),is_mobile_otp_verified.toString())
        val ownermail: RequestBody = RequestBody.create("text/plain".toMediaTypeOrNull(),ownere_mail.toString())
        val ownercontact: RequestBody = RequestBody.create("text/plain".toMediaTypeOrNull(),owner_contact.toString())
        val usercnicnumber: RequestBody = RequestBody.create("text/plain".toMediaTypeOrNull(),user_cnic_number.toString())

        // The front image part exists only when a path is given. The file is not checked here, so
        // a path that cannot be read fails when OkHttp writes the body, which is reported through
        // onFailure.
        var usercnciFront :MultipartBody.Part? = null
        if(user_cnic_front != null)
        {
            val imageFile = File(user_cnic_front)
            Log.i("Register", "Nombre del archivo " + imageFile.getName())

            val requestBody: RequestBody =
                RequestBody.create(
                    "multipart/form-data".toMediaType(),
                    imageFile
                )
            // The form field is "user_cnic_front" and the filename is the file's own name, so the
            // path /x/front.jpg is sent with filename front.jpg. The part's media type is
            // multipart/form-data, not an image type.
            usercnciFront = MultipartBody.Part.createFormData(
                "user_cnic_front",
                imageFile.getName(),
                requestBody
            )
        }

        // Built the same way as the front part. Both parts are built even when the branch below
        // does not send them.
        var usercnciBack :MultipartBody.Part? = null
        if(user_cnic_back != null)
        {
            val imageFile = File(user_cnic_back)
            Log.i("Register", "Nombre del archivo " + imageFile.getName())

            val requestBody: RequestBody =
                RequestBody.create(
                    "multipart/form-data".toMediaType(),
                    imageFile
                )
            usercnciBack = MultipartBody.Part.createFormData(
                "user_cnic_back",
                imageFile.getName(),
                requestBody
            )
        }



        // CNIC number and images are only sent when the CNIC on the bill is being updated
        // String?.equals is case-sensitive and is false for null. Only the exact text "yes" takes
        // this branch; "Yes" or null take the shorter request below.
        if(updating_cnic_onbill.equals("yes"))
        {
            // This request carries three extra arguments after the owner fields: the CNIC number
            // and the two image parts. Either image part may be null when its path was not given.
            ApiClassRetrofit.getInstance()?.apis?.submitEbillForm(ConfigurationPref(activity).token ,customerNumber , fullName ,addressAsPerSSGC, fullNameAsPerCNIC ,emailAddress ,confirmEmailAddress , mobileNetwork , customerType , youWishToRegister, updatingCnicOnBill ,mobileNumber ,customerAcknowledgement, isMobileOtpVerified , ownermail, ownercontact, usercnicnumber , usercnciFront, usercnciBack)?.enqueue(object : Callback<EncryptModel> {
                override fun onResponse(
                    call: Call<EncryptModel>,
                    response: Response<EncryptModel>
                ) {
                    try {

                        setIsLoading(false)
                        if (response.isSuccessful){

                            // The !! throws for a 2xx response with no body, which sends control
                            // to the catch and its fixed "something went wrong" message.
                            val eData = FrontEngine.getInstance()?.newCheckEncrypt(response.body()!!.geteData())

                            val jsonObject = JSONObject(eData.toString())
                            LoggerSSGC.printErrorLog("EbillForm", jsonObject.toString())



                            val signUp = Gson().fromJson(jsonObject.toString(), EbillFormModel::class.java)
                            // Comparing with == true sends a null status to the else branch
                            // instead of throwing. That branch copies code, status and message
                            // into a fresh model marked error "Yes", and drops the data.
                            if (signUp.getStatus() == true) {

                                LoggerSSGC.printObjectLog("EbillForm", signUp.getData())
                                setSubmitebillForm(signUp)
                                Log.d("BUTTON_PRESS", "YES STATUS TRUE Pressed submitebillForm API")
                            } else {
                                val ebillFormModel = EbillFormModel()
                                ebillFormModel.setCode(signUp.getCode())
                                ebillFormModel.setStatus(signUp.getStatus())
                                ebillFormModel.setError("Yes")
                                ebillFormModel.setMessage(signUp.getMessage())
                                setSubmitebillForm(ebillFormModel)
                                Log.d("BUTTON_PRESS", "YES STATUS FALSE Pressed submitebillForm API")
                            }

                        }else {


                            // Retrofit keeps the body of a non-2xx response in errorBody() and
                            // leaves body() null. This !! then throws, so non-2xx responses reach
                            // the catch, and the decoding below runs only when body() is non-null.
                            val eData = FrontEngine.getInstance()?.newCheckEncrypt(response.body()!!.geteData())

                            val jsonObject = JSONObject(eData.toString())
                            val signUp = Gson().fromJson(jsonObject.toString(), EbillFormModel::class.java)
                            val ebillFormModel = EbillFormModel()
                            ebillFormModel.setCode(signUp.getCode())
                            ebillFormModel.setError("Yes")
                            ebillFormModel.setMessage(signUp.getMessage())
                            setSubmitebillForm(ebillFormModel)
                            Log.d("BUTTON_PRESS", "YES response.isSuccessful FAIL Pressed submitebillForm API")
                            Log.e("else isSuccess--", " Error-" + response.errorBody() + " body-" + response.body() + " code-" + response.code() + " message-" + response.message());

                        }

                    } catch (e: Exception) {

                        // On a non-2xx response body() is null, so eData is null and is only
                        // logged. The posted model gets the HTTP status as its code, error "Yes"
                        // and a fixed message; setCode is called twice with the same value.
                        val eData = response.body()?.let { FrontEngine.getInstance()?.newCheckEncrypt(it.geteData().toString()) }
                        LoggerSSGC.printObjectLog("EbillForm==", eData)
                        val ebillFormModel = EbillFormModel()
                        ebillFormModel.setCode(response.code())
                        ebillFormModel.setError("Yes")
                        ebillFormModel.setMessage("something went wrong")
                        ebillFormModel.setCode(response.code())
                        setSubmitebillForm(ebillFormModel)
                        Log.d("BUTTON_PRESS", "YES EXception Pressed submitebillForm API")
                        Log.e("else isSuccess--", " Error-" + response.errorBody() + " body-" + response.body() + " code-" + response.code() + " message-" + response.message());


                    }
                }

                // A transport failure posts code 500 and error "Yes" with no message, so observers
                // receive a null message here, unlike the form-data call. The loading flag is
                // cleared after posting.
                override fun onFailure(call: Call<EncryptModel>, t: Throwable) {
                    LoggerSSGC.printErrorLog("EbillForm", "onFailure "+t)
                    val ebillFormModel = EbillFormModel()
                    ebillFormModel.setCode(500)
                    ebillFormModel.setError("Yes")
                    setSubmitebillForm(ebillFormModel)
                    Log.d("BUTTON_PRESS", "YES onFailure Pressed submitebillForm API")
                    setIsLoading(false)
                }
            })

        }
        else{
            // This request leaves out the CNIC number and both image parts, even when image paths
            // were passed in.
            ApiClassRetrofit.getInstance()?.apis?.submitEbillForm(ConfigurationPref(activity).token,customerNumber ,fullName,addressAsPerSSGC,fullNameAsPerCNIC , emailAddress , confirmEmailAddress, mobileNetwork , customerType, youWishToRegister, updatingCnicOnBill , mobileNumber , customerAcknowledgement, isMobileOtpVerified, ownermail , ownercontact)?.enqueue(object : Callback<EncryptModel> {

                override fun onResponse(
                    call: Call<EncryptModel>,
                    response: Response<EncryptModel>
                ) {

                    try {

                        setIsLoading(false)
                        if (response.isSuccessful){

                            val eData = FrontEngine.getInstance()?.newCheckEncrypt(response.body()!!.geteData())

                            val jsonObject = JSONObject(eData.toString())
                            // Unlike the branch above, status is read with getBoolean. A missing
                            // status, or one that is neither a boolean nor the text "true" or
                            // "false", throws a JSONException into the catch before anything is
                            // posted.
                            var status = jsonObject.getBoolean("status")
                            LoggerSSGC.printErrorLog("EbillForm", jsonObject.toString())

                            if (status) {
                                val signUp = Gson().fromJson(jsonObject.toString(), EbillFormModel::class.java)
                                LoggerSSGC.printObjectLog("EbillForm", signUp.getData())
                                setSubmitebillForm(signUp)
                                Log.d("BUTTON_PRESS", "NO STATUS TRUE Pressed submitebillForm API")
                            } else {
                                val ebillFormModel = EbillFormModel()
                                // getInt and getString throw if code or message is missing, which
                                // ends in the catch. The JSON code set here is then overwritten
                                // just below by the HTTP status, so a body with code 422 on a 200
                                // response posts code 200.
                                ebillFormModel.setCode(jsonObject.getInt("code"))
                                ebillFormModel.setStatus(status)
                                ebillFormModel.setError("Yes")
                                ebillFormModel.setMessage(jsonObject.getString("message"))
                                ebillFormModel.setCode(response.code())
                                setSubmitebillForm(ebillFormModel)
                                Log.d("BUTTON_PRESS", "NO STATUS FALSE Pressed submitebillForm API")
                            }

                        }else {

                            // This branch behaves the same as the non-2xx branch of the CNIC
                            // request: body() is null on a non-2xx response, so the !! sends
                            // control to the catch.
                            val eData = FrontEngine.getInstance()?.newCheckEncrypt(response.body()!!.geteData())

                            val jsonObject = JSONObject(eData.toString())
                            val signUp = Gson().fromJson(jsonObject.toString(), EbillFormModel::class.java)
                            val ebillFormModel = EbillFormModel()
                            ebillFormModel.setCode(signUp.getCode())
                            ebillFormModel.setError("Yes")
                            ebillFormModel.setMessage(signUp.getMessage())
                            setSubmitebillForm(ebillFormModel)
                            Log.d("BUTTON_PRESS", "NO response.isSuccessful FAIL Pressed submitebillForm API")
                            Log.e("else isSuccess--", " Error-" + response.errorBody() + " body-" + response.body() + " code-" + response.code() + " message-" + response.message());

                        }

                    } catch (e: Exception) {

                        // eData is only logged. The posted model carries the HTTP status, error
                        // "Yes" and the fixed "something went wrong" message, the same shape as
                        // the CNIC branch's catch.
                        val eData = response.body()?.let { FrontEngine.getInstance()?.newCheckEncrypt(it.geteData().toString()) }
                        LoggerSSGC.printObjectLog("EbillForm==", eData)
                        val ebillFormModel = EbillFormModel()
                        ebillFormModel.setCode(response.code())
                        ebillFormModel.setError("Yes")
                        ebillFormModel.setMessage("something went wrong")
                        ebillFormModel.setCode(response.code())
                        setSubmitebillForm(ebillFormModel)
                        Log.d("BUTTON_PRESS", "NO ExceptionL Pressed submitebillForm API")
                        Log.e("else isSuccess--", " Error-" + response.errorBody() + " body-" + response.body() + " code-" + response.code() + " message-" + response.message());

                    }

                }

                // Posts the same transport-failure model as the CNIC branch: code 500, error
                // "Yes", no message, then the loading flag is cleared.
                override fun onFailure(call: Call<EncryptModel>, t: Throwable) {
                    LoggerSSGC.printErrorLog("EbillForm", "onFailure "+t)
                    val ebillFormModel = EbillFormModel()
                    ebillFormModel.setCode(500)
                    ebillFormModel.setError("Yes")
                    setSubmitebillForm(ebillFormModel)
                    Log.d("BUTTON_PRESS", "NO onFailure Pressed submitebillForm API")
                    setIsLoading(false)

                }

            })
        }

    }


    /**
     * The caller builds the map and it is sent as given along with the token. The result is posted
     * only to verifyebillOtp.
     */
    fun verifyEbillOTP(map: HashMap<String, String>) {
        setIsLoading(true)
        ApiClassRetrofit.getInstance()?.apis
            ?.verifyOTPEbill(ConfigurationPref(activity).token,map)?.enqueue(object : Callback<EncryptModel> {
                override fun onResponse(
                    call: Call<EncryptModel>,
                    response: Response<EncryptModel>
                ) {
                    try {
                        setIsLoading(false)
                        if (response.isSuccessful) {

                            // Here eData goes to JSONObject without toString, so a null decrypt
                            // result is not turned into the text "null". Any exception while
                            // building the object still ends in the catch.
                            val eData = FrontEngine.getInstance()?.newCheckEncrypt(response?.body()?.geteData())

                            val jsonObject = JSONObject(eData)
                            val getOTPModel = Gson().fromJson(
                                jsonObject.toString(),
                                GetOTPModel::class.java
                            )

                            // The parsed model is posted without checking its status, so observers
                            // must read it to tell an accepted OTP from a rejected one.
                            LoggerSSGC.printObjectLog("verifyOTP==", getOTPModel)
                            setVerifyEbillOTP(getOTPModel)
                            Log.d("BUTTON_PRESS", "verifyEbillOTP response.isSuccessful API")
                        } else {
                            // A non-2xx response posts only the HTTP code and error "Yes", with no
                            // message or status, and the body is not read.
                            val getOTPModel = GetOTPModel()
                            getOTPModel.code = response.code()
                            getOTPModel.error = "Yes"
                            getOTPModel.code = response.code()
                            setVerifyEbillOTP(getOTPModel)
                            Log.e("else isSuccess--", " Error-" + response.errorBody() + " body-" + response.body() + " code-" + response.code() + " message-" + response.message());
                        }
                    } catch (e: Exception) {
                        // An exception yields the same shape as an HTTP error, with the response's
                        // code. A payload that fails to decrypt on a 200 response therefore posts
                        // code 200 with error "Yes".
                        val getOTPModel = GetOTPModel()
                        getOTPModel.code = response.code()
                        getOTPModel.error = "Yes"
                        getOTPModel.code = response.code()
                        setVerifyEbillOTP(getOTPModel)
                    }
                }

                // A transport failure posts code 500 and error "Yes"; setVerifyEbillOTP has
                // already cleared loading, so the later call only repeats that.
                override fun onFailure(call: Call<EncryptModel>, t: Throwable) {

                    LoggerSSGC.printErrorLog("verifyOTP==", t.toString())
                    val getOTPModel = GetOTPModel()
                    getOTPModel.code = 500
                    getOTPModel.error = "Yes"
                    setVerifyEbillOTP(getOTPModel)
                    setIsLoading(false)
                }

            })
    }


}
