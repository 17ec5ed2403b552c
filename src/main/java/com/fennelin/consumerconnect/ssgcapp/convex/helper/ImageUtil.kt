/*
 * Saves a bitmap as a full-quality PNG under the given file name in the app's private "SSGC"
 * directory. It returns that directory's path, so callers must join it with the file name to find
 * the image again.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.helper

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object ImageUtil {
    fun saveToInternalStorage(
        context: Context?,
        fileName: String?,
        bitmapImage: Bitmap
    ): String {
        val directory = ContextWrapper(context).getDir("SSGC", Context.MODE_PRIVATE)
        val myPath = File(directory, fileName)
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(myPath)
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                fos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        // The directory path is returned whether or not the write worked; failures are only
        // printed.
        return directory.absolutePath
    }
}
