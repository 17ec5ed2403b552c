/*
 * Decrypts AES payloads and rebuilds the saved user. getUser reads the encrypted user string from
 * ConfigurationPref, newCheckEncrypt turns it into UTF-8 JSON, and Gson maps that JSON to a
 * LoginModel. Decryption and JSON errors are printed and become an empty string.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.helper

import android.app.Application
import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.login.models.LoginModel
import kotlin.text.Charsets
import org.json.JSONException
import org.json.JSONObject

class FrontEngine : Application() {
    fun checkEncrypt(data: JSONObject): String {
        var dc = ""
        try {
            // getString throws JSONException when "eData" is missing, and the outer catch turns
            // that into "".
            val encrypted = JSONObject(data.toString()).getString("eData")
            try {
                // A null result from decrypt fails the !! check and is caught here, which also
                // gives "".
                dc = String(AESCrypter().decrypt(encrypted)!!, Charsets.UTF_8)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return dc
    }

    fun newCheckEncrypt(data: String?): String {
        var dc = ""
        try {
            dc = String(AESCrypter().decrypt(data)!!, Charsets.UTF_8)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return dc
    }

    fun getUser(context: Context?): LoginModel {
        var loginModel: LoginModel = LoginModel()
        val gson = Gson()
        val user = ConfigurationPref(context!!).user
        // Gson returns null for empty input, so a failed decryption falls back to a blank
        // LoginModel.
        loginModel = gson.fromJson(newCheckEncrypt(user), LoginModel::class.java) ?: loginModel
        return loginModel
    }

    companion object {

        private var frontEngine: FrontEngine? = null

        @JvmStatic
        fun getInstance(): FrontEngine? {
                if (frontEngine == null)
                    // This instance is built with the constructor rather than by the system, so it
                    // has no attached base context.
                    frontEngine = FrontEngine()

                return frontEngine
            }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(base, "en"))
    }

    override fun onTerminate() {
        super.onTerminate()
        // Android calls onTerminate only in emulated processes, so this reset does not run on
        // devices.
        ConfigurationPref(this).showAddsOneTime = true
        Log.d("ADDSCREENLog", "onTerminate")
    }
}
