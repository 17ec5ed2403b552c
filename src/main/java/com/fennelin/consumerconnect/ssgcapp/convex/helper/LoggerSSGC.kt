/*
 * Thin logging wrappers that all write at error level through android.util.Log; printObjectLog
 * first serializes its argument to JSON with Gson.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.helper

import android.util.Log

import com.google.gson.Gson

object LoggerSSGC {

    @JvmStatic
    fun printErrorLog(tag: String?, logMessage: String?) {
        // The !! makes a null message throw a NullPointerException instead of being logged.
        Log.e(tag, logMessage!!)
    }

    fun printDisplayLog(tag: String?, logMessage: String?) {
        Log.e(tag, logMessage!!)
    }

    fun printInformationLog(tag: String?, logMessage: String?) {
        Log.e(tag, logMessage!!)
    }

    @JvmStatic
    fun printObjectLog(tag: String?, logMessage: Any?) {
        Log.e(tag, Gson().toJson(logMessage))
    }
}
