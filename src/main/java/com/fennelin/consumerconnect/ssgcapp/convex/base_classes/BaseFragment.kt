/*
 * Base class for fragments tied to a BaseViewModel subclass. onCreate builds the progress dialog
 * from the host activity and then asks the subclass for its view model, so reading either lateinit
 * field before onCreate throws.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.base_classes

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.fennelin.consumerconnect.ssgcapp.convex.helper.CustomProgressDialogue
import com.fennelin.consumerconnect.ssgcapp.convex.helper.MyUtils

abstract class BaseFragment<VM : BaseViewModel> : Fragment() {
    lateinit var progress: CustomProgressDialogue
    protected lateinit var viewModel: VM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        progress = CustomProgressDialogue(activity)
        viewModel = createViewModel()
    }

    protected abstract fun createViewModel(): VM

    fun isValidEmail(target: CharSequence): Boolean {
        return MyUtils.isValidEmail(target.toString())
    }

}
