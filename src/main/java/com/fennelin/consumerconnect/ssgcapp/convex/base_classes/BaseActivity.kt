package com.fennelin.consumerconnect.ssgcapp.convex.base_classes

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.helper.LocaleHelper

abstract class BaseActivity<VM : BaseViewModel> : AppCompatActivity() {
    /** Null until onCreate has run. */
    var viewModel: VM? = null

    /** The activity runs in the language the user chose (ConfigurationPref.language, "en" or "ur"). */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase, ConfigurationPref(newBase).language ?: "en"))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = createViewModel()
    }

    protected abstract fun createViewModel(): VM
}
