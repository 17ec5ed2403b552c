/*
 * Runs the complaint screens' network calls: each public load method sets isLoading, builds a
 * Retrofit call with the stored token and enqueues it. The callback decodes eData, maps it to a
 * model and passes the model to a private setter, which clears isLoading and posts it to one
 * LiveData field that observers watch. Both type loaders share complainTypeData, sub-types go to
 * complainSubTypeData, lodging goes to its own event holder and history goes to
 * complainHistoryData. No call is cancelled or guarded against overlap. Two overlapping calls on
 * one field both post and the later post wins, and isLoading is one flag shared by all requests.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.complain.view_model

import android.app.Activity
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.fennelin.consumerconnect.ssgcapp.convex.api_connection.ApiClassRetrofit
import com.fennelin.consumerconnect.ssgcapp.convex.api_connection.EncryptModel
import com.fennelin.consumerconnect.ssgcapp.convex.api_connection.SingleLiveEvent
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.base_classes.BaseViewModel
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.complain.models.ComplainHistoryModel
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.complain.models.ComplainTypeModel
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.complain.models.LodgeComplainModel
import com.fennelin.consumerconnect.ssgcapp.convex.helper.FrontEngine
import com.fennelin.consumerconnect.ssgcapp.convex.helper.LoggerSSGC

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Loads complaint types, sub-types and history and lodges complaints. Every request decodes the
 * response's eData through FrontEngine, then parses it with Gson. Failures reach observers as a
 * model with error "Yes" and a code, refusals as the decoded model, never as an exception.
 */
class ComplainViewModel(override var activity: Activity) : BaseViewModel(activity) {

    /**
     * Holds the latest type list. Both loadComplainTypes overloads post here, so a parent-id
     * result replaces the unfiltered one and the reverse.
     */
    var complainTypeData = MutableLiveData<ComplainTypeModel>()
    /**
     * Lodging results go to a SingleLiveEvent instead of a plain MutableLiveData.
     * getComplainSubmitData hands out this same instance typed as MutableLiveData.
     */
    var complainSubmitMutableLiveData = SingleLiveEvent<LodgeComplainModel>()
    /**
     * Filled only by loadComplainSubTypes. It calls the same endpoint as the parent-id overload
     * but keeps its result apart from the type list.
     */
    var complainSubTypeData = MutableLiveData<ComplainTypeModel>()
    /**
     * Filled by loadComplainHistory. A decoded reply whose status is false never reaches it.
     */
    var complainHistoryData = MutableLiveData<ComplainHistoryModel>()

    /**
     * Each private setter clears isLoading along with postValue, so any path that posts a result
     * also ends the loading state. postValue accepts a post from any thread, and a null argument
     * is posted as null.
     */
    private fun setComplainTypeData(data: ComplainTypeModel?) {
        isLoading = false
        complainTypeData.postValue(data)
    }

    private fun setComplainSubTypeData(data: ComplainTypeModel?) {
        isLoading = false
        complainSubTypeData.postValue(data)
    }

    /**
     * Fetches the unfiltered type list. The token is read from a new ConfigurationPref on every
     * call, so a newly stored token is used next time without recreating the view model.
     */
    fun loadComplainTypes() {
        isLoading = true

        // If getInstance or apis is null, the call is null and the safe call skips enqueue.
        // Nothing is then posted and isLoading stays true.
        var complainType = ApiClassRetrofit.getInstance()?.apis
            ?.getComplainType(ConfigurationPref(activity).token)
        // enqueue runs the request asynchronously. The method returns at once, and the result
        // arrives only through this callback.
        complainType?.enqueue(object : Callback<EncryptModel?> {
            override fun onResponse(
                call: Call<EncryptModel?>,
                response: Response<EncryptModel?>
            ) {
                try {
                    if (response.isSuccessful) {//checking for a 2xx status code
                        // newCheckEncrypt turns eData into plain JSON text. A null body makes its
                        // argument null.
                        var home = FrontEngine.getInstance()?.newCheckEncrypt(response.body()?.geteData())
                        // Parsing into a JSONObject first means text that is not a JSON object
                        // throws a JSONException here, before Gson sees it, and the catch turns
                        // that into an error model.
                        var data = JSONObject(home)
                        var json = Gson().fromJson(data.toString(), ComplainTypeModel::class.java)
                        // If status is missing, the !! throws and the catch posts an error model
                        // carrying the 2xx code. A false status is posted as decoded.
                        if (json.status!!) {
                            LoggerSSGC.printObjectLog("getHomeMainData==", json.data)
                            setComplainTypeData(json)
                        } else setComplainTypeData(json)
                    } else {
                        // For a non-2xx reply, such as a 401, this posts a new model with error
                        // "Yes", code 401 and no decoded fields.
                        val data = ComplainTypeModel()
                        data.code = response.code()
                        data.error = "Yes"
                        data.code = response.code()
                        setComplainTypeData(data)
                        isLoading = false
                        Log.e("else isSuccess--", " Error-" + response.errorBody() + " body-" + response.body() + " code-" + response.code() + " message-" + response.message())
                    }
                } catch (e: Exception) {
                    // Reached when decoding or parsing throws on a 2xx reply, so code holds that
                    // 2xx value, such as 200, while error is "Yes". Callers must check error and
                    // not rely on code alone.
                    val data = ComplainTypeModel()
                    data.code = response.code()
                    data.error = "Yes"
                    data.code = response.code()
                    setComplainTypeData(data)
                    isLoading = false
                }
            }

            // Called when no HTTP response is delivered, such as when the connection fails or the
            // body cannot be read or converted.
            override fun onFailure(call: Call<EncryptModel?>, t: Throwable) {
                LoggerSSGC.printErrorLog("getHomeMainData==", t.toString())

                val data = ComplainTypeModel()
                // The 500 is set locally as a marker for transport failure. No server sent it, so
                // by code alone observers cannot tell it from a real 500 reply.
                data.code = 500
                data.error = "Yes"
                setComplainTypeData(data)
                isLoading = false
            }
        })
    }

