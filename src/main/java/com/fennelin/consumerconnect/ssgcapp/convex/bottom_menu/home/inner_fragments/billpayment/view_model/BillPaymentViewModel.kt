/*
 * Fetches bill payment data and an order summary, and submits a form, through three asynchronous
 * Retrofit calls, exposing each result as LiveData for the screen to observe. Every request
 * follows one path: the loading flag is raised, the call is sent with the stored token and the
 * caller's query map, the eData of the EncryptModel reply is passed through
 * FrontEngine.newCheckEncrypt, and the resulting JSON is mapped by Gson into the matching model.
 * Failures are never thrown to the caller; they arrive as a model whose error field is "Yes", so
 * observers must check that field rather than expect null. The three flows share only the loading
 * flag inherited from BaseViewModel.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.billpayment.view_model

import android.app.Activity
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.fennelin.consumerconnect.ssgcapp.convex.api_connection.ApiClassRetrofit
import com.fennelin.consumerconnect.ssgcapp.convex.api_connection.EncryptModel
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.base_classes.BaseViewModel
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.billpayment.BillPaymentModel
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.billpayment.OrderSummaryModel
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.billpayment.SubmitEasyPaisaFormModel
import com.fennelin.consumerconnect.ssgcapp.convex.helper.FrontEngine
import com.fennelin.consumerconnect.ssgcapp.convex.helper.LoggerSSGC

import java.util.HashMap

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Keeps the Activity because each request builds a ConfigurationPref from it to read the auth
 * token at the moment the call is made.
 */
class BillPaymentViewModel(override var activity: Activity) : BaseViewModel(activity) {

    /**
     * Receives one BillPaymentModel per completed loadBillPayment call, whether it succeeded or
     * failed; observers tell them apart by status and error.
     */
    var billPayment: MutableLiveData<BillPaymentModel> = MutableLiveData()

    /**
     * Clears the loading flag before publishing; postValue hands the value to the main thread, so
     * if two results are posted before it runs, observers see only the latter.
     */
    private fun setBillPayment(billPayment: BillPaymentModel?) {
        setIsLoading(false)
        this.billPayment.postValue(billPayment)
    }

    /**
     * Starts the bill request and returns at once; the result arrives later on billPayment, and
     * the queries map is handed to the API unchanged.
     */
    fun loadBillPayment(queries: HashMap<String, String>) {
        setIsLoading(true)

        val call = ApiClassRetrofit.getInstance()?.apis?.getBillPayment(ConfigurationPref(activity).token,queries)
        // enqueue runs the request off the calling thread, and Retrofit then invokes exactly one
        // of onResponse or onFailure.
        call?.enqueue(object : Callback<EncryptModel> {
            override fun onResponse(call: Call<EncryptModel>, response: Response<EncryptModel>) {
                try{
                    setIsLoading(false)
                    if (response.isSuccessful) {
                        // Only a 2xx reply reaches here. The converted eData must be a JSON
                        // object, because JSONObject throws otherwise and control jumps to the
                        // catch block instead of posting a parsed model.
                        val json = FrontEngine.getInstance()?.newCheckEncrypt(response.body()?.geteData())
                        val jsonObject = JSONObject(json)
                        val responseModel: BillPaymentModel = Gson()
                            .fromJson(jsonObject.toString(), BillPaymentModel::class.java)
                        // status is compared with true, so both false and a missing (null) status
                        // take the error branch.
                        if (responseModel.status == true) {
                            LoggerSSGC.printObjectLog("MyBill==", responseModel.data)
                            setBillPayment(responseModel)
                        } else {
                            // The parsed body is kept, but the HTTP code and reason phrase
                            // overwrite code and message; for example a 200 reply with status
                            // false is posted with code 200, error "Yes" and message "OK" when the
                            // server sent that phrase.
                            responseModel.code = response.code()
                            responseModel.error = "Yes"
                            responseModel.message = response.message()
                            setBillPayment(responseModel)
                        }
                    } else {
                        // Non-2xx reply: the body is not parsed, and a blank model carries only
                        // the HTTP code, for instance 404, and its reason phrase.
                        val responseModel = BillPaymentModel()
                        responseModel.code = response.code()
                        responseModel.error = "Yes"
                        responseModel.message = response.message()
                        setBillPayment(responseModel)
                        Log.e("else isSuccess--", " Error-" + response.errorBody() + " body-" + response.body().toString() + " code-" + response.code() + " message-" + response.message())
                    }
                } catch (ex: Exception) {
                    // Reached on parse or mapping errors, including a conversion result that is
                    // not valid JSON; the raw reply is run through newCheckEncrypt again only so
                    // it can be logged.
                    LoggerSSGC.printObjectLog(
                        "MyBillee==",
                        FrontEngine.getInstance()?.newCheckEncrypt(response.body()?.geteData().toString())
                    )
                    // A fresh model is built because the one from the try block is out of scope
                    // here; the message is fixed text, not anything from the server.
                    val responseModel = BillPaymentModel()
                    responseModel.code = response.code()
                    responseModel.error = "Yes"
                    responseModel.message = "something went wrong"
                    responseModel.code = response.code()
                    setBillPayment(responseModel)
                    Log.e("else isSuccess--", " Error-" + response.errorBody() + " body-" + response.body().toString() + " code-" + response.code() + " message-" + response.message())

                }
            }

            // Called when no HTTP response exists, such as a network error, timeout or
            // cancellation. Code 500 is set locally as a marker, and message is not set.
            override fun onFailure(call: Call<EncryptModel>, t: Throwable) {
                LoggerSSGC.printErrorLog("MyBill==", t.toString())
                val responseModel = BillPaymentModel()
                responseModel.code = 500
                responseModel.error = "Yes"
                setBillPayment(responseModel)
                setIsLoading(false)
            }
        })
    }

