// Stand-in for AndroidPdfViewer's load listener: the served library needs the native pdfium library,
// which cannot load on the JVM.
package com.github.barteksc.pdfviewer.listener

fun interface OnLoadCompleteListener {
    fun loadComplete(nbPages: Int)
}
