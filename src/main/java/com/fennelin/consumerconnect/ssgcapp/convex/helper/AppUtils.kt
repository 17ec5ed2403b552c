package com.fennelin.consumerconnect.ssgcapp.convex.helper

import android.content.Context
import android.widget.Toast
import java.io.File

object AppUtils {
    private const val MAX_IMAGE_BYTES = 5L * 1024 * 1024

    /** True for an image of at most 5 MB; a larger one gets a toast and false. */
    fun isImageSizeValid(context: Context, file: File): Boolean {
        if (file.length() <= MAX_IMAGE_BYTES) return true
        Toast.makeText(context, "Image size should not be more than 5 MB", Toast.LENGTH_SHORT).show()
        return false
    }
}
