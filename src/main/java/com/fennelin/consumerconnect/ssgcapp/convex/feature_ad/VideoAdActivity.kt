package com.fennelin.consumerconnect.ssgcapp.convex.feature_ad

import android.net.Uri
import android.widget.VideoView

import com.fennelin.consumerconnect.ssgcapp.R

/**
 * Full-screen video ad: plays url in a VideoView, with the same extras, skip timer and tap-through
 * as InterstitialAdActivity. The end of the video, or a video that cannot play, also allows closing.
 */
class VideoAdActivity : InterstitialAdActivity() {

    override val layoutId = R.layout.activity_video_ad

    override fun showAd(url: String) {
        val video = findViewById<VideoView>(R.id.adView)
        video.setOnCompletionListener { allowSkip() }
        video.setOnErrorListener { _, _, _ -> allowSkip(); true }
        video.setVideoURI(Uri.parse(url))
        video.start()
    }
}
