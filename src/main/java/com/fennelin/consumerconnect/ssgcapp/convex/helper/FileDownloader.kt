package com.fennelin.consumerconnect.ssgcapp.convex.helper

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

object FileDownloader {
        private const val MEGABYTE = 1024 * 1024
        @JvmStatic
                /**
             * Downloading file in Android through URL (without using a Download Manager)
             *
             * @param  fileUrl       url of the file to be downloaded
             * @param  destination   destination file the download is written to
             */
        fun downloadFile(fileUrl: String?, destination: File?): Boolean {
            // Failures are only printed, not rethrown; the result tells the caller whether the
            // file was written.
            try {

                val urlConnection = URL(fileUrl).openConnection() as HttpURLConnection
                urlConnection.connect()
                val inputStream = urlConnection.inputStream
                // The destination file is overwritten; a folder path
                // fails here with FileNotFoundException.
                val fileOutputStream = FileOutputStream(destination)
                val totalSize = urlConnection.contentLength

                val buffer = ByteArray(MEGABYTE)
                var bufferLength = 0

                // read returns -1 at end of stream; each pass writes only the bytes actually read,
                // at most 1,048,576.
                while ({ bufferLength = inputStream.read(buffer); bufferLength }() > 0) {
                    fileOutputStream.write(buffer, 0, bufferLength)
                }
                fileOutputStream.close()
                return true
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return false
        }
}
