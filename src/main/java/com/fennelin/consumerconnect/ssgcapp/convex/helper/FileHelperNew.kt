package com.fennelin.consumerconnect.ssgcapp.convex.helper

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import java.io.File
import java.net.URLConnection

object FileHelperNew {
    /**
     * File path of a file:// or content:// uri. A content uri without a _data column is copied to
     * cacheDir under its display name (extension kept) and that copy's path is returned. Null for
     * other schemes or when nothing can be read.
     */
    fun getPath(context: Context, uri: Uri): String? {
        if (uri.scheme == ContentResolver.SCHEME_FILE) return uri.path
        if (uri.scheme != ContentResolver.SCHEME_CONTENT) return null
        val resolver = context.contentResolver
        var name: String? = null
        resolver.query(uri, null, null, null, null)?.use { c ->
            if (c.moveToFirst()) {
                val data = c.getColumnIndex(MediaStore.MediaColumns.DATA)
                if (data >= 0) c.getString(data)?.let { if (File(it).exists()) return it }
                val dn = c.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (dn >= 0) name = c.getString(dn)
            }
        }
        if (name.isNullOrEmpty()) {
            val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri))
            name = (uri.lastPathSegment ?: "file").substringAfterLast('/') + (ext?.let { ".$it" } ?: "")
        }
        val input = resolver.openInputStream(uri) ?: return null
        val file = File(context.cacheDir, name!!)
        input.use { i -> file.outputStream().use { i.copyTo(it) } }
        return file.path
    }

    /** Mime type from the extension of path, e.g. "image/jpeg" or "application/pdf"; null if unknown. */
    fun getMimeType(path: String?): String? {
        if (path == null) return null
        val ext = path.substringAfterLast('.', "").lowercase()
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
            ?: URLConnection.guessContentTypeFromName(path)
    }
}
