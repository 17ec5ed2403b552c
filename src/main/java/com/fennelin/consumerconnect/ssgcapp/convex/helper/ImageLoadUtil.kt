package com.fennelin.consumerconnect.ssgcapp.convex.helper

import android.widget.ImageView
import com.squareup.picasso.Picasso

/**
 * Picasso loads. An empty url (which Picasso rejects) or a null view loads nothing and leaves the
 * view's image as it is.
 */
object ImageLoadUtil {
    /** Loads the image at its own size, without fit() or cropping. */
    fun loadImageNotFit(url: String, imageView: ImageView?) {
        if (url.isEmpty() || imageView == null) return
        Picasso.get().load(url).into(imageView)
    }

    /** noFade(), since a CircleImageView cannot draw Picasso's fade-in drawable. */
    fun loadProfile(url: String, imageView: ImageView) {
        if (url.isEmpty()) return
        Picasso.get().load(url).noFade().into(imageView)
    }
}
