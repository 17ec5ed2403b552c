package com.fennelin.consumerconnect.ssgcapp.convex.feature_ad

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.helper.ImageLoadUtil

/**
 * Full-screen banner ad. The extra "bundle" holds url (the ad), btn_url (opened in the browser when
 * the ad is tapped) and skip_timer (seconds before the skip control appears); any may be the text "null".
 */
open class InterstitialAdActivity : AppCompatActivity() {

    protected open val layoutId = R.layout.activity_interstitial_ad
    var btnSkip: Button? = null
    private var timer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        val bundle = intent.getBundleExtra("bundle")
        val btnUrl = bundle?.getString("btn_url")
        // "5" or "5.0" (a JSON number read as Any); "null" or junk means no wait.
        val seconds = bundle?.getString("skip_timer")?.toDoubleOrNull()?.toLong() ?: 0L
        btnSkip = findViewById(R.id.btnAdSkip)
        btnSkip?.setOnClickListener { finish() }
        findViewById<View>(R.id.adView).setOnClickListener {
            if (!btnUrl.isNullOrEmpty() && btnUrl != "null")
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(btnUrl)))
        }
        btnSkip?.visibility = View.INVISIBLE
        timer = object : CountDownTimer(seconds * 1000, 1000) {
            override fun onTick(left: Long) {}

            override fun onFinish() = allowSkip()
        }.start()
        showAd(bundle?.getString("url").toString())
    }

    protected open fun showAd(url: String) = ImageLoadUtil.loadImageNotFit(url, findViewById<ImageView>(R.id.adView))

    /** Shows the close control. */
    fun allowSkip() {
        timer?.cancel()
        btnSkip?.visibility = View.VISIBLE
    }

    override fun onDestroy() {
        timer?.cancel()
        super.onDestroy()
    }
}
