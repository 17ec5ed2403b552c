/*
 * Holds one picked image in memory with its status flag, result code and file name.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.connections.models

import android.graphics.Bitmap

class ImageUpload(
    var isStatus: Boolean,
    var resultCode: Int,
    var imageName: String,
    var bitmap: Bitmap
)