    /**
     * Follows the same flow as the no-argument overload but passes parentId to getComplainTypes.
     * The result replaces whatever list complainTypeData holds.
     */
    fun loadComplainTypes(parentId:String) {
        isLoading = true

        var complainTypes = ApiClassRetrofit.getInstance()?.apis
            ?.getComplainTypes(ConfigurationPref(activity).token, parentId)
        complainTypes?.enqueue(object : Callback<EncryptModel?> {
            override fun onResponse(
                call: Call<EncryptModel?>,
                response: Response<EncryptModel?>
            ) {
                try {
                    if (response.isSuccessful) {//checking for a 2xx status code
                        var home = FrontEngine.getInstance()?.newCheckEncrypt(response.body()?.geteData())
                        var data = JSONObject(home)
                        var json = Gson().fromJson(data.toString(), ComplainTypeModel::class.java)
                        if (json.status!!) {
                            LoggerSSGC.printObjectLog("getHomeMainData==", json.data)
                            setComplainTypeData(json)
                        } else setComplainTypeData(json)
                    } else {
                        val data = ComplainTypeModel()
                        data.code = response.code()
                        data.error = "Yes"
                        data.code = response.code()
                        setComplainTypeData(data)
                        isLoading = false
                        Log.e("else isSuccess--", " Error-" + response.errorBody() + " body-" + response.body() + " code-" + response.code() + " message-" + response.message())
                    }
                } catch (e: Exception) {
                    val data = ComplainTypeModel()
                    data.code = response.code()
                    data.error = "Yes"
                    data.code = response.code()
                    setComplainTypeData(data)
                    isLoading = false
                }
            }

            override fun onFailure(call: Call<EncryptModel?>, t: Throwable) {
                LoggerSSGC.printErrorLog("getHomeMainData==", t.toString())

                val data = ComplainTypeModel()
                data.code = 500
                data.error = "Yes"
                setComplainTypeData(data)
                isLoading = false
            }
        })
    }

    /**
     * Sends the same getComplainTypes request as the overload above. Only the target differs,
     * because every branch here calls setComplainSubTypeData.
     */
    fun loadComplainSubTypes(parentId:String) {
        isLoading = true

        var complainTypes = ApiClassRetrofit.getInstance()?.apis
            ?.getComplainTypes(ConfigurationPref(activity).token, parentId)
        complainTypes?.enqueue(object : Callback<EncryptModel?> {
            override fun onResponse(
                call: Call<EncryptModel?>,
                response: Response<EncryptModel?>
            ) {
                try {
                    if (response.isSuccessful) {//checking for a 2xx status code
                        var home = FrontEngine.getInstance()?.newCheckEncrypt(response.body()?.geteData())
                        var data = JSONObject(home)
                        var json = Gson().fromJson(data.toString(), ComplainTypeModel::class.java)
                        if (json.status!!) {
                            LoggerSSGC.printObjectLog("getHomeMainData==", json.data)
                            setComplainSubTypeData(json)
                        } else setComplainSubTypeData(json)
                    } else {
                        val data = ComplainTypeModel()
                        data.code = response.code()
                        data.error = "Yes"
                        data.code = response.code()
                        setComplainSubTypeData(data)
                        isLoading = false
                        Log.e("else isSuccess--", " Error-" + response.errorBody() + " body-" + response.body() + " code-" + response.code() + " message-" + response.message())
                    }
                } catch (e: Exception) {
                    val data = ComplainTypeModel()
                    data.code = response.code()
                    data.error = "Yes"
                    data.code = response.code()
                    setComplainSubTypeData(data)
                    isLoading = false
                }
            }

            override fun onFailure(call: Call<EncryptModel?>, t: Throwable) {
                LoggerSSGC.printErrorLog("getHomeMainData==", t.toString())

                val data = ComplainTypeModel()
                data.code = 500
                data.error = "Yes"
                setComplainSubTypeData(data)
                isLoading = false
            }
        })
    }

