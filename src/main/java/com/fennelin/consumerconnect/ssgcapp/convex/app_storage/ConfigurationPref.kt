/*
 * Exposes the private "User_Config" SharedPreferences file as typed properties. Each getter reads
 * one key with a fixed fallback, and each setter writes that key through a fresh editor and saves
 * it in the background with apply(). Every instance built from any context reads and writes the
 * same file, so a value set through one instance is visible through all of them. After clear()
 * empties the file, each property reports its fallback again.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.app_storage

import android.content.Context
import android.content.SharedPreferences

class ConfigurationPref(context: Context) {
    private val mPrefs: SharedPreferences =
        context.getSharedPreferences("User_Config", Context.MODE_PRIVATE)

    var language: String?
        get() = mPrefs.getString("language", "en")
        set(language) {
            val mEditor = mPrefs.edit()
            mEditor?.putString("language", language)
            mEditor?.apply()
        }
    var tNCLink: String?
        get() = mPrefs.getString("TNCLink", "https://www.gasutility.example/")
        set(tNCLink) {
            val mEditor = mPrefs.edit()
            mEditor?.putString("TNCLink", tNCLink)
            mEditor?.apply()
        }
    var privacyLink: String?
        get() = mPrefs.getString("PrivacyLink", "https://www.gasutility.example/")
        set(privacyLink) {
            val mEditor = mPrefs.edit()
            mEditor?.putString("PrivacyLink", privacyLink)
            mEditor?.apply()
        }

    /**
     * Every read adds "bearer " in front of the stored value, so the setter must be given the raw
     * token; a value that already carries the prefix would come back with it twice.
     */
    var token: String
        get() = "bearer ${mPrefs.getString("Token", "")}"
        set(token) {
            val mEditor = mPrefs.edit()
            mEditor?.putString("Token", token)
            mEditor?.apply()
        }

    var fCMToken: String?
        get() = mPrefs.getString("FCMToken", "")
        set(token) {
            val mEditor = mPrefs.edit()
            mEditor?.putString("FCMToken", token)
            mEditor?.apply()
        }


    var user: String?
        get() = mPrefs.getString("UserData", "")
        set(UserData) {
            val mEditor = mPrefs.edit()
            mEditor?.putString("UserData", UserData)
            mEditor?.apply()
        }

    /**
     * Unlike most string properties, this one and selectedCustomerNumber fall back to null, so an
     * unset value can be told apart from an empty one.
     */
    var profilePic: String?
        get() = mPrefs.getString("pic", null)
        set(profilePic) {
            val mEditor = mPrefs.edit()
            mEditor?.putString("pic", profilePic)
            mEditor?.apply()
        }

    var selectedCustomerNumber: String?
        get() = mPrefs.getString("SelectedCustomerNumber", null)
        set(SelectedCustomerNumber) {
            val mEditor = mPrefs.edit()
            mEditor?.putString("SelectedCustomerNumber", SelectedCustomerNumber)
            mEditor?.apply()
        }

    /**
     * Removes every key in the file, including the token and location, not only user data.
     */
    fun clear() {
        val mEditor = mPrefs.edit()
        mEditor?.clear()
        mEditor?.apply()
    }

    /**
     * Zero is both the fallback and a valid coordinate, so an unset location reads as 0,0.
     */
    var latitude: Float
        get() = mPrefs.getFloat("Latitude", 0f)
        set(latitude) {
            val mEditor = mPrefs.edit()
            mEditor?.putFloat("Latitude", latitude)
            mEditor?.apply()
        }


    var longitude: Float
        get() = mPrefs.getFloat("Longitude", 0f)
        set(longitude) {
            val mEditor = mPrefs.edit()
            mEditor?.putFloat("Longitude", longitude)
            mEditor?.apply()
        }

    /**
     * Declared nullable, but the getter never returns null; assigning null throws at the !! in the
     * setter, as it also does for showAddsOneTime and ebillotpCode.
     */
    var isShowAdds: Boolean?
        get() = mPrefs.getBoolean("isShowAdds", false)
        set(isShowAdds) {
            val mEditor = mPrefs.edit()
            mEditor?.putBoolean("isShowAdds", isShowAdds!!)
            mEditor?.apply()
        }

    var showAddsOneTime: Boolean?
        get() = mPrefs.getBoolean("ShowAddsOneTime", false)
        set(showAddsOneTime) {
            val mEditor = mPrefs.edit()
            mEditor?.putBoolean("ShowAddsOneTime", showAddsOneTime!!)
            mEditor?.apply()
        }

    var ebillotpCode: Int?
        get() = mPrefs.getInt("ebillotpCode",0)
        set(ebillotpCode) {
            val mEditor = mPrefs.edit()
            mEditor?.putInt("ebillotpCode", ebillotpCode!!)
            mEditor?.apply()
        }

}