    /**
     * Declared nullable, unlike billPayment, though the code here only ever posts non-null models.
     */
    var orderSummary: MutableLiveData<OrderSummaryModel?> = MutableLiveData()

    private fun setOrderSummary(orderSummary: OrderSummaryModel?) {
        setIsLoading(false)
        this.orderSummary.postValue(orderSummary)
    }

    /**
     * Same flow as loadBillPayment against getOrderSummary. All three requests share one loading
     * flag, so with two in flight, whichever finishes first clears it while the other is still
     * pending.
     */
    fun loadOrderSummary(queries: HashMap<String, String>) {
        setIsLoading(true)

        val call = ApiClassRetrofit.getInstance()?.apis?.getOrderSummary(ConfigurationPref(activity).token,queries)
        call?.enqueue(object : Callback<EncryptModel> {
            override fun onResponse(call: Call<EncryptModel>, response: Response<EncryptModel>) {
                try{
                    setIsLoading(false)
                    if (response.isSuccessful) {
                        val json = FrontEngine.getInstance()?.newCheckEncrypt(response.body()?.geteData())
                        val jsonObject = JSONObject(json)
                        val responseModel: OrderSummaryModel = Gson()
                            .fromJson(jsonObject.toString(), OrderSummaryModel::class.java)
                        // As with bills, a null status counts as failure, and the 2xx code and
                        // reason phrase replace the message.
                        if (responseModel.status == true) {
                            LoggerSSGC.printObjectLog("MyBill==", responseModel.data)
                            setOrderSummary(responseModel)
                        } else {
                            responseModel.code = response.code()
                            responseModel.error = "Yes"
                            responseModel.message = response.message()
                            setOrderSummary(responseModel)
                        }
                    } else {
                        // HTTP error path: no body parsing, only the code and reason phrase.
                        val responseModel = OrderSummaryModel()
                        responseModel.code = response.code()
                        responseModel.error = "Yes"
                        responseModel.message = response.message()
                        setOrderSummary(responseModel)
                        Log.e("else isSuccess--", " Error-" + response.errorBody() + " body-" + response.body().toString() + " code-" + response.code() + " message-" + response.message())
                    }
                } catch (ex: Exception) {
                    LoggerSSGC.printObjectLog(
                        "MyBillee==",
                        FrontEngine.getInstance()?.newCheckEncrypt(response.body()?.geteData().toString())
                    )
                    // Mirrors the bill catch path, with the same fixed message and the code taken
                    // from the reply.
                    val responseModel = OrderSummaryModel()
                    responseModel.code = response.code()
                    responseModel.error = "Yes"
                    responseModel.message = "something went wrong"
                    responseModel.code = response.code()
                    setOrderSummary(responseModel)
                    Log.e("else isSuccess--", " Error-" + response.errorBody() + " body-" + response.body().toString() + " code-" + response.code() + " message-" + response.message())

                }
            }

            // Transport failure: 500 here is a local marker, not a status the server returned.
            override fun onFailure(call: Call<EncryptModel>, t: Throwable) {
                LoggerSSGC.printErrorLog("MyBill==", t.toString())
                val responseModel = OrderSummaryModel()
                responseModel.code = 500
                responseModel.error = "Yes"
                setOrderSummary(responseModel)
                setIsLoading(false)
            }
        })
    }

