/*
 * Sends a chat message, made of text fields plus an optional file, and fetches messages from the
 * backend through the shared Retrofit client, publishing each outcome to one of two LiveData
 * streams. Each load method enqueues an asynchronous call carrying the token stored in
 * ConfigurationPref. On a successful HTTP reply, the encrypted payload is decrypted through
 * FrontEngine, checked as a JSON object and mapped to ChatModel with Gson. An HTTP error, a parse
 * exception or a network failure instead posts a ChatModel with error "Yes" and a code, so
 * observers can tell results from failures by that field.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.support.view_model

import android.app.Activity
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.fennelin.consumerconnect.ssgcapp.convex.api_connection.ApiClassRetrofit
import com.fennelin.consumerconnect.ssgcapp.convex.api_connection.EncryptModel
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.base_classes.BaseViewModel
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.support.models.ChatModel
import com.fennelin.consumerconnect.ssgcapp.convex.helper.FrontEngine
import com.fennelin.consumerconnect.ssgcapp.convex.helper.LoggerSSGC

import java.io.File
import java.util.HashMap

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChatViewModel(activity: Activity) : BaseViewModel(activity) {

    /**
     * Kept so each call can build a ConfigurationPref from it and read the current token at
     * request time.
     */
    override var activity: Activity = activity
    /**
     * Observers receive one ChatModel per completed loadAddMessage call, whether it is the parsed
     * reply or an error model.
     */
    var addMessage: MutableLiveData<ChatModel> = MutableLiveData()
    /**
     * Clears the loading flag before posting; postValue lets this run from any thread.
     */
    private fun setAddMessage(addMessage: ChatModel) {
        setIsLoading(false)
        this.addMessage.postValue(addMessage)
    }

    //   Add Message
    fun loadAddMessage(map: HashMap<String, String>, image: String?) {
        // FORM sets the multipart/form-data content type, and every map entry becomes a plain text
        // part ahead of the attachment.
        val input = MultipartBody.Builder()
        input.setType(MultipartBody.FORM)
        for ((key, value) in map.entries) {
            input.addFormDataPart(key, value)
        }
        // If building the attachment throws, for example File(null) for a null path, the exception
        // is only logged and the request still goes out with the text parts alone.
        try {
            val imagefile = File(image)
            input.addFormDataPart(
                "attachment",
                imagefile.name,
                RequestBody.create("multipart/form-data".toMediaType(), imagefile)
            )
        } catch (e: Exception) {
            Log.e(
                "---",
                "Failed to send Image"
            )
        }

        val requestBody =
            input.build()

        // Loading is raised just before enqueueing; every callback path lowers it again. If
        // getInstance() or apis is null, the safe-call chain skips the request and nothing is
        // posted.
        this.setIsLoading(true)
        ApiClassRetrofit.getInstance()?.apis?.addMessage(
            ConfigurationPref(activity).token,
            requestBody
        )?.enqueue(object : Callback<EncryptModel> {
            override fun onResponse(call: Call<EncryptModel>, response: Response<EncryptModel>) {
                try {
                    this@ChatViewModel.setIsLoading(false)
                    if (response.isSuccessful) {

                        // A null body or eData reaches newCheckEncrypt as null; whatever comes
                        // back must parse as a JSON object, or the catch branch below takes over.
                        val decryptString = FrontEngine.getInstance()?.newCheckEncrypt(
                            response.body()?.geteData()
                        )
                        // Parsing into JSONObject first rejects non-object text before Gson maps
                        // the string to ChatModel.
                        val temp = JSONObject(decryptString)
                        val model = Gson().fromJson(temp.toString(), ChatModel::class.java)
                        setAddMessage(model)
                    } else {
                        // A non-2xx reply becomes an error model carrying the HTTP code (for
                        // example 401 gives code 401 and error "Yes") with no message.
                        val model = ChatModel()
                        model.code = response.code()
                        model.error = "Yes"
                        model.code = response.code()
                        setAddMessage(model)
                        Log.e(
                            "else isSuccess--",
                            " Error-" + response.errorBody() + " body-" + response.body()
                                .toString()
                                    + " code-" + response.code() + " message-" + response.message()
                        )
                    }
                } catch (e: Exception) {
                    // Decrypts again only for logging; with a null eData the safe call yields
                    // null, and toString() turns that into the text "null".
                    val decryptString = FrontEngine.getInstance()?.newCheckEncrypt(
                        response.body()?.geteData().toString()
                    )
                    LoggerSSGC.printObjectLog("Chat==", decryptString)
                    // Keeps the real HTTP code, so a 200 reply whose payload failed to parse posts
                    // code 200, error "Yes" and a generic message.
                    val model = ChatModel()
                    model.code = response.code()
                    model.error = "Yes"
                    model.message = "something went wrong"
                    model.code = response.code()
                    setAddMessage(model)
                    Log.e(
                        "else isSuccess--",
                        " Error-" + response.errorBody() + " body-" + response.body()
                            .toString()
                                + " code-" + response.code() + " message-" + response.message()
                    )
                }
            }

            // No HTTP reply exists here, so code 500 is set to mark a transport failure.
            override fun onFailure(call: Call<EncryptModel>, t: Throwable) {
                LoggerSSGC.printErrorLog("MyBill==", t.toString())

                val model = ChatModel()
                model.code = 500
                model.error = "Yes"

                setAddMessage(model)
                this@ChatViewModel.setIsLoading(false)
            }
        })
    }

    //   Receive all Messages
    var receiveMessage: MutableLiveData<ChatModel> = MutableLiveData()
    /**
     * Same contract as setAddMessage: the loading flag is cleared, then the value is posted.
     */
    private fun setReceiveMessage(receiveMessage: ChatModel) {
        setIsLoading(false)
        this.receiveMessage.postValue(receiveMessage)
    }

    /**
     * The map goes to recieveMessage unchanged. This method never raises the loading flag, but its
     * callbacks lower it.
     */
    fun loadReceiveMessage(map: HashMap<String, String>) {
        ApiClassRetrofit.getInstance()?.apis?.recieveMessage(
            ConfigurationPref(activity).token,
            map
        )?.enqueue(object : Callback<EncryptModel> {
            override fun onResponse(call: Call<EncryptModel>, response: Response<EncryptModel>) {
                try {
                    this@ChatViewModel.setIsLoading(false)
                    if (response.isSuccessful) {

                        val decryptString = FrontEngine.getInstance()?.newCheckEncrypt(
                            response.body()?.geteData()
                        )
                        val temp = JSONObject(decryptString)
                        val model = Gson().fromJson(temp.toString(), ChatModel::class.java)
                        // Only an explicit true status is posted; false or a missing status leaves
                        // receiveMessage unchanged, so observers get nothing for that call.
                        if (model.status == true) {
                            LoggerSSGC.printObjectLog("Chat==", model.data)
                            setReceiveMessage(model)
                        }
                    } else {
                        val model = ChatModel()
                        model.code = response.code()
                        model.error = "Yes"
                        model.code = response.code()
                        setReceiveMessage(model)
                        Log.e(
                            "else isSuccess--",
                            " Error-" + response.errorBody() + " body-" + response.body()
                                .toString()
                                    + " code-" + response.code() + " message-" + response.message()
                        )
                    }
                } catch (e: Exception) {
                    val decryptString = FrontEngine.getInstance()?.newCheckEncrypt(
                        response.body()?.geteData().toString()
                    )
                    LoggerSSGC.printObjectLog("Chat==", decryptString)
                    val model = ChatModel()
                    // Unlike the send path, a parse failure here always reports code 400, whatever
                    // the HTTP status was.
                    model.code = 400
                    model.error = "Yes"
                    model.message = "something went wrong"
                    setReceiveMessage(model)
                    Log.e(
                        "else isSuccess--",
                        " Error-" + response.errorBody() + " body-" + response.body()
                            .toString()
                                + " code-" + response.code() + " message-" + response.message()
                    )
                }
            }

            // Transport failure is reported with code 500, the same as in loadAddMessage.
            override fun onFailure(call: Call<EncryptModel>, t: Throwable) {
                LoggerSSGC.printErrorLog("MyBill==", t.toString())

                val model = ChatModel()
                model.code = 500
                model.error = "Yes"
                setReceiveMessage(model)
                this@ChatViewModel.setIsLoading(false)
            }
        })
    }

}
