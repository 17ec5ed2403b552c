package com.fennelin.consumerconnect.ssgcapp.convex.helper

import android.content.Context
import android.net.Uri

class FileUtils(private val context: Context) {
    /** File path for uri as FileHelperNew.getPath finds it; throws if there is none. */
    fun getPath(uri: Uri): String =
        FileHelperNew.getPath(context, uri) ?: throw IllegalArgumentException("No file for $uri")
}