    /**
     * Holds the outcome of submmitEasyPaisaForm; each call posts one value, whether success or
     * error.
     */
    var submitEasyPaisaForm: MutableLiveData<SubmitEasyPaisaFormModel?> = MutableLiveData()

    private fun setSubmitEasyPaisaForm(submitEasyPaisaForm: SubmitEasyPaisaFormModel?) {
        setIsLoading(false)
        this.submitEasyPaisaForm.postValue(submitEasyPaisaForm)
    }

    /**
     * Sends queries to submitEasyPaisaform with the stored token and reports back on
     * submitEasyPaisaForm, following the same decode and error rules as the two loads.
     */
    fun submmitEasyPaisaForm(queries: HashMap<String, String>) {
        setIsLoading(true)

        val call = ApiClassRetrofit.getInstance()?.apis?.submitEasyPaisaform(ConfigurationPref(activity).token,queries)
        call?.enqueue(object : Callback<EncryptModel> {
            override fun onResponse(call: Call<EncryptModel>, response: Response<EncryptModel>) {
                try{
                    setIsLoading(false)
                    if (response.isSuccessful) {
                        val json = FrontEngine.getInstance()?.newCheckEncrypt(response.body()?.geteData())
                        val jsonObject = JSONObject(json)
                        val responseModel: SubmitEasyPaisaFormModel = Gson()
                            .fromJson(jsonObject.toString(), SubmitEasyPaisaFormModel::class.java)
                        // Only status true is treated as accepted; false or null falls through
                        // with the HTTP code, e.g. 200, and error "Yes".
                        if (responseModel.status == true) {
                            LoggerSSGC.printObjectLog("MyBill==", responseModel.data)
                            setSubmitEasyPaisaForm(responseModel)
                        } else {
                            responseModel.code = response.code()
                            responseModel.error = "Yes"
                            responseModel.message = response.message()
                            setSubmitEasyPaisaForm(responseModel)
                        }
                    } else {
                        val responseModel = SubmitEasyPaisaFormModel()
                        responseModel.code = response.code()
                        responseModel.error = "Yes"
                        responseModel.message = response.message()
                        setSubmitEasyPaisaForm(responseModel)
                        Log.e("else isSuccess--", " Error-" + response.errorBody() + " body-" + response.body().toString() + " code-" + response.code() + " message-" + response.message())
                    }
                } catch (ex: Exception) {
                    LoggerSSGC.printObjectLog(
                        "MyBillee==",
                        FrontEngine.getInstance()?.newCheckEncrypt(response.body()?.geteData().toString())
                    )
                    // Any exception while decoding or mapping ends here and is reported with the
                    // reply's code plus the fixed message.
                    val responseModel = SubmitEasyPaisaFormModel()
                    responseModel.code = response.code()
                    responseModel.error = "Yes"
                    responseModel.message = "something went wrong"
                    responseModel.code = response.code()
                    setSubmitEasyPaisaForm(responseModel)
                    Log.e("else isSuccess--", " Error-" + response.errorBody() + " body-" + response.body().toString() + " code-" + response.code() + " message-" + response.message())

                }
            }

            // No reply reached the app; code 500 and error "Yes" are set here, and the message is
            // left unset.
            override fun onFailure(call: Call<EncryptModel>, t: Throwable) {
                LoggerSSGC.printErrorLog("MyBill==", t.toString())
                val responseModel = SubmitEasyPaisaFormModel()
                responseModel.code = 500
                responseModel.error = "Yes"
                setSubmitEasyPaisaForm(responseModel)
                setIsLoading(false)
            }
        })
    }
}
