package com.fennelin.consumerconnect.ssgcapp.convex.helper

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Hands ViewModelProvider the instance given here. It is used only when the provider has no view
 * model stored yet for the requested class.
 */
class GenericViewModelFactory<T : ViewModel>(private val vm: T) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = vm as T
}
