/*
 * Runs app launch: it settles notification permission on Android 13 and later, fetches the
 * Firebase messaging token, gets an API token, checks the app version, then opens the login screen
 * or the main menu. Control moves through a chain of async callbacks: a token fetch started from
 * onCreate, onRequestPermissionsResult or the denial dialog calls loadToken, whose delayed request
 * leads to apiCallCheckVersion, then getCheckVersion, and finally goToNextScreen or a force-update
 * dialog. State is passed through ConfigurationPref, and getCheckVersion reads the API token that
 * loadToken stored there. A failed API token request stops with an error dialog, while a failed
 * version check still navigates.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.app_startup

import android.Manifest
import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.RuntimeExecutionException
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.api_connection.ApiClassRetrofit
import com.fennelin.consumerconnect.ssgcapp.convex.api_connection.EncryptModel
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.helper.AppUtils
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.login.LoginActivity
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.CustomDialog
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.MenuActivity
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.UpdateModel
import com.fennelin.consumerconnect.ssgcapp.convex.helper.ConstantsSSGC
import com.fennelin.consumerconnect.ssgcapp.convex.helper.ErrorDialog
import com.fennelin.consumerconnect.ssgcapp.convex.helper.FrontEngine
import com.fennelin.consumerconnect.ssgcapp.convex.helper.LoggerSSGC
import com.fennelin.consumerconnect.ssgcapp.convex.helper.MyUtils

import java.io.IOException
import java.util.HashMap
import java.util.concurrent.ExecutionException

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // Notification permission is requested at runtime only from Android 13; older versions
        // skip the prompt and go straight to the token fetch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED
            ) {
                // Nothing else is started here; startup resumes in onRequestPermissionsResult once
                // the user answers the prompt.
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), AppUtils.NOTIFICATION_REQUEST)
            } else {
                FirebaseMessaging.getInstance().token
                    .addOnCompleteListener(OnCompleteListener { task: Task<String?> ->
                        if (!task.isSuccessful) {
                            Log.e("FCM", "Fetching FCM registration token failed", task.exception)
                        }
                        // On failure a null token is still written to preferences, replacing any
                        // earlier value, and startup continues.
                        val token = if (task.isSuccessful) task.result else null
                        Log.e("FCM_TOKEN==>", "" + token)
                        ConfigurationPref(applicationContext).fCMToken = token
                        loadToken()
                    })
            }

        } else {
            // A failed fetch is logged and startup goes on without a messaging token.
            FirebaseMessaging.getInstance().token.addOnCompleteListener(OnCompleteListener { task: Task<String?> ->
                if (!task.isSuccessful) {
                    val e = task.exception
                    if (e is RuntimeExecutionException) {
                        Log.e("TAG", "RuntimeExecutionException: " + e.message, e)
                        if (e.cause is IOException) {
                            Log.e("TAG", "IOException: " + e.message, e.cause)
                            if (e.cause is ExecutionException) {
                                Log.e("TAG", "ExecutionException: " + e.message, e.cause)
                                if (e.cause is IOException) {
                                    Log.e("TAG", "SERVICE_NOT_AVAILABLE", e.cause)
                                }
                            }
                        }
                    }
                    // Unlike the other fetch callbacks, this failure path leaves the stored
                    // messaging token unchanged before continuing.
                    loadToken()
                } else {
                    // Get new FCM registration token
                    val token = task.result
                    Log.e("FCM_TOKEN==>", "" + token)
                    ConfigurationPref(applicationContext).fCMToken = token
                    loadToken()
                }
            })
        }
    }

    /**
     * Marks ads to be shown once, then after a one-second delay requests an API token and, on
     * success, starts the version check with the stored user string.
     */
    private fun loadToken() {
        // This flag is set to true on every pass through startup.
        ConfigurationPref(this).showAddsOneTime = true

        // When this check is false, no request is made and nothing else is scheduled, so the
        // splash screen stays up.
        if (MyUtils.isInternet(this, this)) {
            // The no-argument Handler posts to the calling thread's looper, which here is the main
            // thread, since every caller runs in a UI or Task callback.
            Handler().postDelayed({
                val param2 = HashMap<String, String>()
                param2["email"] = ConstantsSSGC.jwtEmail
                param2["password"] = ConstantsSSGC.jwtPass
                // If getInstance or apis returns null, the safe calls skip enqueue and no callback
                // ever fires.
                ApiClassRetrofit.getInstance()?.apis?.getToken(param2)?.enqueue(object :Callback<JsonElement>{
                    override fun onResponse(call: Call<JsonElement>, response: Response<JsonElement>) {
                        try {
                            // A non-2xx response, or any exception while reading "token", ends the
                            // chain here with an error dialog and no navigation.
                            if (response.isSuccessful) {
                                val data = response.body()
                                // An empty body makes data null, so the !! throws and the catch
                                // below shows the error dialog. A body with no "token" key fails
                                // the same way.
                                val jsonObject = data!!.asJsonObject
                                val token = jsonObject["token"].asString
                                ConfigurationPref(this@SplashActivity).token = token
                                // The stored user string is passed along unchanged and later
                                // decides between the login and menu screens.
                                val user = ConfigurationPref(this@SplashActivity).user
                                LoggerSSGC.printObjectLog("User", user)
                                LoggerSSGC.printObjectLog(
                                    "User",
                                    FrontEngine.getInstance()?.newCheckEncrypt(user)
                                )
                                apiCallCheckVersion(user)
                            } else {
                                ErrorDialog.showErrorDialog(this@SplashActivity, "something went wrong")
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            ErrorDialog.showErrorDialog(this@SplashActivity, "something went wrong")
                        }

                    }

                    override fun onFailure(call: Call<JsonElement>, t: Throwable) {
                        // Transport failures also end the chain here with no retry, so the user
                        // stays on the splash screen behind the dialog.
                        ErrorDialog.showErrorDialog(this@SplashActivity, "It seems like there is problem with your internet connection")
                    }

                })
            }, 1000)
        }
    }

    /**
     * Reads the installed versionCode and sends it as a string with platform "android".
     */
    fun apiCallCheckVersion(userData: String?) {
        var version = 0
        try {
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            // If the package lookup fails, version stays 0 and the check still runs with "0".
            version = pInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        Log.d("VERSIONCHECK", version.toString())
        getCheckVersion("android", version.toString(), userData)
    }

    /**
     * A null or empty userData opens LoginActivity, and anything else opens MenuActivity. Either
     * way finish() removes the splash screen, so Back does not return to it.
     */
    fun goToNextScreen(userData: String?) {
        if (TextUtils.isEmpty(userData)) {
            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)
            finish()
        } else {
            val intent = Intent(this, MenuActivity::class.java)
            // CLEAR_TOP with NEW_TASK clears activities above an existing MenuActivity in the
            // task, so the menu opens as a fresh top screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()
        }
    }

    /**
     * Must run after loadToken has stored the API token, because the request takes its token from
     * preferences.
     */
    fun getCheckVersion(type: String, version: String, userData: String?) {
        ApiClassRetrofit.getInstance()?.apis?.getCheckVersion(ConfigurationPref(this).token, type, version)?.enqueue(object :Callback<EncryptModel>{
            override fun onResponse(
                call: Call<EncryptModel>,
                response: Response<EncryptModel>
            ) {
                try {
                    if (response.isSuccessful) {
                        // The payload passes through newCheckEncrypt before parsing. A null result
                        // or malformed text throws here, and the catch below still navigates on.
                        val obj = JSONObject(
                            FrontEngine.getInstance()?.newCheckEncrypt(response.body()?.geteData())
                        )
                        LoggerSSGC.printErrorLog("UpdateData", FrontEngine.getInstance()?.newCheckEncrypt(
                                response.body()?.geteData()
                        ))
                        // The JSON is turned back into a string only so Gson can map it onto
                        // UpdateModel.
                        val data: UpdateModel = Gson().fromJson(
                            obj.toString(),
                            UpdateModel::class.java
                        )
                        LoggerSSGC.printObjectLog("getUpdateMainData==", data.data)
                        // The raw eData string from the response is kept on the model only when
                        // the decoded code is 200.
                        if (data.code==200) {
                            data.setEncryptedData(response.body()?.geteData())
                        }
                        // The match is exact and case-sensitive, so any other error value,
                        // including null, skips the update logic and navigates.
                        if (data.error.equals("no")){
                            if (data.status!=null && data.status!!){
                                // Example: error "no", status true and forceUpdate true show the
                                // dialog and stop navigation, while forceUpdate false continues. A
                                // null data object throws here, and the catch navigates on.
                                if (data.data?.forceUpdate!!){
                                    // The update button opens the store listing. Nothing in this
                                    // code calls goToNextScreen from the dialog, so a forced
                                    // update keeps the user on the splash screen.
                                    CustomDialog(this@SplashActivity, true, "" + data.message,
                                        false, { dialog -> 
                                            
                                    }, DialogInterface.OnClickListener { dialog, which ->
                                        try {
                                            // The market URI needs an installed store app. When no
                                            // activity can handle it, the browser URL below is
                                            // used instead.
                                            startActivity(
                                                    Intent(
                                                            Intent.ACTION_VIEW,
                                                            Uri.parse("market://details?id=$packageName")
                                                    )
                                            )
                                        } catch (e: ActivityNotFoundException) {
                                            startActivity(
                                                    Intent(
                                                            Intent.ACTION_VIEW,
                                                            Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                                                    )
                                            )
                                        }
                                    }).show()
                                }else{
                                    goToNextScreen(userData)
                                }
                            }else{
                                goToNextScreen(userData)
                            }

                        }else{
                            goToNextScreen(userData)
                        }


                    } else {
                        val data = UpdateModel()
                        data.setCode(500)
                        data.setMessage("Internal Server Error")
                        data.setError("Yes")
                        // A non-2xx version response does not block startup, so the user is routed
                        // exactly as if no update were needed.
                        goToNextScreen(userData)
                        Log.e(
                            "else isSuccess--",
                            " Error-" + response.errorBody() + " body-" + response.body()
                                .toString() + " code-" + response.code() + " message-" + response.message()
                        )
                    }
                } catch (e: Exception) {
                    val data = UpdateModel()
                    data.setCode(400)
                    data.setMessage("Internal Server Error")
                    data.setError("Yes")
                    goToNextScreen(userData)
                }

            }

            // Network failures in the version check also continue to the next screen rather than
            // showing an error.
            override fun onFailure(call: Call<EncryptModel>, t: Throwable) {
                LoggerSSGC.printErrorLog("getUpdateMainData==", t.toString())
                val data = UpdateModel()
                data.setCode(500)
                data.setError("Yes")
                goToNextScreen(userData)
            }

        })
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // NOTIFICATION_REQUEST is the request code passed to requestPermissions in onCreate.
        // Results for any other code start nothing here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // NOTIFICATION_REQUEST is the request code passed to requestPermissions in onCreate.
        // Results for any other code start nothing here.
        if (requestCode == AppUtils.NOTIFICATION_REQUEST) {
            // the token is fetched only when the last result was granted
            for (i in grantResults.indices) {
                // Example: a single GRANTED result gives i = 0 and size 1, so the fetch runs. A
                // denied entry opens the notice dialog instead. An empty array, as when the prompt
                // is cancelled, runs no iteration, so startup does not continue.
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    if (grantResults.size == i + 1) {

                        FirebaseMessaging.getInstance().token
                            .addOnCompleteListener(OnCompleteListener { task: Task<String?> ->
                                if (!task.isSuccessful) {
                                    Log.e("FCM", "Fetching FCM registration token failed", task.exception)
                                }
                                // A failed fetch stores null and startup continues without a
                                // messaging token.
                                val token = if (task.isSuccessful) task.result else null
                                Log.e("FCM_TOKEN==>", "" + token)
                                ConfigurationPref(applicationContext).fCMToken = token
                                loadToken()
                            })
                    }
                } else NotificationAlertDialog()
            }
        }
    }

    /**
     * Shows a non-cancellable notice after the permission is denied. With the positive button
     * gone, OK is the only way out, and it resumes the same token fetch and loadToken chain.
     */
    fun NotificationAlertDialog(){
        val dialogBuilder = AlertDialog.Builder(this)
        val inflater: LayoutInflater = this.layoutInflater
        // A null parent is passed because the AlertDialog supplies the container for the view.
        @SuppressLint("InflateParams") val dialogView: View = inflater.inflate(R.layout.confirm_dialog, null)
        dialogBuilder.setView(dialogView)
        dialogBuilder.setCancelable(false)
        val Icon = dialogView.findViewById<ImageView>(R.id.icon)
        Icon.setImageResource(R.drawable.ic_warning)
        val title = dialogView.findViewById<AppCompatTextView>(R.id.title)
        title.text = "If you click Don't Allow You will not able get Any Notification"
        val nagButton = dialogView.findViewById<AppCompatTextView>(R.id.btnNag)
        nagButton.text = "OK"
        val posButton = dialogView.findViewById<AppCompatTextView>(R.id.btnPos)
        posButton.text = "" + resources.getString(R.string.yes)
        posButton.visibility = View.GONE
        val alertDialog = dialogBuilder.create()
        alertDialog.show()
        nagButton.setOnClickListener {
            alertDialog.dismiss()
            // Dismissing first keeps the dialog from staying over the splash screen while the
            // token is fetched and the version check runs.
            FirebaseMessaging.getInstance().token
                .addOnCompleteListener(OnCompleteListener { task: Task<String?> ->
                    if (!task.isSuccessful) {
                        Log.e("FCM", "Fetching FCM registration token failed", task.exception)
                    }
                    // As in the other fetch callbacks, a failure stores null and loadToken still
                    // runs.
                    val token = if (task.isSuccessful) task.result else null
                    Log.e("FCM_TOKEN==>", "" + token)
                    ConfigurationPref(applicationContext).fCMToken = token
                    loadToken()
                })
        }
        posButton.setOnClickListener {
            ConfigurationPref(this).user = ""
            val myIntent = Intent(this, LoginActivity::class.java)
            finish()
            startActivity(myIntent)
        }

    }

}