    /**
     * Returns the same object as complainSubmitMutableLiveData, so observing through either one
     * sees the same posts.
     */
    fun getComplainSubmitData(): MutableLiveData<LodgeComplainModel> {
        return complainSubmitMutableLiveData
    }

    private fun setComplainSubmitData(data: LodgeComplainModel?) {
        isLoading = false
        complainSubmitMutableLiveData.postValue(data)
    }

    /**
     * Sends the form map with the token to getLodgeComplainData. Unlike the type loaders, the
     * decoded reply is posted without reading status, so a refusal reaches observers only through
     * the model's own fields.
     */
    fun loadComplainSubmission(data:HashMap<String,String>) {
        isLoading = true

        var complainType = ApiClassRetrofit.getInstance()?.apis
            ?.getLodgeComplainData(ConfigurationPref(activity).token, data)
        complainType?.enqueue(object : Callback<EncryptModel?> {
            override fun onResponse(
                call: Call<EncryptModel?>,
                response: Response<EncryptModel?>
            ) {
                try {
                    // isLoading is cleared before decoding, so it is already false if the code
                    // below throws. The setters clear it again.
                    isLoading = false
                    if (response.isSuccessful) {//checking for a 2xx status code
                        var home = FrontEngine.getInstance()?.newCheckEncrypt(response.body()?.geteData())
                        var data = JSONObject(home)
                        // Whatever model Gson builds is posted, including one whose status is
                        // false or whose fields are null.
                        var json = Gson().fromJson(data.toString(), LodgeComplainModel::class.java)
                            LoggerSSGC.printObjectLog("getHomeMainData==", json)
                            setComplainSubmitData(json)
                    } else {
                        val data = LodgeComplainModel()
                        data.code = response.code()
                        data.error = "Yes"
                        data.code = response.code()
                        setComplainSubmitData(data)
                        Log.e("else isSuccess--", " Error-" + response.errorBody() + " body-" + response.body() + " code-" + response.code() + " message-" + response.message())
                    }
                } catch (e: Exception) {
                    // A decode failure on a 2xx reply posts error "Yes" with that 2xx code, as in
                    // the other loaders.
                    val data = LodgeComplainModel()
                    data.code = response.code()
                    data.error = "Yes"
                    data.code = response.code()
                    setComplainSubmitData(data)
                }
            }

            override fun onFailure(call: Call<EncryptModel?>, t: Throwable) {
                LoggerSSGC.printErrorLog("getHomeMainData==", t.toString())

                val data = LodgeComplainModel()
                data.code = 500
                data.error = "Yes"
                setComplainSubmitData(data)
                isLoading = false
            }
        })
    }

    private fun setComplainHistoryData(data: ComplainHistoryModel?) {
        isLoading = false
        complainHistoryData.postValue(data)
    }

    /**
     * Sends the filter map with the token to getComplainHistory. The decoded history is posted
     * only when status is true.
     */
    fun loadComplainHistory(data:HashMap<String,String>) {
        isLoading = true

        var complainHistory = ApiClassRetrofit.getInstance()?.apis
            ?.getComplainHistory(ConfigurationPref(activity).token, data)
        complainHistory?.enqueue(object : Callback<EncryptModel?> {
            override fun onResponse(
                call: Call<EncryptModel?>,
                response: Response<EncryptModel?>
            ) {
                try {
                    // Cleared first because the false-status branch below calls no setter. Without
                    // this line, isLoading would stay true in that case.
                    isLoading = false
                    if (response.isSuccessful) {//checking for a 2xx status code
                        var home = FrontEngine.getInstance()?.newCheckEncrypt(response.body()?.geteData())
                        var data = JSONObject(home)
                        var json = Gson().fromJson(data.toString(), ComplainHistoryModel::class.java)
                        // A null status throws, and the catch posts an error model. A false status
                        // posts nothing, so complainHistoryData keeps its previous value.
                        if (json.status!!) {
                            LoggerSSGC.printObjectLog("getHomeMainData==", json.data)
                            setComplainHistoryData(json)
                        }
                    } else {
                        val data = ComplainHistoryModel()
                        data.code = response.code()
                        data.error = "Yes"
                        data.code = response.code()
                        setComplainHistoryData(data)
                        Log.e("else isSuccess--", " Error-" + response.errorBody() + " body-" + response.body() + " code-" + response.code() + " message-" + response.message())
                    }
                } catch (e: Exception) {
                    val data = ComplainHistoryModel()
                    data.code = response.code()
                    data.error = "Yes"
                    data.code = response.code()
                    setComplainHistoryData(data)
                }
            }

            // A transport failure for history posts the local code 500 with error "Yes", as the
            // other loaders do.
            override fun onFailure(call: Call<EncryptModel?>, t: Throwable) {
                LoggerSSGC.printErrorLog("getHomeMainData==", t.toString())

                val data = ComplainHistoryModel()
                data.code = 500
                data.error = "Yes"
                setComplainHistoryData(data)
                isLoading = false
            }
        })
    }
}
