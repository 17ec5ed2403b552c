// Stand-in for AndroidPdfViewer's PDFView: the served library needs the native pdfium library, which
// cannot load on the JVM. This view reads the document, counts its pages and shows how many there are.
package com.github.barteksc.pdfviewer

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import java.io.InputStream

class PDFView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    init {
        gravity = Gravity.CENTER
    }

    fun fromStream(stream: InputStream?) = Configurator(stream)

    inner class Configurator internal constructor(private val stream: InputStream?) {
        private var onLoad: OnLoadCompleteListener? = null

        fun onLoad(listener: OnLoadCompleteListener) = apply { onLoad = listener }

        /**
         * Reads the stream off the main thread and counts the page objects (`/Type /Page`, not `/Pages`).
         * On the main thread it then shows the count and reports it; a missing or non-PDF stream reports nothing.
         */
        fun load() {
            Thread {
                val text = runCatching { stream!!.use { String(it.readBytes(), Charsets.ISO_8859_1) } }.getOrNull()
                if (text == null || !text.startsWith("%PDF")) return@Thread
                val pages = Regex("""/Type\s*/Page\b""").findAll(text).count()
                Handler(Looper.getMainLooper()).post {
                    this@PDFView.text = "$pages pages"
                    onLoad?.loadComplete(pages)
                }
            }.start()
        }
    }
}
