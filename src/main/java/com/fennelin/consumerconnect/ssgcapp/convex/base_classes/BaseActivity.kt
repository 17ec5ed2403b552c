package com.fennelin.consumerconnect.ssgcapp.convex.base_classes

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity<VM : BaseViewModel> : AppCompatActivity() {
    /** Null until onCreate has run. */
    var viewModel: VM? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = createViewModel()
    }

    protected abstract fun createViewModel(): VM
}
